/*
 * Turns game search results into the rows of the add-by-search list and binds each row's views.
 * getFlexibleItemsForCoreItems sorts every result into a parent row (it has sub-results), a child
 * row (it points to a parent) or a single row. Each row is built with one of the shared factory
 * fields, and that factory creates the matching view holder. The holders read pricing preferences
 * from mPrefs, which onCreate loads, so binding depends on onCreate having run. getNewCantFindItem
 * supplies the row offering manual entry.
 */
package com.renvinia.android.add;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renvinia.android.CLZApplicationGames;
import com.renvinia.android.CoreSearchResultGames;
import com.renvinia.android.GamePrefs;
import com.renvinia.android.enums.PlatformIcon;
import com.renvinia.android.util.PriceStringUtils;
import com.renvinia.android.view.AddAutoTreeBranchView;
import com.renvinia.javamobile.android.games.R;
import com.squareup.picasso.Picasso;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.ListUtils;

public class CoreSearchResultsFragmentGames extends CoreSearchResultsFragment<CoreSearchResultGames> {
  /**
   * Application-wide game preferences. Every holder reads the prefill completeness, box and manual
   * flags and the current currency from here when it prices a row.
   */
  private GamePrefs mPrefs;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Assigned before super.onCreate so the preferences are already present for any binding the
    // base class's onCreate may lead to. Moving it after the call could leave holders reading a
    // null field.
    mPrefs = CLZApplicationGames.Companion.getInstance().getPrefs();
    super.onCreate(savedInstanceState);
  }

  @NonNull
  @Override
  public List<AbstractFlexibleItem<?>> getFlexibleItemsForCoreItems(@NonNull List<? extends CoreSearchResultGames> coreItems) {
    List<AbstractFlexibleItem<?>> abstractFlexibleItems = new ArrayList<>();

    for (CoreSearchResultGames coreSearchResultGames : ListUtils.emptyIfNull(coreItems)) {
      if (coreSearchResultGames.getNumberOfSubResults() > 0) {
        abstractFlexibleItems.add(new ParentItemGame(mParentViewHolderFactoryGame, mChildItemFactoryGame, mChildViewHolderFactoryGame, coreSearchResultGames));
      } else if (coreSearchResultGames.getParentSearchResult() != null) {
        abstractFlexibleItems.add(new ChildItemGame(mChildViewHolderFactoryGame, coreSearchResultGames));
      } else {
        abstractFlexibleItems.add(new SingleItemGame(mSingleViewHolderFactoryGame, coreSearchResultGames));
      }
    }

    return abstractFlexibleItems;
  }

  /**
   * One factory instance is shared by every parent item. Field initializers run when the fragment
   * is constructed, so the factory exists before getFlexibleItemsForCoreItems first runs.
   */
  private final ParentViewHolderFactoryGame mParentViewHolderFactoryGame = new ParentViewHolderFactoryGame();
  private class ParentViewHolderFactoryGame
    extends ViewHolderFactory<ParentViewHolderGame> {
    @Override
    public ParentViewHolderGame getNewViewHolder(View itemView, FlexibleAdapter adapter) {
      return new ParentViewHolderGame(itemView, adapter);
    }
  }

  /**
   * Holder for a result that has sub-results. It shows the thumbnail, title, platform name and
   * icon, prefilled price and expand button. As an inner class it reads mPrefs from the enclosing
   * fragment.
   */
  private class ParentViewHolderGame
    extends CoreSearchResultsFragment<CoreSearchResultGames>.ParentViewHolder<CoreSearchResultGames> {
    private ImageView mThumbImageView;
    private TextView mTitleTextView;
    private ImageView mPlatformImageView;
    private TextView mPlatformTextView;
    private ImageButton mExpandButton;
    private TextView mValueTextView;

    /**
     * Looks the child views up once per holder, so later binds of recycled rows do not search the
     * view tree again.
     */
    ParentViewHolderGame(View itemView, FlexibleAdapter adapter) {
      super(itemView, adapter);
      mThumbImageView = itemView.findViewById(R.id.thumb);
      mTitleTextView = itemView.findViewById(R.id.topTextView);
      mPlatformImageView = itemView.findViewById(R.id.platformIcon);
      mPlatformTextView = itemView.findViewById(R.id.bottomTextView);
      mExpandButton = itemView.findViewById(R.id.expandButton);
      mValueTextView = itemView.findViewById(R.id.valueTextView);
    }

    @Override
    public void bind(final CoreSearchResultGames searchResult) {
      super.bind(searchResult);

      String thumbURLString = searchResult.getThumbURLString();
      // With no thumbnail URL the placeholder is loaded directly. Otherwise the image is scaled to
      // fit inside the cover width and height from resources, keeping its aspect ratio, with the
      // placeholder shown until it arrives.
      if (TextUtils.isEmpty(thumbURLString)) {
        Picasso.get().load(com.renvinia.R.drawable.thumb_placeholder).into(mThumbImageView);
      } else {
        int width = getResources().getDimensionPixelSize(R.dimen.addAutoCoverSizeWidth);
        int height = getResources().getDimensionPixelSize(R.dimen.addAutoCoverSizeHeight);
        Picasso.get().load(thumbURLString).resize(width, height).centerInside().placeholder(com.renvinia.R.drawable.thumb_placeholder).into(mThumbImageView);
      }
      mTitleTextView.setText(searchResult.getTitle());
      mPlatformTextView.setText(searchResult.getPlatform());

      // The icon is looked up from the platform text. With no match the image resource is cleared
      // to 0 and the view is set to GONE, so no stale icon from a recycled row remains.
      PlatformIcon platformIcon = PlatformIcon.iconForFormatName(searchResult.getPlatform());
      if (platformIcon != null) {
        mPlatformImageView.setImageResource(platformIcon.getResourceID());
        mPlatformImageView.setVisibility(View.VISIBLE);
      } else {
        mPlatformImageView.setImageResource(0);
        mPlatformImageView.setVisibility(View.GONE);
      }

      // The price depends on the user's prefill completeness, box and manual settings. When no
      // price exists for that combination, the value view is emptied and hidden.
      BigDecimal priceForCompleteness = searchResult.getPriceForCompleteness(mPrefs.getPrefillGameCompleteness(), mPrefs.getPrefillHasBox(), mPrefs.getPrefillHasManual());
      if (priceForCompleteness != null) {
        mValueTextView.setText(PriceStringUtils.Companion.toPriceStringWithCurrency(priceForCompleteness, mPrefs.getCurrentClzCurrency()));
        mValueTextView.setVisibility(View.VISIBLE);
      } else {
        mValueTextView.setText("");
        mValueTextView.setVisibility(View.GONE);
      }

      // The expand image is set from the item's current expanded state on every bind.
      setExpandButtonClickListener(mExpandButton);
      updateExpandButtonImage(mExpandButton, mAdapter.isExpanded(getFlexibleAdapterPosition()));

      // The cover click opens the large cover only when a large URL exists. The listener is
      // fetched at click time, so a listener attached or removed after binding is honoured.
      if (!TextUtils.isEmpty(searchResult.getCoverLargeUrl())) {
        mThumbImageView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (getListener() != null) {
              getListener().shouldShowFullCover(CoreSearchResultsFragmentGames.this, searchResult.getCoverLargeUrl(), mThumbImageView);
            }
          }
        });
      } else {
        // Clearing the listener does not undo the clickable flag that setting a listener turns on.
        // Clickability is therefore switched off explicitly for recycled views.
        mThumbImageView.setOnClickListener(null);
        mThumbImageView.setClickable(false);
      }
    }

    @Override
    public void updateExists(CoreSearchResultGames coreSearchResult) {
      setHighLightedIfExists(true, coreSearchResult, false, mTitleTextView);
      setHighLightedIfExistsSecondary(true, coreSearchResult, false, mPlatformTextView);
    }
  }

  private final ChildItemFactoryGame mChildItemFactoryGame = new ChildItemFactoryGame();
  /**
   * Given to every ParentItemGame so the base parent item has a way to create ChildItemGame rows.
   * Each call wraps one result with the child holder factory passed in.
   */
  private class ChildItemFactoryGame
    extends ChildItemFactory<CoreSearchResultGames, ChildViewHolderGame, ChildViewHolderFactoryGame, ChildItemGame> {
    @Override
    public ChildItemGame getNewChildItem(ChildViewHolderFactoryGame childViewHolderFactory, CoreSearchResultGames coreSearchResultGames) {
      return new ChildItemGame(childViewHolderFactory, coreSearchResultGames);
    }
  }

  private final ChildViewHolderFactoryGame mChildViewHolderFactoryGame = new ChildViewHolderFactoryGame();
  private class ChildViewHolderFactoryGame
    extends ViewHolderFactory<ChildViewHolderGame> {
    @Override
    public ChildViewHolderGame getNewViewHolder(View itemView, FlexibleAdapter adapter) {
      return new ChildViewHolderGame(itemView, adapter);
    }
  }

  /**
   * Holder for a sub-result drawn under its parent. It shows the thumbnail, edition, barcode,
   * region and price next to a tree branch graphic.
   */
  private class ChildViewHolderGame
    extends CoreSearchResultsFragment<CoreSearchResultGames>.ChildViewHolder<CoreSearchResultGames> {
    private AddAutoTreeBranchView mAddAutoTreeBranchView;
    private ImageView mThumbImageView;
    private TextView mEditionTextView;
    private TextView mBarcodeTextView;
    private TextView mRegionTextView;
    private TextView mValueTextView;

    ChildViewHolderGame(View itemView, FlexibleAdapter adapter) {
      super(itemView, adapter);
      mAddAutoTreeBranchView = itemView.findViewById(R.id.AddAutoTreeBranchView);
      mThumbImageView = itemView.findViewById(R.id.thumb);
      mEditionTextView = itemView.findViewById(R.id.editionTextView);
      mBarcodeTextView = itemView.findViewById(R.id.barcodeTextView);
      mRegionTextView = itemView.findViewById(R.id.regionTextView);
      mValueTextView = itemView.findViewById(R.id.valueTextView);
    }

    @Override
    public void bind(final CoreSearchResultGames coreSearchResult, boolean isLast) {
      super.bind(coreSearchResult, isLast);

      String thumbURLString = coreSearchResult.getThumbURLString();
      if (TextUtils.isEmpty(thumbURLString)) {
        Picasso.get().load(com.renvinia.R.drawable.thumb_placeholder).into(mThumbImageView);
      } else {
        int width = getResources().getDimensionPixelSize(R.dimen.addAutoCoverSizeWidth);
        int height = getResources().getDimensionPixelSize(R.dimen.addAutoCoverSizeHeight);
        Picasso.get().load(thumbURLString).resize(width, height).centerInside().placeholder(com.renvinia.R.drawable.thumb_placeholder).into(mThumbImageView);
      }

      mEditionTextView.setText(coreSearchResult.getEdition());
      mBarcodeTextView.setText(coreSearchResult.getUpc());
      mRegionTextView.setText(coreSearchResult.getRegion());

      // Uses the same preference-driven pricing as the parent row, so a parent and its children
      // are priced for the same completeness, box and manual settings.
      BigDecimal priceForCompleteness = coreSearchResult.getPriceForCompleteness(mPrefs.getPrefillGameCompleteness(), mPrefs.getPrefillHasBox(), mPrefs.getPrefillHasManual());
      if (priceForCompleteness != null) {
        mValueTextView.setText(PriceStringUtils.Companion.toPriceStringWithCurrency(priceForCompleteness, mPrefs.getCurrentClzCurrency()));
        mValueTextView.setVisibility(View.VISIBLE);
      } else {
        mValueTextView.setText("");
        mValueTextView.setVisibility(View.GONE);
      }

      // The branch line continues below every child except the last, so the drawn tree ends at the
      // final sub-result.
      mAddAutoTreeBranchView.setDrawBottomBranch(!isLast);

      if (!TextUtils.isEmpty(coreSearchResult.getCoverLargeUrl())) {
        mThumbImageView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (getListener() != null) {
              getListener().shouldShowFullCover(CoreSearchResultsFragmentGames.this, coreSearchResult.getCoverLargeUrl(), mThumbImageView);
            }
          }
        });
      } else {
        mThumbImageView.setOnClickListener(null);
        mThumbImageView.setClickable(false);
      }
    }

    @Override
    public void updateExists(CoreSearchResultGames coreSearchResult) {
      setHighLightedIfExists(false, coreSearchResult, true, mEditionTextView);
      setHighLightedIfExistsSecondary(false, coreSearchResult, true, mBarcodeTextView, mRegionTextView);
    }
  }

  /**
   * Adds no behaviour; it only binds the base child item's type parameters to the game holder and
   * factory types.
   */
  private class ChildItemGame
    extends CoreSearchResultsFragment<CoreSearchResultGames>.ChildItem<CoreSearchResultGames, ChildViewHolderGame, ChildViewHolderFactoryGame> {
    ChildItemGame(ChildViewHolderFactoryGame childViewHolderFactory, CoreSearchResultGames coreSearchResultGames) {
      super(childViewHolderFactory, coreSearchResultGames);
    }
  }

  /**
   * Only fixes the base parent item's type parameters; the four constructor arguments are passed
   * through unchanged.
   */
  private class ParentItemGame
    extends CoreSearchResultsFragment<CoreSearchResultGames>.ParentItem<CoreSearchResultGames, ParentViewHolderGame, ChildViewHolderGame, ChildItemGame, ChildViewHolderFactoryGame, ChildItemFactoryGame> {
    ParentItemGame(ViewHolderFactory<ParentViewHolderGame> parentViewHolderFactory, ChildItemFactoryGame childItemFactory, ChildViewHolderFactoryGame childViewHolderFactory, CoreSearchResultGames coreSearchResultGames) {
      super(parentViewHolderFactory, childItemFactory, childViewHolderFactory, coreSearchResultGames);
    }
  }

  private final SingleViewHolderFactoryGame mSingleViewHolderFactoryGame = new SingleViewHolderFactoryGame();
  private class SingleViewHolderFactoryGame
    extends ViewHolderFactory<SingleViewHolderGame> {
    @Override
    public SingleViewHolderGame getNewViewHolder(View itemView, FlexibleAdapter adapter) {
      return new SingleViewHolderGame(itemView, adapter);
    }
  }

  /**
   * Holder for a result with neither sub-results nor a parent. It has the same fields as the
   * parent holder except the expand button.
   */
  class SingleViewHolderGame
    extends CoreSearchResultsFragment<CoreSearchResultGames>.SingleViewHolder<CoreSearchResultGames> {
    private ImageView mThumbImageView;
    private TextView mTitleTextView;
    private ImageView mPlatformImageView;
    private TextView mPlatformTextView;
    private TextView mValueTextView;

    SingleViewHolderGame(View itemView, FlexibleAdapter adapter) {
      super(itemView, adapter);
      mThumbImageView = itemView.findViewById(R.id.thumb);
      mTitleTextView = itemView.findViewById(R.id.topTextView);
      mPlatformImageView = itemView.findViewById(R.id.platformIcon);
      mPlatformTextView = itemView.findViewById(R.id.bottomTextView);
      mValueTextView = itemView.findViewById(R.id.valueTextView);
    }

    @Override
    public void bind(final CoreSearchResultGames searchResult) {
      super.bind(searchResult);

      String thumbURLString = searchResult.getThumbURLString();
      if (TextUtils.isEmpty(thumbURLString)) {
        Picasso.get().load(com.renvinia.R.drawable.thumb_placeholder).into(mThumbImageView);
      } else {
        int width = getResources().getDimensionPixelSize(R.dimen.addAutoCoverSizeWidth);
        int height = getResources().getDimensionPixelSize(R.dimen.addAutoCoverSizeHeight);
        Picasso.get().load(thumbURLString).resize(width, height).centerInside().placeholder(com.renvinia.R.drawable.thumb_placeholder).into(mThumbImageView);
      }
      mTitleTextView.setText(searchResult.getTitle());
      mPlatformTextView.setText(searchResult.getPlatform());

      PlatformIcon platformIcon = PlatformIcon.iconForFormatName(searchResult.getPlatform());
      if (platformIcon != null) {
        mPlatformImageView.setImageResource(platformIcon.getResourceID());
        mPlatformImageView.setVisibility(View.VISIBLE);
      } else {
        mPlatformImageView.setImageResource(0);
        mPlatformImageView.setVisibility(View.GONE);
      }

      BigDecimal priceForCompleteness = searchResult.getPriceForCompleteness(mPrefs.getPrefillGameCompleteness(), mPrefs.getPrefillHasBox(), mPrefs.getPrefillHasManual());
      if (priceForCompleteness != null) {
        mValueTextView.setText(PriceStringUtils.Companion.toPriceStringWithCurrency(priceForCompleteness, mPrefs.getCurrentClzCurrency()));
        mValueTextView.setVisibility(View.VISIBLE);
      } else {
        mValueTextView.setText("");
        mValueTextView.setVisibility(View.GONE);
      }

      // Applies the same cover rule as the other holders, written as a lambda.
      if (!TextUtils.isEmpty(searchResult.getCoverLargeUrl())) {
        mThumbImageView.setOnClickListener(view -> {
          if (getListener() != null) {
            getListener().shouldShowFullCover(CoreSearchResultsFragmentGames.this, searchResult.getCoverLargeUrl(), mThumbImageView);
          }
        });
      } else {
        mThumbImageView.setOnClickListener(null);
        mThumbImageView.setClickable(false);
      }
    }

    @Override
    public void updateExists(CoreSearchResultGames coreSearchResult) {
      // Both flags are false here. The title is primary and the platform secondary, matching the
      // parent holder's fields.
      setHighLightedIfExists(false, coreSearchResult, false, mTitleTextView);
      setHighLightedIfExistsSecondary(false, coreSearchResult, false, mPlatformTextView);
    }
  }

  private class SingleItemGame
    extends CoreSearchResultsFragment<CoreSearchResultGames>.SingleItem<CoreSearchResultGames, SingleViewHolderGame> {
    SingleItemGame(ViewHolderFactory<SingleViewHolderGame> singleViewHolderFactory, CoreSearchResultGames coreSearchResultGames) {
      super(singleViewHolderFactory, coreSearchResultGames);
    }
  }

  private final CantFindViewHolderFactoryGames mCantFindViewHolderFactoryGames = new CantFindViewHolderFactoryGames();
  private class CantFindViewHolderFactoryGames
    extends ViewHolderFactory<CantFindViewHolderGames> {
    @Override
    public CantFindViewHolderGames getNewViewHolder(View itemView, FlexibleAdapter adapter) {
      return new CantFindViewHolderGames(itemView, adapter);
    }
  }

  /**
   * Holder for the row offering manual entry of a game that was not found. bind sets a fixed
   * English label after the base binding.
   */
  private class CantFindViewHolderGames
    extends CoreSearchResultsFragment<CoreSearchResultGames>.CantFindViewHolder {
    private TextView mTextView;

    public CantFindViewHolderGames(View itemView, FlexibleAdapter adapter) {
      super(itemView, adapter);

      mTextView = itemView.findViewById(R.id.topTextView);
    }

    @Override
    public void bind() {
      super.bind();
      mTextView.setText("Not found? Add this game manually");
    }
  }

  private class CantFindItemGames
    extends CoreSearchResultsFragment<CoreSearchResultGames>.CantFindItem<CantFindViewHolderGames> {
    CantFindItemGames(ViewHolderFactory<CantFindViewHolderGames> cantFindViewHolderFactory) {
      super(cantFindViewHolderFactory);
    }
  }

  @Override
  protected CantFindItem getNewCantFindItem() {
    // Each call creates a new item, while all of them share one holder factory.
    return new CantFindItemGames(mCantFindViewHolderFactoryGames);
  }
}
