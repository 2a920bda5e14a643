/*
 * Builds one statistics row as a standalone view. The constructor inflates the game-cell layout
 * into this FrameLayout, writes the given index and texts, loads a cover with Picasso and hides
 * empty subtitle lines. All of this runs once in init, and nothing rebinds the view later.
 */
package com.renvinia.android.statistics

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.renvinia.javamobile.android.games.R
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import org.apache.commons.lang3.StringUtils
import java.io.File

private class GameListCell
constructor(context: Context, index: Int, imagePath: String?, title: String?, subTitle: String?, subSubTitle: String?) : FrameLayout(context) {

    // Lazy lookup delays findViewById until first use inside init, after View.inflate has attached
    // the children; an eager initializer would run before init and find nothing.
    private val numberTextView: TextView by lazy { findViewById(R.id.index) as TextView }
    private val coverImageView: ImageView by lazy { findViewById(R.id.image) as ImageView }
    private val titleTextView: TextView by lazy { findViewById(R.id.title) as TextView }
    private val subTitleTextView: TextView by lazy { findViewById(R.id.subtitle) as TextView }
    private val subSubTitleTextView: TextView by lazy { findViewById(R.id.subsubtitle) as TextView }

    init {
        View.inflate(context, R.layout.statistics_game_cell, this)

        numberTextView.text = "$index"

        titleTextView.text = title
        subTitleTextView.text = subTitle
        subSubTitleTextView.text = subSubTitle

        val requestCreator: RequestCreator
        // A null or empty path loads the bundled placeholder; a file is shrunk to fit within the
        // cover box, never enlarged.
        if (StringUtils.isNotEmpty(imagePath))
        {
            val width = resources.getDimensionPixelSize(R.dimen.statisticsCoverSizeWidth)
            val height = resources.getDimensionPixelSize(R.dimen.statisticsCoverSizeHeight)

            requestCreator = Picasso.get()
                    .load(File(imagePath!!))
                    .resize(width, height)
                    .centerInside()
                    .onlyScaleDown()
        } else
        {
            requestCreator = Picasso.get().load(R.drawable.cover_placeholder_thumb)
        }
        requestCreator.into(coverImageView)

        // Only an empty, non-null string hides the line; null leaves it visible but blank.
        subTitleTextView.visibility = if (subTitle != null && subTitle.isEmpty()) View.GONE else View.VISIBLE
        subSubTitleTextView.visibility = if (subSubTitle != null && subSubTitle.isEmpty()) View.GONE else View.VISIBLE
    }
}
