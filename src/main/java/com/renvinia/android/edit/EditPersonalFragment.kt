/*
 * Edits a game's personal fields: index, collection status, rating, owner, quantity, location,
 * notes and tags, each through its own edit view built in onCreateView. Values move between these
 * views and a Game in loadFromCollectible and saveToCollectible. They also move between the views
 * and an activity-scoped view model in saveCurrentValuesToViewModel and loadValuesFromViewModel.
 * recordInitialValues snapshots the views into the view model's initial fields, which
 * getModifiedFieldNames later compares against the live views. Every method that touches a view
 * needs onCreateView to have run first, since reading an unassigned lateinit field throws.
 */
package com.renvinia.android.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.add.PreFillDataGames
import com.renvinia.android.add.PrefillData
import com.renvinia.android.database.GameDatabase
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.Game
import com.renvinia.android.entity.Location
import com.renvinia.android.entity.Owner
import com.renvinia.android.entity.Tag
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.util.notEqualsIgnoreNull

abstract class EditPersonalFragment : EditBaseFragmentMaterial() {
    private lateinit var viewModel: MyViewModel

    /**
     * Read once when the fragment is constructed; only configureForAddManually uses it.
     */
    private val database: GameDatabase = CLZApplicationGames.instance.database
    override fun getTabTitle(): String = "Personal"

    lateinit var indexEdit: EditNumberField
    lateinit var collectionStatusEdit: EditCollectionStatusView
    lateinit var ratingEdit: EditRatingView
    lateinit var ownerEdit: EditLookUpItem
    lateinit var quantityEdit: EditNumberField
    lateinit var locationEdit: EditLookUpItem
    lateinit var notesEdit: EditMultipleLineTextField
    lateinit var tagEdit: EditMultipleLookUpItem

    /**
     * Each edited field has a current value and an initial value. The current ones carry view
     * state through saveCurrentValuesToViewModel and loadValuesFromViewModel, and the initial ones
     * are the baseline for change detection.
     */
    class MyViewModel : ViewModel() {
        var index = 0
        var initialIndex = 0
        var myRating = 0
        var initialMyRating = 0
        var owner: String? = null
        var initialOwner: String? = null
        var quantity = 0
        var initialQuantity = 0
        var location: String? = null
        var initialLocation: String? = null
        var notes: String? = null
        var initialNotes: String? = null
        var collectionStatus = CollectionStatus.IN_COLLECTION
        var initialCollectionStatus = CollectionStatus.IN_COLLECTION
        var tags = listOf<String>()
        var initialTags = listOf<String>()
    }

    override fun onCreate(inSavedInstanceState: Bundle?) {
        super.onCreate(inSavedInstanceState)

        // Scoped to the activity, so each fragment of that activity asking for MyViewModel gets
        // this same instance, and the values outlive this fragment's views.
        viewModel = ViewModelProvider(requireActivity())[MyViewModel::class.java]
    }

    /**
     * Mirrors loadValuesFromViewModel field for field; adding a field means updating both so
     * nothing is lost on a round trip.
     */
    override fun saveCurrentValuesToViewModel() {
        viewModel.index = indexEdit.intValue
        viewModel.collectionStatus = collectionStatusEdit.value
        viewModel.myRating = ratingEdit.value
        viewModel.owner = ownerEdit.value
        viewModel.quantity = quantityEdit.intValue
        viewModel.location = locationEdit.value
        viewModel.notes = notesEdit.value
        viewModel.tags = tagEdit.values
    }

    override fun loadValuesFromViewModel() {
        indexEdit.setValue(viewModel.index)
        collectionStatusEdit.value = viewModel.collectionStatus
        ratingEdit.value = viewModel.myRating
        ownerEdit.value = viewModel.owner
        quantityEdit.setValue(viewModel.quantity)
        locationEdit.value = viewModel.location
        notesEdit.value = viewModel.notes
        tagEdit.values = viewModel.tags
    }

    /**
     * Only PreFillDataGames is applied, and any other PrefillData is ignored. A null prefill field
     * leaves its view as it was. Index, quantity and collection status are never prefilled here.
     */
    override fun applyPrefill(inPrefillData: PrefillData) {
        (inPrefillData as? PreFillDataGames)?.let {
            it.myRating?.let { ratingEdit.setValue(it.toInt()) }
            it.owner?.let { ownerEdit.setValue(it) }
            it.location?.let { locationEdit.setValue(it) }
            it.notes?.let { notesEdit.setValue(it) }
            it.tags?.let { tagEdit.setValues(it) }
        }
    }

    /**
     * Must run after the views hold their starting values, or every later edit compared against
     * this snapshot is misjudged.
     */
    override fun recordInitialValues() {
        viewModel.initialIndex = indexEdit.intValue
        viewModel.initialCollectionStatus = collectionStatusEdit.value
        viewModel.initialMyRating = ratingEdit.value
        viewModel.initialOwner = ownerEdit.value
        viewModel.initialQuantity = quantityEdit.intValue
        viewModel.initialLocation = locationEdit.value
        viewModel.initialNotes = notesEdit.value
        viewModel.initialTags = tagEdit.values
    }

    /**
     * Returns the display names of fields whose view value differs from the recorded initial
     * value. Owner, location and notes go through notEqualsIgnoreNull, while the rest use plain
     * inequality. Tags compare as ordered lists, so initial ["a","b"] against current ["b","a"]
     * reports Tags as modified.
     */
    override fun getModifiedFieldNames(): List<String>
        {
            return mutableListOf<String>().apply {
                addIf("Index") { viewModel.initialIndex != indexEdit.intValue }
                addIf("Collection Status") { viewModel.initialCollectionStatus != collectionStatusEdit.value }
                addIf("My Rating") { viewModel.initialMyRating != ratingEdit.value }
                addIf("Owner") { notEqualsIgnoreNull(viewModel.initialOwner, ownerEdit.value) }
                addIf("Quantity") { viewModel.initialQuantity != quantityEdit.intValue }
                addIf("Location") { notEqualsIgnoreNull(viewModel.initialLocation, locationEdit.value) }
                addIf("Notes") { notEqualsIgnoreNull(viewModel.initialNotes, notesEdit.value) }
                addIf("Tags") { viewModel.initialTags != tagEdit.values }
            }
        }

    /**
     * All eight fields are assigned before delegating to the base class, so they are initialized
     * by the time it returns. New view objects are made on each call.
     */
    override fun onCreateView(inLayoutInflater: LayoutInflater, inViewGroup: ViewGroup?, inSavedInstanceState: Bundle?): View? {
        val context = inLayoutInflater.context
        indexEdit = EditNumberField(context, "Index")
        collectionStatusEdit = EditCollectionStatusView(context, "Collection Status")
        ratingEdit = EditRatingView(context, "Rating")
        ownerEdit = EditLookUpItem(context, "Owner", LookUpItemListenerImpl(Owner::class.java))
        quantityEdit = EditNumberField(context, "Quantity")
        locationEdit = EditLookUpItem(context, "Location", LookUpItemListenerImpl(Location::class.java))
        notesEdit = EditMultipleLineTextField(context, "Notes")
        tagEdit = EditMultipleLookUpItem(context, "Tags", false, MultipleLookUpItemFieldListenerImpl(Tag::class.java))

        return super.onCreateView(inLayoutInflater, inViewGroup, inSavedInstanceState)
    }

    override fun removeEditViewsFromParent() {
        indexEdit.removeFromParent()
        collectionStatusEdit.removeFromParent()
        ratingEdit.removeFromParent()
        ownerEdit.removeFromParent()
        quantityEdit.removeFromParent()
        locationEdit.removeFromParent()
        notesEdit.removeFromParent()
        tagEdit.removeFromParent()
    }

    /**
     * A non-Game collectible is ignored and the views keep their current values. Owner, location
     * and tags are read as strings.
     */
    override fun loadFromCollectible(inCollectible: Collectible) {
        if (inCollectible !is Game) return

        indexEdit.setValue(inCollectible.index)
        collectionStatusEdit.value = inCollectible.collectionStatus
        ratingEdit.value = inCollectible.myRating
        ownerEdit.value = inCollectible.ownerString
        quantityEdit.setValue(inCollectible.quantity)
        locationEdit.value = inCollectible.locationString
        notesEdit.value = inCollectible.notes
        tagEdit.values = inCollectible.tagStrings
    }

    override fun clearViews() {
        indexEdit.clearValue()
        collectionStatusEdit.clearValue()
        ratingEdit.clearValue()
        ownerEdit.clearValue()
        quantityEdit.clearValue()
        locationEdit.clearValue()
        notesEdit.clearValue()
        tagEdit.clearValue()
    }

    /**
     * Writes the view values back into the Game, again skipping any non-Game. Owner, location,
     * notes and tags go through setter methods that take the view's string values rather than
     * direct assignment.
     */
    override fun saveToCollectible(inCollectible: Collectible) {
        if (inCollectible !is Game) return

        inCollectible.index = indexEdit.intValue
        inCollectible.collectionStatus = collectionStatusEdit.value
        inCollectible.myRating = ratingEdit.value
        inCollectible.setOwner(ownerEdit.value)
        inCollectible.quantity = quantityEdit.intValue
        inCollectible.setLocation(locationEdit.value)
        inCollectible.setNote(notesEdit.value)
        inCollectible.setTags(tagEdit.values)
    }

    /**
     * Always returns an empty list, so nothing on this tab blocks saving.
     */
    override fun getCantSaveMessages(): List<String> {
        return mutableListOf<String>()
    }

    /**
     * Quantity defaults to 1, and the index becomes one above the database's highest, for example
     * 42 when the highest is 41.
     */
    override fun configureForAddManually() {
        quantityEdit.setValue(1)
        indexEdit.setValue(database.getHighestIndexNumberInDatabase() + 1)
    }

    /**
     * Calls validateValue on every view in turn and collects no result here.
     */
    override fun validateInputs() {
        indexEdit.validateValue()
        collectionStatusEdit.validateValue()
        ratingEdit.validateValue()
        ownerEdit.validateValue()
        quantityEdit.validateValue()
        locationEdit.validateValue()
        notesEdit.validateValue()
        tagEdit.validateValue()
    }
}
