/*
 * Dialog for creating or renaming a game collection, extending the shared new/rename fragment with
 * a three-tab type picker. After the layout is inflated, it builds game, hardware and toys-to-life
 * tabs in that order. It hides the picker when renaming or when a caller has forced a type. On
 * save, a forced type takes priority, a new collection takes the type of the selected tab and a
 * renamed one keeps its type. The result is written through the SubCollection DAO.
 */
package com.renvinia.android.managecollections

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.database.GameDatabase
import com.renvinia.android.entity.SubCollection
import com.renvinia.android.entity.SubCollectionBase
import com.renvinia.android.enums.CollectionType
import com.renvinia.javamobile.android.games.R
import com.google.android.material.tabs.TabLayout

class NewOrRenameCollectionFragmentGame : NewOrRenameCollectionFragment() {

    private lateinit var gameDatabase: GameDatabase

    /**
     * Must be set before layoutInflated runs for the picker to be hidden. At save time, it
     * overrides whatever tab is selected.
     */
    var forceCollectionType: CollectionType? = null

    private val layoutResourceId = R.layout.fragment_add_collection_game

    private lateinit var tabLayout: TabLayout
    private lateinit var collectionTypeTextView: TextView

    private lateinit var gameTab: TabLayout.Tab
    private lateinit var hardwareTab: TabLayout.Tab
    private lateinit var ttlTab: TabLayout.Tab

    override fun onCreate(savedInstanceState: Bundle?) {
        gameDatabase = CLZApplicationGames.getInstance().database
        super.onCreate(savedInstanceState)
    }

    override fun layoutInflated(layout: View) {
        super.layoutInflated(layout)
        collectionTypeTextView = layout.findViewById(R.id.collectionTypeTextView)

        tabLayout = layout.findViewById(R.id.tabLayout)
        // Tab order matters: save maps positions 0, 1 and 2 to GAME, HARDWARE and TOYS_TO_LIFE, so
        // reordering these additions changes which type is stored.
        gameTab = tabLayout.newTab()
        gameTab.setCustomView(getCustomTabView(tabLayout, CollectionType.GAME))
        hardwareTab = tabLayout.newTab()
        hardwareTab.setCustomView(getCustomTabView(tabLayout, CollectionType.HARDWARE))
        ttlTab = tabLayout.newTab()
        ttlTab.setCustomView(getCustomTabView(tabLayout, CollectionType.TOYS_TO_LIFE))

        tabLayout.addTab(gameTab)
        tabLayout.addTab(hardwareTab)
        tabLayout.addTab(ttlTab)

        // The picker shows only for a brand-new collection with no forced type, because save never
        // changes the type of an existing collection.
        if (existingSubCollection != null || forceCollectionType != null) {
            tabLayout.visibility = View.GONE
            collectionTypeTextView.visibility = View.GONE
        } else {
            tabLayout.visibility = View.VISIBLE
            collectionTypeTextView.visibility = View.VISIBLE
        }
    }

    private fun getCustomTabView(parent: ViewGroup, collectionType: CollectionType): View {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.fragment_add_collection_game_tab, parent, false)
        val textView = v.findViewById<TextView>(R.id.textView)
        val imageView = v.findViewById<ImageView>(R.id.imageView)
        // Toys-to-life gets a fixed label. Every other type shows its defaultCollectionName.
        if (collectionType == CollectionType.TOYS_TO_LIFE) {
            textView.text = "Toys-to-life"
        } else {
            textView.text = collectionType.defaultCollectionName
        }
        imageView.setImageResource(collectionType.resourceId)
        return v
    }

    override fun getLayoutResourceId(): Int {
        return layoutResourceId
    }

    override fun save(subCollection: SubCollectionBase) {
        val sc = subCollection as? SubCollection ?: return
        // TabLayout reports -1 when no tab is selected. That value matches no branch below, so the
        // type is left as it was.
        val selectedTabIndex = tabLayout.selectedTabPosition
        // Copied into a local so the compiler can smart-cast it to non-null; a mutable var
        // property cannot be smart-cast.
        val forcedType = forceCollectionType
        if (forcedType != null) {
            sc.collectionType = forcedType
        } else if (existingSubCollection == null) {
            when (selectedTabIndex) {
                0 -> sc.collectionType = CollectionType.GAME
                1 -> sc.collectionType = CollectionType.HARDWARE
                2 -> sc.collectionType = CollectionType.TOYS_TO_LIFE
            }
        }
        // If no DAO comes back, save returns without writing, and the type change on sc stays only
        // in memory.
        val dao = gameDatabase.getDaoForClass(SubCollection::class.java) ?: return
        dao.update(sc)
    }

    override fun insertNewSubCollection(): SubCollectionBase {
        // Throws ClassCastException if the inserted object is not a SubCollectionBase.
        return gameDatabase.insertDBObject(SubCollection::class.java) as SubCollectionBase
    }

    override fun getSubCollections(): MutableList<SubCollectionBase> {
        return gameDatabase.subCollections
    }
}
