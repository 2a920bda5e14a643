/*
 * Builds the batch-edit screen for a set of selected games. In onCreateView it turns each chosen
 * edit option into a field view, pairs it with optional layout params, and keeps the ordered
 * result in activeFields. getViewHierarchyFor then stacks a header and those fields in a scrolling
 * column. Validation, the unsaved-change check, the invalid-field list and saving all walk that
 * same list. Order matters: onCreate must assign the shared dependencies before anything reads
 * them, and activeFields stays empty until onCreateView has run, so views or checks built earlier
 * would have no fields.
 */
package com.renvinia.android.edit

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.core.view.WindowInsetsCompat

import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.AppConstants
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.database.Database
import com.renvinia.android.database.PartialResultGame
import com.renvinia.android.entity.*
import com.renvinia.android.entity.Game
import com.renvinia.android.enums.GameCompleteness
import com.renvinia.android.enums.GameItemType
import com.renvinia.android.picklists.PickListInfoProviderGames
import com.renvinia.android.sorting.SortOptionProviderGames
import com.renvinia.android.sorting.SortOptionTitle
import com.renvinia.android.util.doOnApplyWindowInsetsPadding

import java.util.Date
import java.util.Locale

/**
 * Specializes the generic batch editor for Game by supplying the game-specific fields and the
 * list-based view hierarchy the base class works with.
 */
class EditMultipleFragmentGames : EditMultipleFragment<Game>() {
    /**
     * Assigned in onCreate from the application instance; reading any of these three lateinit
     * properties before that throws UninitializedPropertyAccessException.
     */
    private lateinit var appConstants: AppConstants
    private lateinit var database: Database
    private lateinit var pickListInfoProvider: PickListInfoProviderGames
    /**
     * Loaded once, on first read, with the selected collectibleIds, the title sort option and the
     * current license. Only containsTtl reads it, and only when the completeness option is
     * selected, so the query is skipped otherwise. The cast is unchecked, so a wrong element type
     * would only fail when an element is used.
     */
    private val gamePartialResults: List<PartialResultGame> by lazy {
        @Suppress("UNCHECKED_CAST")
        database.getPartialResultsForCollectibleIds(
            collectibleIds,
            SortOptionProviderGames.SORT_OPTION_TITLE,
            iapHelper.license
        ) as List<PartialResultGame>
    }

    /**
     * True when at least one selected game has the TOYS_TO_LIFE item type; an empty result gives
     * false.
     */
    private val containsTtl: Boolean by lazy {
        gamePartialResults.any { it.gameItemType == GameItemType.TOYS_TO_LIFE }
    }
    override val sortOptionForSorting: SortOptionTitle
        get() = SortOptionProviderGames.SORT_OPTION_TITLE

    /**
     * Ordered field list that sets both display order and the order of validation and saving;
     * replaced as a whole on each onCreateView call.
     */
    private var activeFields: List<EditFieldMarginCombo<Game>> = emptyList()
    /**
     * The dependencies are assigned before super.onCreate so they are already set for anything
     * that runs from the base class onward, including the lazy query, which reads database.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        appConstants = CLZApplicationGames.instance.appConstants
        database = CLZApplicationGames.instance.database
        pickListInfoProvider = CLZApplicationGames.instance.pickListInfoProvider
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflater's context is shared by every field view created below.
        val context = inflater.context

        val editContext = EditMultipleContext(appConstants, database, pickListInfoProvider)

        // Holds field-and-params pairs rather than games; each block below adds at most one entry,
        // and the order of the blocks is the order shown on screen.
        val collectibles = mutableListOf<EditFieldMarginCombo<Game>>()

        // Each block runs only if its option is in editOptions, so unselected options produce no
        // field and take no part in validation or saving.
        if (editOptions.contains(editOptionTitle)) {
            val editor = EditMultipleTitleField(context, editOptionTitle.title)

            collectibles.add(EditFieldMarginCombo(editor))
        }

        if (editOptions.contains(editOptionSortTitle)) {
            val view = EditMultipleSortTitleField(context, editOptionSortTitle.title)

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionBarcode)) {
            val view = EditMultipleBarcodeField(context, editOptionBarcode.title)
            collectibles.add(EditFieldMarginCombo(view))
        }

        // Single-value look-up fields get a LookUpItemFieldListener bound to the pick list info
        // for that field.
        if (editOptions.contains(editOptionPlatform)) {
            val view = EditMultiplePlatformField(
                context,
                editOptionPlatform.title,
                LookUpItemFieldListener(PickListInfoProviderGames.platformPickListInfo)
            )
            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionReleaseDate)) {
            val view = ReleaseDateView(
                context,
                editOptionReleaseDate.title
            )

            // The date view gets a listener that holds both the view and this fragment.
            view.setListener(DateViewListener(view, this))

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionFormat)) {
            val view = FormatItem(
                context,
                editOptionFormat.title,
                LookUpItemFieldListener(PickListInfoProviderGames.formatPickListInfo)
            )

            collectibles.add(EditFieldMarginCombo(view))
        }

        // Multi-value look-up fields also receive how many games are selected and the plural
        // collectible name, lower-cased with Locale.ROOT so the device locale cannot change the
        // result.
        if (editOptions.contains(editOptionGenre)) {
            val view = GenresMultipleLookUpItem(
                context,
                editOptionGenre.title,
                collectibleIds.size(),
                appConstants.collectibleNamePlural.lowercase(Locale.ROOT),
                MultipleLookUpItemFieldListener(PickListInfoProviderGames.genrePickListInfo)
            )
            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionDeveloper)) {
            val view = DevelopersMultipleLookUpItem(
                context,
                editOptionDeveloper.title,
                collectibleIds.size(),
                appConstants.collectibleNamePlural.lowercase(Locale.ROOT),
                MultipleLookUpItemFieldListener(PickListInfoProviderGames.developerPickListInfo)
            )
            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionPublisher)) {
            val view = PublishersMultipleLookUpItem(
                context,
                editOptionPublisher.title,
                collectibleIds.size(),
                appConstants.collectibleNamePlural.lowercase(Locale.ROOT),
                MultipleLookUpItemFieldListener(PickListInfoProviderGames.publisherPickListInfo)
            )
            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionSeries)) {
            val view = EditMultipleSeriesField(
                context,
                editOptionSeries.title,
                LookUpItemFieldListener(PickListInfoProviderGames.seriesPickListInfo)
            )
            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionEdition)) {
            val view = EditMultipleEditionField(
                context,
                editOptionEdition.title,
                LookUpItemFieldListener(PickListInfoProviderGames.editionPickListInfo)
            )
            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionRegion)) {
            val view = EditMultipleRegionField(
                context,
                editOptionRegion.title,
                LookUpItemFieldListener(PickListInfoProviderGames.regionPickListInfo)
            )
            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionDesctiption)) {
            val view = EditMultiplePlotField(context, editOptionDesctiption.title)

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionHardwareType)) {
            val view = EditMultipleHardwareTypeField(
                context,
                editOptionHardwareType.title,
                LookUpItemFieldListener(PickListInfoProviderGames.hardwareTypePickListInfo)
            )
            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionSerialNumber)) {
            val view = EditMultipleSerialNumberField(context, editOptionSerialNumber.title)

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionCompleteness)) {
            // The completeness field depends on the selection. If any selected game is
            // toys-to-life, only LOOSE and NEW are offered, with LOOSE as the default. Otherwise
            // the full ordered list is offered, with NA as the default. For example, three games
            // with one toys-to-life item get the two-choice field.
            if (containsTtl) {
                val choices = listOf<GameCompleteness>(
                    GameCompleteness.LOOSE,
                    GameCompleteness.NEW
                ).map { it.displayName }
                val view = EditMultipleTtlCompletenessField(
                    context,
                    editOptionCompleteness.title,
                    choices,
                    GameCompleteness.LOOSE.displayName
                )
                collectibles.add(EditFieldMarginCombo(view))
            } else {
                // The choices follow the order of GameCompleteness.ordered and are shown by their
                // display names.
                val choices = GameCompleteness.ordered.map { it.displayName }
                val view = EditMultipleCompletenessField(
                    context,
                    editOptionCompleteness.title,
                    choices,
                    GameCompleteness.NA.displayName
                )

                collectibles.add(EditFieldMarginCombo(view))
            }
        }

        if (editOptions.contains(editOptionHasBox)) {
            val view = EditMultipleHasBoxField(context, editOptionHasBox.title)
            // Toggle-style fields get a fixed 54dp height and 4dp side and 2dp vertical margins;
            // fields added without params fall back to EditFieldMarginCombo's default.
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                CLZUtils.convertDpToPixel(54)
            )
            params.leftMargin = CLZUtils.convertDpToPixel(4)
            params.rightMargin = CLZUtils.convertDpToPixel(4)
            params.topMargin = CLZUtils.convertDpToPixel(2)
            params.bottomMargin = CLZUtils.convertDpToPixel(2)

            collectibles.add(EditFieldMarginCombo(view, params))
        }

        if (editOptions.contains(editOptionHasManual)) {
            val view = EditMultipleHasManualField(context, editOptionHasManual.title)
            // Same fixed height and margins as the has-box field.
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                CLZUtils.convertDpToPixel(54)
            )
            params.leftMargin = CLZUtils.convertDpToPixel(4)
            params.rightMargin = CLZUtils.convertDpToPixel(4)
            params.topMargin = CLZUtils.convertDpToPixel(2)
            params.bottomMargin = CLZUtils.convertDpToPixel(2)

            collectibles.add(EditFieldMarginCombo(view, params))
        }

        if (editOptions.contains(editOptionStore)) {
            val view = EditMultipleStoreField(
                context,
                editOptionStore.title,
                LookUpItemFieldListener(PickListInfoProviderGames.storePickListInfo)
            )

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionPurchasePrice)) {
            val view = EditMultiplePurchasePriceField(context, editOptionPurchasePrice.title)

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionPurchaseDate)) {
            val view = PurchaseDateView(
                context,
                editOptionPurchaseDate.title
            )

            // Purchase date uses its own listener type, again given the view and this fragment.
            view.setListener(EditMultiplePurchaseDateListener(view, this))

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionCondition)) {
            val view = EditMultipleConditionField(
                context,
                editOptionCondition.title,
                LookUpItemFieldListener(PickListInfoProviderGames.conditionPickListInfo)
            )
            collectibles.add(EditFieldMarginCombo(view))
        }


        if (editOptions.contains(editOptionPriceChartingId)) {
            val view = EditMultiplePriceChartingIdField(context, editOptionPriceChartingId.title)
            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionCurrentValue)) {
            val view = EditMultipleCurrentValueField(context, editOptionCurrentValue.title)

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionCurrentValueLocked)) {
            val view = EditMultipleValueLockedField(context, editOptionCurrentValueLocked.title)
            // Same 54dp height and margins as the other toggle fields.
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                CLZUtils.convertDpToPixel(54)
            )
            params.leftMargin = CLZUtils.convertDpToPixel(4)
            params.rightMargin = CLZUtils.convertDpToPixel(4)
            params.topMargin = CLZUtils.convertDpToPixel(2)
            params.bottomMargin = CLZUtils.convertDpToPixel(2)

            collectibles.add(EditFieldMarginCombo(view, params))
        }

        if (editOptions.contains(editOptionIndex)) {
            val view = EditMultipleIndexField(context, editOptionIndex.title)

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionCollectionStatus)) {
            val view = EditMultipleCollectionStatusField(context, editOptionCollectionStatus.title)

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionMyRating)) {
            val view = EditMultipleMyRatingField(context, editOptionMyRating.title)

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionOwner)) {
            val view = EditMultipleOwnerField(
                context,
                editOptionOwner.title,
                LookUpItemFieldListener(PickListInfoProviderGames.ownerPickListInfo)
            )
            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionQuantity)) {
            val view = EditMultipleQuantityField(context, editOptionQuantity.title)

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionLocation)) {
            val view = EditMultipleLocationField(
                context,
                editOptionLocation.title,
                LookUpItemFieldListener(PickListInfoProviderGames.locationPickListInfo)
            )
            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionNotes)) {
            val view = EditMultipleNoteField(context, editOptionNotes.title)
            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionCompleted)) {
            val view = EditMultipleCompletedField(context, editOptionCompleted.title)
            // Same 54dp height and margins as the other toggle fields.
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                CLZUtils.convertDpToPixel(54)
            )
            params.leftMargin = CLZUtils.convertDpToPixel(4)
            params.rightMargin = CLZUtils.convertDpToPixel(4)
            params.topMargin = CLZUtils.convertDpToPixel(2)
            params.bottomMargin = CLZUtils.convertDpToPixel(2)

            collectibles.add(EditFieldMarginCombo(view, params))
        }

        if (editOptions.contains(editOptionCompletedDate)) {
            val view = CompleteDateView(
                context,
                editOptionCompletedDate.title
            )
            // Completed date uses its own listener type, given the view and this fragment.
            view.setListener(EditMultipleCompleteDateListener(view, this))

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionStorageDevice)) {
            val view = EditMultipleStorageDeviceField(
                context,
                editOptionStorageDevice.title,
                LookUpItemFieldListener(PickListInfoProviderGames.storageDevicePickListInfo)
            )
            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionStorageSlot)) {
            val view = EditMultipleStorageSlotField(context, editOptionStorageSlot.title)

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionTag)) {
            val view = TagsMultipleLookUpItem(
                context,
                editOptionTag.title,
                collectibleIds.size(),
                appConstants.collectibleNamePlural.lowercase(Locale.ROOT),
                MultipleLookUpItemFieldListener(PickListInfoProviderGames.tagPickListInfo)
            )

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionFrontCover)) {
            // Front and back covers are offered only as clearing actions, built with nothing but a
            // title.
            val view = ClearFrontCoversItem(context, editOptionFrontCover.title)

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionBackCover)) {
            val view = ClearBackCoverItem(context, editOptionBackCover.title)

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionTtlType)) {
            // The toys-to-life type field takes a click listener that holds this fragment instead
            // of a pick-list listener.
            val view = TtlTypeItem(context, editOptionTtlType.title, TtlTypeFieldClickListener(this))

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionTtlSubType)) {
            val view = TtlSubTypeItem(
                context,
                editOptionTtlSubType.title,
                LookUpItemFieldListener(PickListInfoProviderGames.ttlSubTypePickListInfo)
            )
            collectibles.add(EditFieldMarginCombo(view))
        }



        // Published only after every block has run, so the hierarchy, validation and save methods
        // see the complete, ordered set.
        activeFields = collectibles

        // The base class produces the returned view; the field list must already be set at this
        // point.
        return super.onCreateView(inflater, parent, savedInstanceState)
    }

    /**
     * Wraps a single vertical LinearLayout in a ScrollView, puts the header at the top with 54dp
     * height and a wider 16dp bottom margin, then adds each field's view with its params in
     * activeFields order.
     */
    override fun getViewHierarchyFor(context: Context): View {
        val scrollView = ScrollView(context)
        val linearLayout = LinearLayout(context)
        // A ScrollView takes only one direct child, so all rows go into the inner LinearLayout.
        scrollView.addView(linearLayout)
        linearLayout.orientation = LinearLayout.VERTICAL

        val headerView = getHeaderViewForContext(context)

        val headerViewLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            CLZUtils.convertDpToPixel(54)
        )
        headerViewLayoutParams.leftMargin = CLZUtils.convertDpToPixel(4)
        headerViewLayoutParams.rightMargin = CLZUtils.convertDpToPixel(4)
        headerViewLayoutParams.topMargin = CLZUtils.convertDpToPixel(2)
        headerViewLayoutParams.bottomMargin = CLZUtils.convertDpToPixel(16)
        linearLayout.addView(headerView, headerViewLayoutParams)

        // getViewFor is called with the given context for every field each time the hierarchy is
        // built.
        for (combo in activeFields) {
            linearLayout.addView(
                combo.field.getViewFor(context),
                combo.parameters
            )
        }

        // Turning off clipping lets content scroll under the bottom padding, so the last field can
        // scroll clear of the system bars and stay reachable.
        scrollView.clipToPadding = false
        // Bottom padding is recomputed from the starting padding plus the system-bar bottom inset,
        // so it does not grow on repeated inset passes. For example, a starting bottom of 0 and a
        // 48px bar gives 48px. The other three sides keep their current padding.
        scrollView.doOnApplyWindowInsetsPadding { v, windowInsets, initialPadding ->
            val marginInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

            v.setPadding(
                v.paddingLeft,
                v.paddingTop,
                v.paddingRight,
                marginInsets.bottom + initialPadding.bottom
            )
        }

        return scrollView
    }

    /**
     * Asks every active field to validate its own value; nothing is collected here, and
     * invalidFields reports the failures.
     */
    override fun validateFields() {
        activeFields.map { it.field }.forEach { it.validateValue() }
    }

    /**
     * Counts a field as unsaved when hasContent is true. Each such title is logged under the tag
     * "Change" at debug level. With no fields, or none holding content, the result is false.
     */
    override fun hasUnsavedChanges(): Boolean {
        val unsavedFields = activeFields.map { it.field }
            .filter { it.hasContent() }
            .map { it.title  }

        for (field in unsavedFields)
            Log.d("Change", field)
        return unsavedFields.isNotEmpty()
    }

    /**
     * Returns the titles of fields whose valueIsValid is false, in display order; an empty list
     * means every field passed.
     */
    override fun invalidFields(): List<String> {
        return activeFields.map { it.field }
            .filter { !it.valueIsValid() }
            .map { it.title }
    }

    /**
     * Each field writes its own value into the given game in activeFields order, so if two fields
     * touched the same property, the later one would win.
     */
    override fun saveToCollectible(collectible: Game) {
        activeFields.map { it.field }
            .forEach { it.saveToCollectible(collectible) }
    }
}
