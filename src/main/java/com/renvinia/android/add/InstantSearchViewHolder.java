/*
 * Binds one instant-search suggestion, a cover thumbnail with title and platform, into a row from
 * the instant_search_item layout. That layout uses the platform's standard icon, text1 and text2
 * ids. getNewViewHolder is the only way to create a holder, because the constructor is private.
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

import com.renvinia.R;
import com.renvinia.android.search.InstantSearchResult;
import com.renvinia.android.search.InstantSearchResultGames;
import com.squareup.picasso.Picasso;

public class InstantSearchViewHolder extends RecyclerView.ViewHolder {
  private ImageView mImageView;
  private TextView mTitleView;
  private TextView mPlatformView;

  private InstantSearchViewHolder(@NonNull View itemView) {
    super(itemView);

    mImageView = itemView.findViewById(android.R.id.icon);
    mTitleView = itemView.findViewById(android.R.id.text1);
    mPlatformView = itemView.findViewById(android.R.id.text2);
  }

  static InstantSearchViewHolder getNewViewHolder(@NonNull final ViewGroup parent) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.instant_search_item, parent, false);
    return new InstantSearchViewHolder(v);
  }

  /**
   * The result must be an InstantSearchResultGames; any other subtype makes the cast throw
   * ClassCastException. An empty cover URL loads the placeholder directly instead of a network
   * image.
   */
  void bind(InstantSearchResult result) {
    InstantSearchResultGames instantSearchResultGames = (InstantSearchResultGames) result;

    if (!TextUtils.isEmpty(instantSearchResultGames.getDisplayCoverURL())) {
      Picasso.get().load(instantSearchResultGames.getDisplayCoverURL()).placeholder(R.drawable.thumb_placeholder).into(mImageView);
    } else {
      Picasso.get().load(R.drawable.thumb_placeholder).into(mImageView);
    }

    mTitleView.setText(instantSearchResultGames.getTitle());
    mPlatformView.setText(instantSearchResultGames.getPlatform());
  }
}
