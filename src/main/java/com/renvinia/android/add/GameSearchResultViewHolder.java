/*
 * Binds one game search result into the single-result layout for a plain RecyclerView adapter.
 * newGameSearchResultViewHolder inflates the layout, and the private constructor caches its views,
 * so holders can only be made through that factory. bind takes the preferences as an argument
 * instead of reading a field, so the caller supplies the completeness, box, manual and currency
 * settings used for pricing.
 */
package com.renvinia.android.add;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvinia.android.CoreSearchResultGames;
import com.renvinia.android.GamePrefs;
import com.renvinia.android.enums.PlatformIcon;
import com.renvinia.android.util.PriceStringUtils;
import com.renvinia.javamobile.android.games.R;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;

public class GameSearchResultViewHolder extends RecyclerView.ViewHolder {

  private final ImageView mThumbImageView;
  private final TextView mTitleTextView;
  private final ImageView mPlatformImageView;
  private final TextView mPlatformTextView;
  private final TextView mValueTextView;

  /**
   * Inflates without attaching to parent because RecyclerView attaches the item view itself. The
   * parent still supplies the layout params.
   */
  static GameSearchResultViewHolder newGameSearchResultViewHolder(@NonNull final ViewGroup parent) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.searchresult_single, parent, false);
    return new GameSearchResultViewHolder(v);
  }

  private GameSearchResultViewHolder(@NonNull View itemView) {
    super(itemView);
    mThumbImageView = itemView.findViewById(R.id.thumb);
    mTitleTextView = itemView.findViewById(R.id.topTextView);
    mPlatformImageView = itemView.findViewById(R.id.platformIcon);
    mPlatformTextView = itemView.findViewById(R.id.bottomTextView);
    mValueTextView = itemView.findViewById(R.id.valueTextView);
  }

  /**
   * Unlike the fragment holders, this loads the thumbnail at its own size without resizing. A
   * missing platform icon or price hides that view. Each branch resets its view, so a recycled row
   * keeps no old value.
   */
  void bind(CoreSearchResultGames searchResult, GamePrefs prefs) {
    String thumbURLString = searchResult.getThumbURLString();
    if (TextUtils.isEmpty(thumbURLString)) {
      Picasso.get().load(com.renvinia.R.drawable.thumb_placeholder).into(mThumbImageView);
    } else {
      Picasso.get().load(thumbURLString).placeholder(com.renvinia.R.drawable.thumb_placeholder).into(mThumbImageView);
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

    BigDecimal priceForCompleteness = searchResult.getPriceForCompleteness(prefs.getPrefillGameCompleteness(), prefs.getPrefillHasBox(), prefs.getPrefillHasManual());
    if (priceForCompleteness != null) {
      mValueTextView.setText(PriceStringUtils.Companion.toPriceStringWithCurrency(priceForCompleteness, prefs.getCurrentClzCurrency()));
      mValueTextView.setVisibility(View.VISIBLE);
    } else {
      mValueTextView.setText("");
      mValueTextView.setVisibility(View.GONE);
    }
  }

  void setHideNumResults() {
  }
}
