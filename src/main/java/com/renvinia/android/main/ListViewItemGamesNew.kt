/*
 * Renders one game row in the main list by filling child views from a PartialResultGame, the list
 * options and GamePrefs. onFinishInflate looks up the child views once, and setCollectible must
 * run after it for each bound item. setCollectible goes through the views in a fixed order, and
 * later steps overwrite earlier ones: the seen-it icon is hidden for items that are not games, and
 * the platform text is replaced for toys-to-life items. The "Middle" views are optional copies
 * that are updated alongside their main counterparts, and selection and highlight both map onto
 * isActivated.
 */
package com.renvinia.android.main

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.renvinia.CLZStringUtils
import com.renvinia.android.GamePrefs
import com.renvinia.android.add.TtlType
import com.renvinia.android.database.PartialResult
import com.renvinia.android.database.PartialResultGame
import com.renvinia.android.database.PartialResultGamePlatformReleaseDate
import com.renvinia.android.database.PartialResultGameReleaseDate
import com.renvinia.android.edit.isNotNullOrBlank
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.enums.GameCompleteness
import com.renvinia.android.enums.GameItemType
import com.renvinia.android.enums.PlatformIcon
import com.renvinia.android.fragment.CollectibleListFragment
import com.renvinia.android.roboguice.AppThemeProvider
import com.renvinia.android.sorting.SortOptionProviderGames
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.PriceStringUtils
import com.renvinia.javamobile.android.games.R
import com.squareup.picasso.Picasso

import org.apache.commons.lang3.StringUtils

import java.io.File

class ListViewItemGamesNew : ConstraintLayout, IListViewItem {
    private lateinit var coverImageView: ImageView
    private lateinit var titleTextView: TextView
    private lateinit var yearTextView: TextView
    private lateinit var formatIconTextView: ImageView
    private lateinit var platformTextView: TextView
    private lateinit var collectionStatusImageView: ImageView
    /**
     * The "Middle" views are nullable because findViewById returns null when the inflated layout
     * lacks them; they are always accessed with safe calls.
     */
    private var collectionStatusImageViewMiddle: ImageView? = null
    private lateinit var collectionStatusView: View
    private lateinit var indexTextView: TextView
    private var indexTextViewMiddle: TextView? = null;
    private lateinit var seenItImageView: ImageView
    private var seenItImageViewMiddle: ImageView? = null
    private lateinit var seenItCollectionStatusBlock: ViewGroup
    private var seenItCollectionStatusBlockMiddle: ViewGroup? = null
    private lateinit var sortingBlock: ViewGroup
    private lateinit var sortFieldImageView: ImageView
    private lateinit var sortFieldTextView: TextView
    private var valueTextView: TextView? = null

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {}

    /**
     * The lateinit fields are assigned here, so calling setCollectible before inflation finishes
     * would throw an UninitializedPropertyAccessException.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        coverImageView = findViewById(R.id.listviewitemcover)
        titleTextView = findViewById(R.id.listviewitemtitle)
        yearTextView = findViewById(R.id.listviewitemyear)
        formatIconTextView = findViewById(R.id.listviewitemformaticon)
        platformTextView = findViewById(R.id.listviewitemplatform)
        collectionStatusImageView = findViewById(R.id.listviewitemcollectionstatus)
        indexTextView = findViewById(R.id.listviewitemindex)
        seenItImageView = findViewById(R.id.listviewitemseenit)
        seenItCollectionStatusBlock = findViewById(R.id.listviewitemseenitstatusblock)
        sortingBlock = findViewById(R.id.listviewitemsortblock)
        sortFieldImageView = findViewById(R.id.listviewitemsortimageview)
        sortFieldTextView = findViewById(R.id.listviewitemsortfield)
        valueTextView = findViewById(R.id.valueTextView)
        collectionStatusView = findViewById(R.id.collectionStatusView)
        seenItCollectionStatusBlockMiddle = findViewById(R.id.listviewitemseenitstatusblock_middle)
        indexTextViewMiddle = findViewById(R.id.listviewitemindex_middle)
        collectionStatusImageViewMiddle = findViewById(R.id.listviewitemcollectionstatus_middle)
        seenItImageViewMiddle = findViewById(R.id.listviewitemseenit_middle)
    }

    /**
     * Only the selected and activated state is reset here, so setCollectible must set every text,
     * image and visibility it uses, or values from the previously bound item remain.
     */
    override fun prepareForReuse() {
        isSelected = false
        isActivated = false
    }

    override fun setCollectible(result: PartialResult?, options: CollectibleListFragment.CollectibleListFragmentOptions, prefs: Prefs) {
        // A null result leaves the old content in place and only clears the selection state.
        if (result == null) {
            prepareForReuse()
            return
        }

        // Both casts assume game-specific prefs and results; any other type throws
        // ClassCastException.
        val gamePrefs = prefs as GamePrefs

        val game: PartialResultGame = result as PartialResultGame
        val sortOption = options.sortOption

        val isCoverPathSet = !TextUtils.isEmpty(game.displayCoverPath)
        if (isCoverPathSet) {
            val width = resources.getDimensionPixelSize(com.renvinia.R.dimen.mainListCoverSizeWidth)
            val height = resources.getDimensionPixelSize(com.renvinia.R.dimen.mainListCoverSizeHeight)

            // onlyScaleDown keeps covers that are already smaller than the width and height limits
            // at their own size, and centerInside keeps the aspect ratio.
            Picasso.get().load(File(game.displayCoverPath)).
                    resize(width, height).centerInside().onlyScaleDown().into(coverImageView)
        } else {
            Picasso.get().load(R.drawable.default_listcover).into(coverImageView)
        }

        // The sort title is used only when the preference is on and the sort title is not blank;
        // otherwise the plain title is shown.
        if (gamePrefs.displayShowSortTitles && game.sortTitle.isNotNullOrBlank()) {
            titleTextView.text = game.sortTitle
        } else {
            titleTextView.text = game.title
        }

        // A full localized date is shown only when the sort option matches and the result subtype
        // carries that date. Otherwise only the year is shown: a releaseYear of 2004 gives "2004",
        // and 0 or a negative year gives an empty string.
        if (sortOption == SortOptionProviderGames.SORT_OPTION_RELEASE_DATE && result is PartialResultGameReleaseDate) {
            val dateResult = result as PartialResultGameReleaseDate
            yearTextView.text = CLZStringUtils.localizedDate(dateResult.releaseYear, dateResult.releaseDateMonth, dateResult.releaseDateDay, true)
        } else if (sortOption == SortOptionProviderGames.SORT_OPTION_PLATFORM_RELEASE_DATE
                && result is PartialResultGamePlatformReleaseDate) {
            val dateResult = result as PartialResultGamePlatformReleaseDate
            yearTextView.text = CLZStringUtils.localizedDate(dateResult.releaseYear, dateResult.releaseMonth, dateResult.releaseDay, true)
        } else {
            // The if-expression mixes Int and String, so prefixing with "" turns the result into a
            // String.
            yearTextView.text = "" + (if (game.releaseYear > 0) game.releaseYear else "")
        }

        var formatIcon: PlatformIcon? = null
        if (StringUtils.isNotEmpty(game.platform)) {
            formatIcon = PlatformIcon.iconForFormatName(game.platform)
        }
        // -1 marks "no icon", which happens when the platform is empty or has no matching
        // PlatformIcon. In that case the icon view is removed from the layout with GONE.
        var formatRes = -1
        if (formatIcon != null) {
            formatRes = formatIcon.resourceID
        }
        if (formatRes != -1) {
            formatIconTextView.setImageResource(formatRes)
            formatIconTextView.visibility = View.VISIBLE
        } else {
            formatIconTextView.visibility = View.GONE
        }

        // A quantity of 1 adds nothing, while a quantity of 3 gives "Qty: 3", which is joined to
        // the platform with " - ".
        val qtyString = if (game.quantity == 1) "" else "Qty: " + game.quantity
        platformTextView.text = CLZStringUtils.concatWithSeparator(game.platform, qtyString, " - ")
        platformTextView.visibility = View.VISIBLE

        val status: CollectionStatus? = game.collectionStatus
        if (status != null) {
            collectionStatusImageView.setImageResource(status.resIDForListIcon)
        } else {
            // Resource id 0 clears the image, so an item without a status shows no stale icon.
            collectionStatusImageView.setImageResource(0)
        }

        // Clearing the text when the preference is off is needed because rows are reused.
        if (gamePrefs.showIndexInUi) {
            val index = "#" + game.index
            indexTextView.text = index
            indexTextViewMiddle?.text = index
        } else {
            indexTextView.text = ""
            indexTextViewMiddle?.text = ""
        }
        if (gamePrefs.showCompletedInUi) {
            seenItImageView.visibility = View.VISIBLE
            seenItImageViewMiddle?.visibility = View.VISIBLE

            if (game.isCompleted) {
                seenItImageView.setImageResource(R.drawable.ic_completed24)
                seenItImageViewMiddle?.setImageResource(R.drawable.ic_completed24)
            } else {
                seenItImageView.setImageResource(R.drawable.ic_notcompleted24)
                seenItImageViewMiddle?.setImageResource(R.drawable.ic_notcompleted24)
            }
        } else {
            seenItImageView.visibility = View.GONE
            seenItImageViewMiddle?.visibility = View.GONE
        }

        // The sort block and the main seen-it/status block are shown as alternatives, depending on
        // whether the sort option shows its field in the list.
        sortFieldTextView.text = game.cellField
        sortFieldImageView.setImageResource(game.imageResource)
        sortingBlock.visibility = if (sortOption.shouldShowInListView()) View.VISIBLE else View.GONE
        seenItCollectionStatusBlock.visibility =
            if (sortOption.shouldShowInListView()) View.GONE else View.VISIBLE
        // When sorting by current value with the value forced on, the sort block is hidden because
        // valueTextView already displays the value.
        if (sortOption == SortOptionProviderGames.SORT_OPTION_CURRENT_VALUE && gamePrefs.forceShowValueInListView()) {
            sortingBlock.visibility = View.GONE
        }

        // The middle seen-it/status block follows the sort block, so it is visible exactly when
        // the main block is hidden.
        if (!sortOption.shouldShowInListView()) {
            seenItCollectionStatusBlockMiddle?.visibility = View.GONE
        } else {
            seenItCollectionStatusBlockMiddle?.visibility = View.VISIBLE
        }

        valueTextView?.visibility =
            if (game.completeness !== GameCompleteness.NA) {
                View.VISIBLE
            } else {
                View.GONE
            }

        // For a LOOSE item with both box and manual, the text becomes the display name followed by
        // " + Box + Manual". These suffixes apply only to LOOSE.
        var completeText: String = game.completeness.displayName
        if (game.completeness === GameCompleteness.LOOSE && game.hasBox()) {
            completeText += " + Box"
        }
        if (game.completeness === GameCompleteness.LOOSE && game.hasManual()) {
            completeText += " + Manual"
        }
        // A price is appended after " | " only for a positive value. With zero cents, only the
        // completeness text is shown.
        if (game.valueCents > 0) {
            valueTextView?.text =
                CLZStringUtils.concatWithSeparator(
                    completeText,
                    PriceStringUtils.toPriceStringWithCurrency(game.valueCents, gamePrefs.currentClzCurrency),
                    " | "
                )
        } else {
            valueTextView?.text = completeText
        }

        if (gamePrefs.currentTheme.themeTint === AppThemeProvider.ThemeTint.DARK) {
            valueTextView?.setBackgroundResource(R.drawable.completion_value_background_dark)
        } else {
            valueTextView?.setBackgroundResource(R.drawable.completion_value_background)
        }

        // Items that are in the collection, or have no status, get no colored bar; every other
        // status uses its own bar color.
        if (status == null || status == CollectionStatus.IN_COLLECTION) {
            collectionStatusView.setBackgroundResource(0)
            collectionStatusImageViewMiddle?.setBackgroundResource(0)
        } else {
            collectionStatusView.setBackgroundResource(status.listBarColorId)
            collectionStatusImageViewMiddle?.setBackgroundResource(status.listBarColorId)
        }

        // This runs after the completed-preference step, so it hides the seen-it icons even when
        // that preference is on.
        if (game.gameItemType != GameItemType.GAME) {
            seenItImageView.visibility = View.GONE
            seenItImageViewMiddle?.visibility = View.GONE
        }

        // With type "A", subtype "B" and series "C", the text is "A B | C". When type, subtype and
        // series are all null, the result is empty and the platform line is hidden.
        if (game.gameItemType == GameItemType.TOYS_TO_LIFE) {
            val ttlType: TtlType? = game.ttlType
            val ttlPlatformField = listOfNotNull(
                listOfNotNull(ttlType?.displayName, game.ttlSubType).joinToString(" "),
                game.series
            ).joinToString(" | ")

            if (ttlPlatformField.isNotEmpty()) {
                platformTextView.text = ttlPlatformField
                platformTextView.visibility = View.VISIBLE
            } else {
                platformTextView.visibility = View.GONE
            }
        }
    }

    /**
     * Highlighting and selection both drive the same activated state, so the last call decides the
     * background.
     */
    override fun setBackgroundForHighlighted(showHighlighted: Boolean) {
        if (showHighlighted) {
            isActivated = true
        } else {
            isActivated = false
        }
    }

    override fun setBackgroundForSelected(showSelected: Boolean) {
        isActivated = showSelected
    }

    override fun getView(): View {
        return this
    }
}
