/*
 * Adapts the shared collection-management screen to the game database. The database is fetched in
 * onCreate before the base setup runs. The overrides then supply the game versions of the remove
 * and new/rename fragments, the list and the adapter, and they save edits through the
 * SubCollection DAO. The adapter inflates a game-specific cell and, after the base binding, adds
 * an icon for each collection's type.
 */
package com.renvinia.android.managecollections

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.database.GameDatabase
import com.renvinia.android.entity.SubCollection
import com.renvinia.android.entity.SubCollectionBase
import com.renvinia.android.enums.CollectionType
import com.renvinia.javamobile.android.games.R

class ManageCollectionsActivityGame : ManageCollectionsActivity() {

    private lateinit var gameDatabase: GameDatabase

    /**
     * gameDatabase is assigned before super.onCreate so that it is already set if the base setup
     * calls an override that reads it. Reading a lateinit field before it is assigned throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        gameDatabase = CLZApplicationGames.getInstance().database
        super.onCreate(savedInstanceState)
    }

    override fun getCollectibleNamePluralForCollection(collection: SubCollectionBase): String {
        // The unchecked cast throws ClassCastException for any collection that is not a
        // SubCollection. Any type value other than the three listed gets the word "items".
        return when ((collection as SubCollection).collectionType) {
            CollectionType.GAME -> "games"
            CollectionType.HARDWARE -> "hardware items"
            CollectionType.TOYS_TO_LIFE -> "toys"
            else -> "items"
        }
    }

    override fun getRemoveCollectionFragment(): RemoveCollectionFragment {
        return RemoveCollectionFragmentGame()
    }

    override fun getNewOrEditCollectionFragment(): NewOrRenameCollectionFragment {
        return NewOrRenameCollectionFragmentGame()
    }

    override fun getSubCollectionList(): MutableList<SubCollectionBase> {
        return gameDatabase.subCollections
    }

    override fun save(collection: SubCollectionBase) {
        // Collections that are not SubCollection instances are skipped without any write. The
        // others are updated in place rather than inserted.
        if (collection !is SubCollection) return
        val dao = gameDatabase.getDaoForClass(SubCollection::class.java)
        dao.update(collection)
    }

    override fun getNewCollectionsAdapter(): ManageCollectionsActivity.CollectionsAdapter {
        return GameCollectionsAdapter()
    }

    /**
     * The type icon view is looked up once, when the holder is created, so binding does not search
     * the view tree again.
     */
    private inner class GameCollectionViewHolder(itemView: View) : CollectionViewHolder(itemView) {
        val collectionTypeImageView: ImageView

        init {
            collectionTypeImageView = itemView.findViewById(R.id.collectionTypeImageView)
        }
    }

    private inner class GameCollectionsAdapter : CollectionsAdapter() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.collection_cell_game, parent, false)
            return GameCollectionViewHolder(v)
        }

        override fun onBindViewHolder(holder: CollectionViewHolder, position: Int) {
            // The base binding runs first for the shared fields. Both casts assume that
            // currentCollections holds only SubCollection entries and that onCreateViewHolder
            // always returns a GameCollectionViewHolder.
            super.onBindViewHolder(holder, position)
            val subCollection = currentCollections[position] as SubCollection
            val gameHolder = holder as GameCollectionViewHolder
            gameHolder.collectionTypeImageView.setImageResource(subCollection.getCollectionPickerIconResId())
        }
    }
}
