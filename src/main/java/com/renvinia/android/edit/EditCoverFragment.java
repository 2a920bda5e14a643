package com.renvinia.android.edit;

import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.renvinia.android.entity.Collectible;
import com.renvinia.android.fragment.ThreeButtonDialogFragment;
import com.renvinia.android.util.Prefs;
import com.renvinia.javamobile.android.games.R;
import com.squareup.picasso.Picasso;

import java.io.File;

import roboguice.inject.InjectView;

/**
 * An edit section that shows the front cover of the item (the layout's view tagged edit_cover).
 * A tap on the cover offers to remove it; the cover goes when the item is saved.
 */
public abstract class EditCoverFragment extends EditSectionFragment
{
  private static final String FRAGMENT_TAG_REMOVE_COVER = "FRAGMENT_TAG_REMOVE_COVER";

  @InjectView(tag = "edit_cover")
  private ImageView mCoverImageView;

  private String mCoverPath;
  private boolean mRemoveCover;

  @Override
  protected void initViews()
  {
    mCoverImageView.setOnClickListener(v -> {
      if (!TextUtils.isEmpty(mCoverPath) && !mRemoveCover) {
        ThreeButtonDialogFragment.newInstance("Remove cover", "Remove the front cover of this item?", "Remove", null, "Cancel",
            (ThreeButtonDialogFragment.OnPositiveButtonClickListener) dialogFragment -> {
              mRemoveCover = true;
              showCover();
            }).show(getChildFragmentManager(), FRAGMENT_TAG_REMOVE_COVER);
      }
    });
  }

  @Override
  protected void loadFromCollectible(Collectible collectible)
  {
    mCoverPath = collectible.getFrontCoverLargePath();
    mRemoveCover = false;
    showCover();
  }

  @Override
  protected void clearViews()
  {
    mCoverPath = null;
    mRemoveCover = false;
    showCover();
  }

  @Override
  public boolean dataEquals(Collectible collectible)
  {
    if (mRemoveCover) {
      Log.d("EditUtil", "Not equal: front cover");
    }
    return !mRemoveCover;
  }

  @Override
  public void saveToCollectible(Collectible collectible)
  {
    if (mRemoveCover) {
      collectible.clearFrontCovers();
      collectible.setHasCustomCover(false);
    }
  }

  @Override
  public boolean hasUnsavedAddManuallyChanges(Prefs prefs)
  {
    return mRemoveCover;
  }

  private void showCover()
  {
    if (mCoverImageView == null) {
      return;
    }
    if (!TextUtils.isEmpty(mCoverPath) && !mRemoveCover) {
      Picasso.get().load(new File(mCoverPath)).placeholder(R.drawable.cover_placeholder_front).into(mCoverImageView);
    } else {
      mCoverImageView.setImageResource(R.drawable.cover_placeholder_front);
    }
  }
}
