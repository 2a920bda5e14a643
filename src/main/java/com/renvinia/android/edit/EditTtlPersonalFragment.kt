/*
 * Builds the "Personal" edit tab for a Game: collection status, index, quantity, location, owner,
 * rating, tags and notes. The eight edit widgets are created in onCreateView and kept in fields,
 * so every other method that touches them needs that call to have run first. Values move between
 * the widgets and three places: a Game (loadFromCollectible and saveToCollectible), prefill data
 * (applyPrefill), and an activity-scoped ViewModel. The ViewModel keeps two sets of values in a
 * SavedStateHandle: a baseline captured by recordInitialValues, which getModifiedFieldNames
 * compares against the widgets, and a current set that lets a recreated view get back what the
 * user had entered.
 */
package com.renvinia.android.edit

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.renvinia.CLZUtils
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.add.PreFillDataGames
import com.renvinia.android.add.PrefillData
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.Game
import com.renvinia.android.entity.Location
import com.renvinia.android.entity.Owner
import com.renvinia.android.entity.Tag
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.android.util.notEqualsIgnoreNull

/**
 * Tab label returned by getTabTitle.
 */
private const val TAB_TITLE = "Personal"

class EditTtlPersonalFragment : EditBaseFragmentMaterial() {

    /**
     * The widgets are lateinit because they are built in onCreateView, not at construction;
     * reading one before then throws UninitializedPropertyAccessException.
     */
    private lateinit var collectionStatusEdit: EditCollectionStatusView
    private lateinit var indexEdit: EditNumberField
    private lateinit var quantityEdit: EditNumberField
    private lateinit var locationEdit: EditLookUpItem
    private lateinit var ownerEdit: EditLookUpItem
    private lateinit var ratingEdit: EditRatingView
    private lateinit var tagEdit: EditMultipleLookUpItem
    private lateinit var notesEdit: EditMultipleLineTextField

    /**
     * Read from the application singleton when the fragment is constructed; only
     * configureForAddManually uses it.
     */
    private val database = CLZApplicationGames.getInstance().database

    /**
     * Assigned in onCreate, so it exists before any of the value-copying methods below run.
     */
    private lateinit var viewModel: MyViewModel

    override fun getTabTitle(): String = TAB_TITLE

    /**
     * Stacks the widgets in a vertical LinearLayout inside a ScrollView. Status and rating get
     * their own params with a fixed 54dp height and 4dp margins; the rest share
     * standardMarginParams. The same widget instances are reused, and Android's addView throws
     * IllegalStateException for a view that already has a parent, so removeEditViewsFromParent
     * must detach them before a new hierarchy is built.
     */
    override fun getViewHierarchyForPhone(context: Context): View {
        val scrollView = ScrollView(context)
        val layout = LinearLayout(context)
        scrollView.addView(layout)
        layout.orientation = LinearLayout.VERTICAL
        val collectionStatusEditParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CLZUtils.convertDpToPixel(54), 1f)
        collectionStatusEditParams.setMarginsDp(4, 4)
        collectionStatusEdit.setLayoutParams(collectionStatusEditParams)
        layout.addView(collectionStatusEdit)
        layout.addView(indexEdit, standardMarginParams)
        layout.addView(quantityEdit, standardMarginParams)
        layout.addView(locationEdit, standardMarginParams)
        layout.addView(ownerEdit, standardMarginParams)
        val ratingEditParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CLZUtils.convertDpToPixel(54), 1f)
        ratingEditParams.setMarginsDp(4, 4)
        ratingEdit.setLayoutParams(ratingEditParams)
        layout.addView(ratingEdit)
        layout.addView(tagEdit, standardMarginParams)
        layout.addView(notesEdit, standardMarginParams)
        // Lets content scroll through the bottom padding added below instead of being clipped at
        // it, so the last field can be scrolled clear of the system bars.
        scrollView.clipToPadding = false
        // Bottom padding is the view's initial bottom padding plus the system-bar inset, e.g. 0 +
        // 48px = 48px. Because it starts from initialPadding rather than the current padding,
        // repeated inset dispatches give the same result instead of stacking.
        scrollView.doOnApplyWindowInsetsPadding { view, windowInsetsCompat, initialPadding ->
            val systemBarInsets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars())
            val systemBarBottom = systemBarInsets.bottom
            val bottom = initialPadding.bottom + systemBarBottom
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottom)
        }
        return scrollView
    }

    /**
     * Builds exactly the same hierarchy as the phone layout.
     */
    override fun getViewHierarchyForTablet(context: Context): View {
        val scrollView = ScrollView(context)
        val layout = LinearLayout(context)
        scrollView.addView(layout)
        layout.orientation = LinearLayout.VERTICAL
        val collectionStatusEditParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CLZUtils.convertDpToPixel(54), 1f)
        collectionStatusEditParams.setMarginsDp(4, 4)
        collectionStatusEdit.setLayoutParams(collectionStatusEditParams)
        layout.addView(collectionStatusEdit)
        layout.addView(indexEdit, standardMarginParams)
        layout.addView(quantityEdit, standardMarginParams)
        layout.addView(locationEdit, standardMarginParams)
        layout.addView(ownerEdit, standardMarginParams)
        val ratingEditParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CLZUtils.convertDpToPixel(54), 1f)
        ratingEditParams.setMarginsDp(4, 4)
        ratingEdit.setLayoutParams(ratingEditParams)
        layout.addView(ratingEdit)
        layout.addView(tagEdit, standardMarginParams)
        layout.addView(notesEdit, standardMarginParams)
        scrollView.clipToPadding = false
        scrollView.doOnApplyWindowInsetsPadding { view, windowInsetsCompat, initialPadding ->
            val systemBarInsets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars())
            val systemBarBottom = systemBarInsets.bottom
            val bottom = initialPadding.bottom + systemBarBottom
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottom)
        }
        return scrollView
    }

    /**
     * Scoping the ViewModel to the activity lets it outlive this fragment's view and configuration
     * changes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = requireActivity()
        viewModel = ViewModelProvider(activity).get(MyViewModel::class.java)
    }

    /**
     * Captures the widgets' current contents as the baseline that getModifiedFieldNames compares
     * against.
     */
    override fun recordInitialValues() {
        viewModel.apply {
            initialCollectionStatus = collectionStatusEdit.value
            initialIndex = indexEdit.intValue
            initialQuantity = quantityEdit.intValue
            initialLocation = locationEdit.value
            initialOwner = ownerEdit.value
            initialRating = ratingEdit.value
            initialTags = tagEdit.values
            initialNotes = notesEdit.value
        }
    }

    /**
     * Copies what the user has entered into the ViewModel, so loadValuesFromViewModel can put it
     * back after the widgets are recreated or the process is restored.
     */
    override fun saveCurrentValuesToViewModel() {
        viewModel.apply {
            collectionStatus = collectionStatusEdit.value
            index = indexEdit.intValue
            quantity = quantityEdit.intValue
            location = locationEdit.value
            owner = ownerEdit.value
            rating = ratingEdit.value
            tags = tagEdit.values
            notes = notesEdit.value
        }
    }

    /**
     * Reverse of saveCurrentValuesToViewModel. Keys never written come back as the ViewModel
     * defaults: IN_COLLECTION, 0, null or an empty list.
     */
    override fun loadValuesFromViewModel() {
        collectionStatusEdit.value = viewModel.collectionStatus
        indexEdit.setValue(viewModel.index)
        quantityEdit.setValue(viewModel.quantity)
        locationEdit.value = viewModel.location
        ownerEdit.value = viewModel.owner
        ratingEdit.value = viewModel.rating
        tagEdit.values = viewModel.tags
        notesEdit.value = viewModel.notes
    }

    /**
     * Each label is paired with a comparison between its baseline and the widget's current value;
     * e.g. initialIndex 5 with the index field at 6 makes the "Index" comparison true. Location,
     * owner and notes use notEqualsIgnoreNull, while the others use plain inequality. Tags are
     * compared as lists, so list equality is order-sensitive.
     */
    override fun getModifiedFieldNames(): List<String> {
        return mutableListOf<String>().apply {
            addIf("Collection Status") { viewModel.initialCollectionStatus != collectionStatusEdit.value }
            addIf("Index") { viewModel.initialIndex != indexEdit.intValue }
            addIf("Quantity") { viewModel.initialQuantity != quantityEdit.intValue }
            addIf("Location") { viewModel.initialLocation notEqualsIgnoreNull locationEdit.value }
            addIf("Owner") { viewModel.initialOwner notEqualsIgnoreNull ownerEdit.value }
            addIf("Rating") { viewModel.initialRating != ratingEdit.value }
            addIf("Tags") { viewModel.initialTags != tagEdit.values }
            addIf("Notes") { viewModel.initialNotes notEqualsIgnoreNull notesEdit.value }
        }
    }

    /**
     * Fresh widgets are created on every view creation, before the superclass call, so they exist
     * when the rest of the view setup reads them. Location and owner lookups are tied to their
     * entity class, and tags to the Tag class.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context
        collectionStatusEdit = EditCollectionStatusView(context, "Collection Status")
        indexEdit = EditNumberField(context, "Index")
        quantityEdit = EditNumberField(context, "Quantity")
        locationEdit = EditLookUpItem(context, "Location", LookUpItemListenerImpl(Location::class.java))
        ownerEdit = EditLookUpItem(context, "Owner", LookUpItemListenerImpl(Owner::class.java))
        ratingEdit = EditRatingView(context, "Rating")
        tagEdit = EditMultipleLookUpItem(context, "Tags", false, MultipleLookUpItemFieldListenerImpl(Tag::class.java))
        notesEdit = EditMultipleLineTextField(context, "Notes")
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Detaches each widget from its current parent so it can be added to a new layout without the
     * addView parent error.
     */
    override fun removeEditViewsFromParent() {
        collectionStatusEdit.removeFromParent()
        indexEdit.removeFromParent()
        quantityEdit.removeFromParent()
        locationEdit.removeFromParent()
        ownerEdit.removeFromParent()
        ratingEdit.removeFromParent()
        tagEdit.removeFromParent()
        notesEdit.removeFromParent()
    }

    /**
     * Anything other than a Game is ignored. Location, owner and tags are read as strings, not
     * entities.
     */
    override fun loadFromCollectible(collectible: Collectible) {
        if (collectible !is Game) return
        collectionStatusEdit.value = collectible.collectionStatus
        indexEdit.setValue(collectible.index)
        quantityEdit.setValue(collectible.quantity)
        locationEdit.value = collectible.locationString
        ownerEdit.value = collectible.ownerString
        ratingEdit.value = collectible.myRating
        tagEdit.values = collectible.tagStrings
        notesEdit.value = collectible.notes
    }

    /**
     * Resets each of the eight widgets through its own clearValue.
     */
    override fun clearViews() {
        collectionStatusEdit.clearValue()
        indexEdit.clearValue()
        quantityEdit.clearValue()
        locationEdit.clearValue()
        ownerEdit.clearValue()
        ratingEdit.clearValue()
        tagEdit.clearValue()
        notesEdit.clearValue()
    }

    /**
     * Anything other than a Game is left untouched. Index, quantity and status are assigned
     * directly; location, owner, rating, tags and notes go through the Game's setters using the
     * widget values.
     */
    override fun saveToCollectible(collectible: Collectible) {
        if (collectible !is Game) return
        collectible.collectionStatus = collectionStatusEdit.value
        collectible.index = indexEdit.intValue
        collectible.quantity = quantityEdit.intValue
        collectible.setLocation(locationEdit.value)
        collectible.setOwner(ownerEdit.value)
        collectible.setMyRating(ratingEdit.value)
        collectible.setTags(tagEdit.values)
        collectible.setNote(notesEdit.value)
    }

    /**
     * Prefill data of another type is ignored. Each null field leaves its widget as it was, and
     * collection status and index are never prefilled. Quantity and rating are converted with
     * toInt before being set.
     */
    override fun applyPrefill(inPrefillData: PrefillData) {
        val prefillDataGames = inPrefillData as? PreFillDataGames ?: return
        prefillDataGames.quantity?.let { quantityEdit.setValue(it.toInt()) }
        prefillDataGames.location?.let { locationEdit.value = it }
        prefillDataGames.owner?.let { ownerEdit.value = it }
        prefillDataGames.myRating?.let { ratingEdit.value = it.toInt() }
        prefillDataGames.tags?.let { tagEdit.values = it }
        prefillDataGames.notes?.let { notesEdit.value = it }
    }

    /**
     * This tab has no condition that blocks saving.
     */
    override fun getCantSaveMessages(): List<String> {
        return emptyList()
    }

    /**
     * A manual add starts with quantity 1 and the next free index, e.g. a highest stored index of
     * 41 gives 42.
     */
    override fun configureForAddManually() {
        quantityEdit.setValue(1)
        indexEdit.setValue(database.highestIndexNumberInDatabase + 1)
    }

    /**
     * Asks each widget to validate itself; nothing is returned here.
     */
    override fun validateInputs() {
        collectionStatusEdit.validateValue()
        indexEdit.validateValue()
        quantityEdit.validateValue()
        locationEdit.validateValue()
        ownerEdit.validateValue()
        ratingEdit.validateValue()
        tagEdit.validateValue()
        notesEdit.validateValue()
    }

    /**
     * Each property is stored in the SavedStateHandle under a key equal to its own name, so values
     * survive process recreation. Getters return a default when the key is absent. The initial*
     * properties hold the change-detection baseline, and the unprefixed ones hold the in-progress
     * edits.
     */
    class MyViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {

        var initialCollectionStatus: CollectionStatus
            get() = savedStateHandle["initialCollectionStatus"] ?: CollectionStatus.IN_COLLECTION
            set(value) {
                savedStateHandle["initialCollectionStatus"] = value
            }

        var initialIndex: Int
            get() = savedStateHandle["initialIndex"] ?: 0
            set(value) {
                savedStateHandle["initialIndex"] = value
            }

        var initialQuantity: Int
            get() = savedStateHandle["initialQuantity"] ?: 0
            set(value) {
                savedStateHandle["initialQuantity"] = value
            }

        /**
         * Nullable with no default, so an unset location reads as null.
         */
        var initialLocation: String?
            get() = savedStateHandle["initialLocation"]
            set(value) {
                savedStateHandle["initialLocation"] = value
            }

        var initialOwner: String?
            get() = savedStateHandle["initialOwner"]
            set(value) {
                savedStateHandle["initialOwner"] = value
            }

        var initialRating: Int
            get() = savedStateHandle["initialRating"] ?: 0
            set(value) {
                savedStateHandle["initialRating"] = value
            }

        /**
         * Falls back to an empty list rather than null when nothing has been stored.
         */
        var initialTags: List<String>
            get() = savedStateHandle["initialTags"] ?: emptyList()
            set(value) {
                savedStateHandle["initialTags"] = value
            }

        var initialNotes: String?
            get() = savedStateHandle["initialNotes"]
            set(value) {
                savedStateHandle["initialNotes"] = value
            }

        /**
         * The current-edit values start here; they mirror the baseline keys above, with the same
         * defaults.
         */
        var collectionStatus: CollectionStatus
            get() = savedStateHandle["collectionStatus"] ?: CollectionStatus.IN_COLLECTION
            set(value) {
                savedStateHandle["collectionStatus"] = value
            }

        var index: Int
            get() = savedStateHandle["index"] ?: 0
            set(value) {
                savedStateHandle["index"] = value
            }

        var quantity: Int
            get() = savedStateHandle["quantity"] ?: 0
            set(value) {
                savedStateHandle["quantity"] = value
            }

        var location: String?
            get() = savedStateHandle["location"]
            set(value) {
                savedStateHandle["location"] = value
            }

        var owner: String?
            get() = savedStateHandle["owner"]
            set(value) {
                savedStateHandle["owner"] = value
            }

        var rating: Int
            get() = savedStateHandle["rating"] ?: 0
            set(value) {
                savedStateHandle["rating"] = value
            }

        var tags: List<String>
            get() = savedStateHandle["tags"] ?: emptyList()
            set(value) {
                savedStateHandle["tags"] = value
            }

        var notes: String?
            get() = savedStateHandle["notes"]
            set(value) {
                savedStateHandle["notes"] = value
            }
    }
}
