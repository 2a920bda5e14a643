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

import com.renvinia.CLZTextUtils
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
import com.renvinia.android.view.DateTextViewFragmentSupport

import java.util.Date
import java.util.Locale

/**
 * Bulk-edit screen for games: one editor row is built for each selected edit option, and saving
 * applies every row to each record in turn.
 */
class EditMultipleFragmentGames : EditMultipleFragment<Game>() {
    private lateinit var appConstants: AppConstants
    private lateinit var database: Database
    private lateinit var pickListInfoProvider: PickListInfoProviderGames
    /**
     * Queried on first read only, so database must already be set in onCreate and collectibleIds
     * must be available by then. The cast checks only that the result is a List; its elements are
     * not checked, so a wrong element type fails later where an element is read.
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
     * True when at least one selected record is toys-to-life. Computed once from the stored
     * records, so changing the item type in this screen does not change the completeness choices
     * already built.
     */
    private val containsTtl: Boolean by lazy {
        gamePartialResults.any { it.gameItemType == GameItemType.TOYS_TO_LIFE }
    }
    /**
     * Same title sort option that gamePartialResults is queried with.
     */
    override val sortOptionForSorting: SortOptionTitle
        get() = SortOptionProviderGames.SORT_OPTION_TITLE

    /**
     * Empty until onCreateView fills it. Every override below reads this list, so the list order
     * is both the on-screen row order and the order in which saveToCollectible applies the fields.
     */
    private var activeFields: List<EditFieldMarginCombo<Game>> = emptyList()
    override fun onCreate(savedInstanceState: Bundle?) {
        appConstants = CLZApplicationGames.instance.appConstants
        database = CLZApplicationGames.instance.database
        pickListInfoProvider = CLZApplicationGames.instance.pickListInfoProvider
        // The lateinit fields are assigned before super.onCreate so they are already set while the
        // base class's onCreate runs. Reading one before assignment throws
        // UninitializedPropertyAccessException.
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val context = inflater.context

        val editContext = EditMultipleContext(appConstants, database, pickListInfoProvider)

        val collectibles = mutableListOf<EditFieldMarginCombo<Game>>()

        // Each block adds a row only when its option was selected. The order of the add calls sets
        // the row order and the save order.
        if (editOptions.contains(editOptionTitle)) {
            val editor = object : EditMultipleFieldText<Game>(context, editOptionTitle.title) {
                override fun getTextFor(record: Game): String {
                    return record.titlePlain
                }

                override fun setTextFor(text: String, record: Game) {
                    record.setTitle(text)
                }
            }

            collectibles.add(EditFieldMarginCombo(editor))
        }

        if (editOptions.contains(editOptionSortTitle)) {
            val view = object : EditMultipleFieldText<Game>(context, editOptionSortTitle.title) {
                override fun getTextFor(record: Game): String {
                    return record.sortTitle
                }

                override fun setTextFor(text: String, record: Game) {
                    record.sortTitle = text
                }
            }

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionBarcode)) {
            val view = object : EditMultipleFieldText<Game>(context, editOptionBarcode.title) {
                override fun getTextFor(record: Game): String {
                    return record.upc
                }

                override fun setTextFor(text: String, record: Game) {
                    record.upc = text
                }
            }
            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionPlatform)) {
            val view = object : EditMultipleFieldLookUpItem<Game>(
                context,
                editOptionPlatform.title,
                LookUpItemFieldListener(PickListInfoProviderGames.platformPickListInfo)
            ) {
                override fun getLookUpItemFor(collectible: Game): LookUpItem? {
                    return collectible.platform
                }

                override fun setLookUpItemFor(
                    lookUpItem: LookUpItem?,
                    collectible: Game
                ) {
                    // A null item passes through and clears the platform. A non-null item of
                    // another type throws ClassCastException, so the pick list passed to the
                    // listener must yield GamePlatform items.
                    collectible.platform = lookUpItem as GamePlatform?
                }
            }
            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionReleaseDate)) {
            val view = object : EditMultipleFieldDateView<Game>(
                context,
                editOptionReleaseDate.title
            ) {
                override fun getDateFor(collectible: Game): Date? {
                    return collectible.releaseDate
                }

                override fun setDateFor(date: Date, record: Game) {
                    record.releaseDate = date
                }
            }

            view.listener = object : DateTextViewFragmentSupport.Listener {
                override fun onDateTextViewClicked() {
                    // fragmentHandler is force-unwrapped when the click happens, not when the row
                    // is built. If it is null at that moment the click throws
                    // NullPointerException.
                    DateTextViewFragmentSupport.createDialogFragmentForDateTextView(fragmentHandler!!, view)
                }
            }

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionFormat)) {
            val view = object : EditMultipleFieldLookUpItem<Game>(
                context,
                editOptionFormat.title,
                LookUpItemFieldListener(PickListInfoProviderGames.formatPickListInfo)
            ) {
                override fun getLookUpItemFor(collectible: Game): LookUpItem? {
                    return collectible.format
                }

                override fun setLookUpItemFor(
                    lookUpItem: LookUpItem?,
                    collectible: Game
                ) {
                    collectible.setFormat(lookUpItem as GameFormat?)
                }

            }

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionGenre)) {
            // The record count and the plural collectible name go to the multi-value editor.
            // lowercase(Locale.ROOT) gives the same result on every device locale, for example no
            // dotless i under a Turkish locale.
            val view = object : EditMultipleFieldMultipleLookUpItem<Game>(
                context,
                editOptionGenre.title,
                collectibleIds.size,
                appConstants.collectibleNamePlural.lowercase(Locale.ROOT),
                MultipleLookUpItemFieldListener(PickListInfoProviderGames.genrePickListInfo)
            ) {
                override fun getLookUpItemsFor(collectible: Game): List<LookUpItem> {
                    return collectible.genres
                }

                override fun setLookUpItemsFor(
                    lookUpItems: List<LookUpItem>,
                    collectible: Game
                ) {
                    // Generic types are erased at runtime, so this cast does not check the
                    // elements. An item of another lookup type surfaces only inside setGenres or
                    // later.
                    @Suppress("UNCHECKED_CAST")
                    collectible.setGenres(lookUpItems as List<GenreLookUpItem?>)
                }

            }
            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionDeveloper)) {
            val view = object : EditMultipleFieldMultipleLookUpItem<Game>(
                context,
                editOptionDeveloper.title,
                collectibleIds.size,
                appConstants.collectibleNamePlural.lowercase(Locale.ROOT),
                MultipleLookUpItemFieldListener(PickListInfoProviderGames.developerPickListInfo)
            ) {
                override fun getLookUpItemsFor(collectible: Game): List<LookUpItem> {
                    return collectible.developers
                }

                override fun setLookUpItemsFor(
                    lookUpItems: List<LookUpItem>,
                    collectible: Game
                ) {
                    @Suppress("UNCHECKED_CAST")
                    collectible.setDevelopers(lookUpItems as List<DeveloperLookUpItem?>)
                }
            }
            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionPublisher)) {
            val view = object : EditMultipleFieldMultipleLookUpItem<Game>(
                context,
                editOptionPublisher.title,
                collectibleIds.size,
                appConstants.collectibleNamePlural.lowercase(Locale.ROOT),
                MultipleLookUpItemFieldListener(PickListInfoProviderGames.publisherPickListInfo)
            ) {
                override fun setLookUpItemsFor(
                    lookUpItems: List<LookUpItem>,
                    collectible: Game
                ) {
                    @Suppress("UNCHECKED_CAST")
                    collectible.setPublishers(lookUpItems as List<PublisherLookUpItem?>)
                }

                override fun getLookUpItemsFor(collectible: Game): List<LookUpItem> {
                    return collectible.publishers

                }
            }
            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionSeries)) {
            val view = object : EditMultipleFieldLookUpItem<Game>(
                context,
                editOptionSeries.title,
                LookUpItemFieldListener(PickListInfoProviderGames.seriesPickListInfo)
            ) {
                override fun getLookUpItemFor(collectible: Game): LookUpItem? {
                    return collectible.series
                }

                override fun setLookUpItemFor(
                    lookUpItem: LookUpItem?,
                    collectible: Game
                ) {
                    collectible.series = lookUpItem as GameSeries?
                }

            }
            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionEdition)) {
            val view = object : EditMultipleFieldLookUpItem<Game>(
                context,
                editOptionEdition.title,
                LookUpItemFieldListener(PickListInfoProviderGames.editionPickListInfo)
            ) {
                override fun getLookUpItemFor(collectible: Game): LookUpItem? {
                    return collectible.edition
                }

                override fun setLookUpItemFor(
                    lookUpItem: LookUpItem?,
                    collectible: Game
                ) {
                    collectible.edition = lookUpItem as GameEdition?
                }

            }
            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionRegion)) {
            val view = object : EditMultipleFieldLookUpItem<Game>(
                context,
                editOptionRegion.title,
                LookUpItemFieldListener(PickListInfoProviderGames.regionPickListInfo)
            ) {
                override fun getLookUpItemFor(collectible: Game): LookUpItem? {
                    return collectible.region
                }

                override fun setLookUpItemFor(
                    lookUpItem: LookUpItem?,
                    collectible: Game
                ) {
                    collectible.region = lookUpItem as GameRegion?
                }
            }
            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionDesctiption)) {
            val view = object : EditMultipleFieldText<Game>(context, editOptionDesctiption.title) {
                override fun getTextFor(record: Game): String {
                    return record.description
                }

                override fun setTextFor(text: String, record: Game) {
                    record.description = text
                }
            }

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionHardwareType)) {
            val view = object : EditMultipleFieldLookUpItem<Game>(
                context,
                editOptionHardwareType.title,
                LookUpItemFieldListener(PickListInfoProviderGames.hardwareTypePickListInfo)
            ) {
                override fun getLookUpItemFor(collectible: Game): LookUpItem? {
                    return collectible.hardwareType
                }

                override fun setLookUpItemFor(
                    lookUpItem: LookUpItem?,
                    collectible: Game
                ) {
                    collectible.hardwareType = lookUpItem as HardwareType?
                }

            }
            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionSerialNumber)) {
            val view = object : EditMultipleFieldText<Game>(context, editOptionSerialNumber.title) {
                override fun getTextFor(record: Game): String {
                    return record.serialNumber
                }

                override fun setTextFor(text: String, record: Game) {
                    record.serialNumber = text
                }
            }

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionCompleteness)) {
            // If any toys-to-life record is selected, completeness is limited to LOOSE and NEW
            // with LOOSE as the default. Otherwise the full ordered list is offered with NA as the
            // default. The first read of containsTtl runs the database query.
            if (containsTtl) {
                val choices = listOf<GameCompleteness>(
                    GameCompleteness.LOOSE,
                    GameCompleteness.NEW
                ).map { it.displayName }
                val view = object : EditMultipleFieldChoices<Game>(
                    context,
                    editOptionCompleteness.title,
                    choices,
                    GameCompleteness.LOOSE.displayName
                ) {
                    override fun getTagFor(collectible: Game): CharSequence {
                        return collectible.completeness.displayName
                    }

                    override fun setTagFor(tag: Any?, collectible: Game) {
                        // The tag is the chosen display name and is mapped back through the
                        // record, so choices must stay display names for this cast to hold.
                        collectible.completeness = collectible.completenessFromDisplayName(tag as String)
                    }

                }
                collectibles.add(EditFieldMarginCombo(view))
            } else {
                val choices = GameCompleteness.ordered.map { it.displayName }
                val view = object : EditMultipleFieldChoices<Game>(
                    context,
                    editOptionCompleteness.title,
                    choices,
                    GameCompleteness.NA.displayName
                ) {
                    override fun getTagFor(collectible: Game): CharSequence {
                        return collectible.completeness.displayName
                    }

                    override fun setTagFor(tag: Any?, collectible: Game) {
                        collectible.completeness = collectible.completenessFromDisplayName(tag as String)
                    }

                }

                collectibles.add(EditFieldMarginCombo(view))
            }
        }

        if (editOptions.contains(editOptionHasBox)) {
            val view = object : EditMultipleFieldBoolean<Game>(context, editOptionHasBox.title) {
                override fun getSwitchValueFor(collectible: Game): Boolean {
                    return collectible.hasBox()
                }

                override fun setSwitchValueFor(switchValue: Boolean, collectible: Game) {
                    collectible.setHasBox(switchValue)
                }
            }
            // Switch rows get an explicit 54dp height with 4dp side margins and 2dp top and bottom
            // margins. Other rows use the EditFieldMarginCombo default parameters.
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
            val view = object : EditMultipleFieldBoolean<Game>(context, editOptionHasManual.title) {
                override fun getSwitchValueFor(collectible: Game): Boolean {
                    return collectible.hasInstructions()
                }

                override fun setSwitchValueFor(switchValue: Boolean, collectible: Game) {
                    collectible.setHasInstructions(switchValue)
                }
            }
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
            val view = object : EditMultipleFieldLookUpItem<Game>(
                context,
                editOptionStore.title,
                LookUpItemFieldListener(PickListInfoProviderGames.storePickListInfo)
            ) {
                override fun getLookUpItemFor(collectible: Game): LookUpItem? {
                    return collectible.store
                }

                override fun setLookUpItemFor(lookUpItem: LookUpItem?, collectible: Game) {
                    collectible.store = lookUpItem as GameStore?
                }
            }

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionPurchasePrice)) {
            val view = object : EditMultipleFieldText<Game>(context, editOptionPurchasePrice.title) {
                override fun getTextFor(collectible: Game): String {
                    return collectible.purchasePriceText
                }

                override fun setTextFor(text: String, collectible: Game) {
                    // The price text is handed over together with currencyProvider rather than
                    // being stored raw.
                    collectible.setPurchasePriceText(text, currencyProvider)
                }
            }

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionPurchaseDate)) {
            val view = object : EditMultipleFieldDateView<Game>(
                context,
                editOptionPurchaseDate.title
            ) {
                override fun getDateFor(collectible: Game): Date? {
                    return collectible.purchaseDate
                }

                override fun setDateFor(date: Date, collectible: Game) {
                    collectible.purchaseDate = date
                }
            }

            view.listener = object : DateTextViewFragmentSupport.Listener {
                override fun onDateTextViewClicked() {
                    DateTextViewFragmentSupport.createDialogFragmentForDateTextView(fragmentHandler!!, view)
                }
            }

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionCondition)) {
            val view = object : EditMultipleFieldLookUpItem<Game>(
                context,
                editOptionCondition.title,
                LookUpItemFieldListener(PickListInfoProviderGames.conditionPickListInfo)
            ) {
                override fun getLookUpItemFor(collectible: Game): LookUpItem? {
                    return collectible.condition
                }

                override fun setLookUpItemFor(
                    lookUpItem: LookUpItem?,
                    collectible: Game
                ) {
                    collectible.condition = lookUpItem as GameCondition?
                }

            }
            collectibles.add(EditFieldMarginCombo(view))
        }


        if (editOptions.contains(editOptionPriceChartingId)) {
            val view = object : EditMultipleFieldText<Game>(context, editOptionPriceChartingId.title) {
                override fun getTextFor(collectible: Game): String {
                    // The int is shown as text. On save, the text is converted back through
                    // CLZTextUtils.intValueForUnknown.
                    return collectible.priceChartingIdInt.toString()
                }

                override fun setTextFor(text: String, collectible: Game) {
                    collectible.setPriceChartingIdInt(CLZTextUtils.intValueForUnknown(text))
                }
            }
            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionCurrentValue)) {
            val view = object : EditMultipleFieldText<Game>(context, editOptionCurrentValue.title) {
                override fun getTextFor(collectible: Game): String {
                    return collectible.currentValueText
                }

                override fun setTextFor(text: String, collectible: Game) {
                    // Writes through setCurrentValueManually with currencyProvider, not through a
                    // plain property setter.
                    collectible.setCurrentValueManually(text, currencyProvider)
                }
            }

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionCurrentValueLocked)) {
            val view = object : EditMultipleFieldBoolean<Game>(context, editOptionCurrentValueLocked.title) {
                override fun getSwitchValueFor(collectible: Game): Boolean {
                    return collectible.isCurrentValueLocked
                }

                override fun setSwitchValueFor(switchValue: Boolean, collectible: Game) {
                    collectible.setIsCurrentValueLocked(switchValue)
                }
            }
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
            val view = object : EditMultipleFieldText<Game>(context, editOptionIndex.title) {
                override fun getTextFor(record: Game): String {
                    return record.index.toString()
                }

                override fun setTextFor(text: String, record: Game) {
                    // The text is converted to an int through CLZTextUtils.intValueForUnknown
                    // before it is stored in index.
                    record.index = CLZTextUtils.intValueForUnknown(text)
                }
            }

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionCollectionStatus)) {
            val view = object : EditMultipleFieldText<Game>(context, editOptionCollectionStatus.title) {
                override fun getTextFor(record: Game): String {
                    return record.collectionStatus
                }

                override fun setTextFor(text: String, record: Game) {
                    record.collectionStatus = text
                }
            }

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionMyRating)) {
            val view = object : EditMultipleFieldText<Game>(context, editOptionMyRating.title) {
                override fun getTextFor(record: Game): String {
                    return record.userRatingText
                }

                override fun setTextFor(text: String, record: Game) {
                    record.setUserRatingText(text)
                }
            }

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionOwner)) {
            val view = object : EditMultipleFieldLookUpItem<Game>(
                context,
                editOptionOwner.title,
                LookUpItemFieldListener(PickListInfoProviderGames.ownerPickListInfo)
            ) {
                override fun getLookUpItemFor(collectible: Game): LookUpItem? {
                    return collectible.owner
                }

                override fun setLookUpItemFor(
                    lookUpItem: LookUpItem?,
                    collectible: Game
                ) {
                    collectible.owner = lookUpItem as GameOwner?
                }

            }
            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionQuantity)) {
            val view = object : EditMultipleFieldText<Game>(context, editOptionQuantity.title) {
                override fun getTextFor(record: Game): String {
                    return record.quantityText
                }

                override fun setTextFor(text: String, record: Game) {
                    record.setQuantityText(text)
                }
            }

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionLocation)) {
            val view = object : EditMultipleFieldLookUpItem<Game>(
                context,
                editOptionLocation.title,
                LookUpItemFieldListener(PickListInfoProviderGames.locationPickListInfo)
            ) {
                override fun getLookUpItemFor(collectible: Game): LookUpItem? {
                    return collectible.location
                }

                override fun setLookUpItemFor(
                    lookUpItem: LookUpItem?,
                    collectible: Game
                ) {
                    collectible.location = lookUpItem as LookUpItemLocation?
                }

            }
            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionNotes)) {
            val view = object : EditMultipleFieldText<Game>(context, editOptionNotes.title) {
                override fun getTextFor(record: Game): String {
                    return record.notes
                }

                override fun setTextFor(text: String, record: Game) {
                    record.notes = text
                }
            }
            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionCompleted)) {
            val view = object : EditMultipleFieldBoolean<Game>(context, editOptionCompleted.title) {
                override fun getSwitchValueFor(collectible: Game): Boolean {
                    return collectible.isComplete
                }

                override fun setSwitchValueFor(switchValue: Boolean, collectible: Game) {
                    collectible.isComplete = switchValue
                }
            }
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
            val view = object : EditMultipleFieldDateView<Game>(
                context,
                editOptionCompletedDate.title
            ) {
                override fun getDateFor(collectible: Game): Date? {
                    return collectible.completionDate
                }

                override fun setDateFor(date: Date, collectible: Game) {
                    collectible.completionDate = date
                }
            }
            view.listener = object : DateTextViewFragmentSupport.Listener {
                override fun onDateTextViewClicked() {
                    DateTextViewFragmentSupport.createDialogFragmentForDateTextView(fragmentHandler!!, view)
                }
            }

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionStorageDevice)) {
            val view = object : EditMultipleFieldLookUpItem<Game>(
                context,
                editOptionStorageDevice.title,
                LookUpItemFieldListener(PickListInfoProviderGames.storageDevicePickListInfo)
            ) {
                override fun getLookUpItemFor(collectible: Game): LookUpItem? {
                    return collectible.storageDevice
                }

                override fun setLookUpItemFor(
                    lookUpItem: LookUpItem?,
                    collectible: Game
                ) {
                    collectible.storageDevice = lookUpItem as GameStorageDevice?
                }

            }
            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionStorageSlot)) {
            val view = object : EditMultipleFieldText<Game>(context, editOptionStorageSlot.title) {
                override fun getTextFor(record: Game): String {
                    return record.storageSlot
                }

                override fun setTextFor(text: String, record: Game) {
                    record.storageSlot = text
                }
            }

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionTag)) {
            val view = object : EditMultipleFieldMultipleLookUpItem<Game>(
                context,
                editOptionTag.title,
                collectibleIds.size,
                appConstants.collectibleNamePlural.lowercase(Locale.ROOT),
                MultipleLookUpItemFieldListener(PickListInfoProviderGames.tagPickListInfo)
            ) {
                override fun getLookUpItemsFor(collectible: Game): List<LookUpItem> {
                    return collectible.tags
                }

                override fun setLookUpItemsFor(
                    lookUpItems: List<LookUpItem>,
                    collectible: Game
                ) {
                    @Suppress("UNCHECKED_CAST")
                    collectible.setTags(lookUpItems as List<TagLookUpItem?>)
                }
            }

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionFrontCover)) {
            val view = object : EditMultipleFieldText<Game>(context, editOptionFrontCover.title) {
                override fun getTextFor(record: Game): String {
                    return record.frontCoverImagePath
                }

                override fun setTextFor(text: String, record: Game) {
                    record.frontCoverImagePath = text
                }
            }

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionBackCover)) {
            val view = object : EditMultipleFieldText<Game>(context, editOptionBackCover.title) {
                override fun getTextFor(record: Game): String {
                    return record.backCoverImagePath
                }

                override fun setTextFor(text: String, record: Game) {
                    record.backCoverImagePath = text
                }
            }

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionTtlType)) {
            val view = object : EditMultipleFieldTextMenuItem<Game>(
                context,
                editOptionTtlType.title,
                object : EditMultipleFieldTextMenuItem.Listener {
                    // Choosing a type only refreshes the display title. The record itself is
                    // changed later through setTagFor when the screen saves.
                    override fun onMenuItemSelected(view: EditMultipleFieldTextMenuItem<Game>, menuItem: MenuItem?) {
                        this@EditMultipleFragmentGames.updateDisplayTitle()
                    }
                }
            ) {

                // The menu item ids in this resource must match the ids mapped in getTagFor and
                // setTagFor.
                override val menuId: Int
                    get() = R.menu.edit_game_item_type_menu

                override fun getTagFor(collectible: Game): Any? {
                    val gameItemType = collectible.gameItemType
                    // Each GameItemType maps to one menu item id. A record with no item type
                    // throws NullPointerException here instead of yielding a tag.
                    val id = when (gameItemType) {
                        GameItemType.GAME -> R.id.add_game
                        GameItemType.DLC -> R.id.add_dlc
                        GameItemType.EXPANSION -> R.id.add_expansion
                        GameItemType.TOYS_TO_LIFE -> R.id.add_ttl
                        null -> throw NullPointerException()
                    }

                    return id
                }

                override fun setTagFor(tag: Any?, collectible: Game) {
                    // A null tag or an id that is not listed leaves gameItemType unchanged. A tag
                    // that is not an Int throws ClassCastException.
                    when (tag as Int?) {
                        R.id.add_game -> collectible.gameItemType = GameItemType.GAME
                        R.id.add_dlc -> collectible.gameItemType = GameItemType.DLC
                        R.id.add_expansion -> collectible.gameItemType = GameItemType.EXPANSION
                        R.id.add_ttl -> collectible.gameItemType = GameItemType.TOYS_TO_LIFE
                    }
                }
            }

            collectibles.add(EditFieldMarginCombo(view))
        }

        if (editOptions.contains(editOptionTtlSubType)) {
            val view = object : EditMultipleFieldLookUpItem<Game>(
                context,
                editOptionTtlSubType.title,
                LookUpItemFieldListener(PickListInfoProviderGames.ttlSubTypePickListInfo)
            ) {
                override fun getLookUpItemFor(collectible: Game): LookUpItem? {
                    return collectible.ttlSubType
                }

                override fun setLookUpItemFor(
                    lookUpItem: LookUpItem?,
                    collectible: Game
                ) {
                    collectible.ttlSubType = lookUpItem as GameTTLSubType?
                }

            }
            collectibles.add(EditFieldMarginCombo(view))
        }



        // Assigned before super.onCreateView, so getViewHierarchyFor sees the full list if it is
        // called from there.
        activeFields = collectibles

        // The view itself comes from the base class. This method only prepares activeFields.
        return super.onCreateView(inflater, parent, savedInstanceState)
    }

    /**
     * Builds a vertical list inside a ScrollView: the header first, then one view per active field
     * in list order.
     */
    override fun getViewHierarchyFor(context: Context): View {
        val scrollView = ScrollView(context)
        val linearLayout = LinearLayout(context)
        // A ScrollView holds a single direct child, so all rows go into this LinearLayout.
        scrollView.addView(linearLayout)
        linearLayout.orientation = LinearLayout.VERTICAL

        val headerView = getHeaderViewForContext(context)

        // Same 54dp row height and 4dp side margins as the switch rows. The 16dp bottom margin
        // separates the header from the first field.
        val headerViewLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            CLZUtils.convertDpToPixel(54)
        )
        headerViewLayoutParams.leftMargin = CLZUtils.convertDpToPixel(4)
        headerViewLayoutParams.rightMargin = CLZUtils.convertDpToPixel(4)
        headerViewLayoutParams.topMargin = CLZUtils.convertDpToPixel(2)
        headerViewLayoutParams.bottomMargin = CLZUtils.convertDpToPixel(16)
        linearLayout.addView(headerView, headerViewLayoutParams)

        for (combo in activeFields) {
            linearLayout.addView(
                combo.field.getViewFor(context),
                combo.parameters
            )
        }

        // Lets content scroll into the bottom padding area instead of being clipped at it.
        scrollView.clipToPadding = false
        // Only the bottom padding changes: system-bar bottom inset plus the original bottom
        // padding. For example, initial padding 8px with a 48px inset gives 56px. Building from
        // initialPadding rather than the current padding keeps repeated inset passes from
        // stacking.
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
     * Runs validation on every active field, with no early stop.
     */
    override fun validateFields() {
        activeFields.map { it.field }.forEach { it.validateValue() }
    }

    /**
     * Any active field with content counts as an unsaved change, whatever the records already
     * hold. With no active fields this returns false.
     */
    override fun hasUnsavedChanges(): Boolean {
        val unsavedFields = activeFields.map { it.field }
            .filter { it.hasContent() }
            .map { it.title  }

        for (field in unsavedFields)
            // Logs the title of each field that has content under the tag "Change".
            Log.d("Change", field)
        return unsavedFields.isNotEmpty()
    }

    /**
     * Returns the titles of fields that fail valueIsValid, in row order. An empty list means every
     * field is valid or no fields are active.
     */
    override fun invalidFields(): List<String> {
        return activeFields.map { it.field }
            .filter { !it.valueIsValid() }
            .map { it.title }
    }

    /**
     * Applies every active field to this one record, in list order. The base class decides which
     * records this is called for.
     */
    override fun saveToCollectible(collectible: Game) {
        activeFields.map { it.field }
            .forEach { it.saveToCollectible(collectible) }
    }
}
