/*
 * Games edit screen that picks its tab set by item kind (game, hardware or toys-to-life), whether
 * editing an existing Game or adding by index. Each tab set is a fixed list of EditTabInfo. The
 * fragment classes and the titles are both read from the same list, so tab positions and titles
 * stay aligned. Preferences are loaded before the base activity starts, and they feed the prefill
 * data.
 */
package com.renvinia.android.edit

import android.os.Bundle

import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.add.PreFillDataGames
import com.renvinia.android.add.PrefillData
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.Game
import com.renvinia.android.enums.GameItemType

class EditActivityGames : EditActivity()
{
    private lateinit var prefs: GamePrefs

    override fun onCreate(savedInstanceState: Bundle?)
    {
        // Assigned before super.onCreate so that any override reached from it, such as
        // getPrefillData, finds prefs set. Reading a lateinit property before assignment throws.
        prefs = CLZApplicationGames.instance.prefs
        super.onCreate(savedInstanceState)
    }

    /**
     * Uses a hard cast, so a non-Game collectible throws ClassCastException here. The other
     * methods use a safe cast instead.
     */
    override fun getNameForCollectible(collectible: Collectible): String = when ((collectible as Game).gameItemType)
    {
        GameItemType.GAME -> GameItemType.GAME.displayName
        GameItemType.HARDWARE -> GameItemType.HARDWARE.displayName
        GameItemType.TOYS_TO_LIFE -> GameItemType.TOYS_TO_LIFE.displayName
    }


    override fun getEditTabsForCollectible(collectible: Collectible): List<Class<out EditBaseFragment>>
    {
        // A non-Game collectible yields no tabs rather than failing.
        val typedCollectible = collectible as? Game ?: return listOf()

        val editTabInfos = when (typedCollectible.gameItemType)
        {
            GameItemType.GAME -> EDIT_TABS_GAME
            GameItemType.HARDWARE -> EDIT_TABS_HARDWARE
            GameItemType.TOYS_TO_LIFE -> EDIT_TABS_TTL
        }

        return editTabInfos.map { it.fragmentClass }
    }


    override fun getEditTabsForAddIndex(addIndex: Int): List<Class<out EditBaseFragment>>
    {
        // Only 0 and 1 are matched explicitly, so any other index, including negatives, falls
        // through to the toys-to-life tabs.
        val editTabInfos = when (addIndex)
        {
            0 -> EDIT_TABS_GAME
            1 -> EDIT_TABS_HARDWARE
            else -> EDIT_TABS_TTL
        }

        return editTabInfos.map { it.fragmentClass }
    }


    /**
     * Passes the games preferences with a fixed second argument of 1.
     */
    override fun getPrefillData(): PrefillData = PreFillDataGames.getPrefillDataFrom(prefs, 1)


    override fun performAsyncPostProcessing(callback: (Boolean) -> Unit)
    {
        // Reports success at once and synchronously, because there is no extra work to wait for.
        callback(true)
    }


    override fun getEditTabTitle(tabIndex: Int, collectible: Collectible): String
    {
        val typedCollectible = collectible as? Game ?: return ""

        val editTabInfos = when (typedCollectible.gameItemType)
        {
            GameItemType.GAME -> EDIT_TABS_GAME
            GameItemType.HARDWARE -> EDIT_TABS_HARDWARE
            GameItemType.TOYS_TO_LIFE -> EDIT_TABS_TTL
        }

        // tabIndex must be within the chosen list (0..4 for every set here), or the list lookup
        // throws. For example, a hardware item with tabIndex 2 yields "Personal".
        return editTabInfos[tabIndex].tabTitle
    }


    /**
     * Uses the same index mapping as getEditTabsForAddIndex, so the titles match the fragments
     * returned there.
     */
    override fun getAddTabTitle(tabIndex: Int, addIndex: Int): String
    {
        return when (addIndex)
        {
            0 -> EDIT_TABS_GAME[tabIndex].tabTitle
            1 -> EDIT_TABS_HARDWARE[tabIndex].tabTitle
            else -> EDIT_TABS_TTL[tabIndex].tabTitle
        }
    }


    override fun initializeTabs() {}


    companion object
    {
        // Value and Links tabs are shared between the game and hardware sets, while Main, Personal
        // and Covers have separate fragments per kind.
        private val EDIT_TAB_MAIN_GAME = EditTabInfo(EditMainFragmentGame::class.java, "Main")
        private val EDIT_TAB_MAIN_HARDWARE = EditTabInfo(EditMainFragmentHardware::class.java, "Main")
        private val EDIT_TAB_VALUE = EditTabInfo(EditValueFragment::class.java, "Value")
        private val EDIT_TAB_PERSONAL_GAME = EditTabInfo(EditPersonalFragmentGame::class.java, "Personal")
        private val EDIT_TAB_PERSONAL_HARDWARE = EditTabInfo(EditPersonalFragmentHardware::class.java, "Personal")
        private val EDIT_TAB_LINKS = EditTabInfo(EditLinksFragment::class.java, "Links")
        private val EDIT_TAB_COVERS_GAME = EditTabInfo(EditGameCoversFragment::class.java, "Covers")
        private val EDIT_TAB_COVERS_HARDWARE = EditTabInfo(EditHardwareCoversFragment::class.java, "Covers")

        // List order is the tab order, and it is the order that tabIndex refers to.
        private val EDIT_TABS_GAME: List<EditTabInfo> = listOf(EDIT_TAB_MAIN_GAME, EDIT_TAB_VALUE, EDIT_TAB_PERSONAL_GAME, EDIT_TAB_LINKS, EDIT_TAB_COVERS_GAME)
        private val EDIT_TABS_HARDWARE: List<EditTabInfo> = listOf(EDIT_TAB_MAIN_HARDWARE, EDIT_TAB_VALUE, EDIT_TAB_PERSONAL_HARDWARE, EDIT_TAB_LINKS, EDIT_TAB_COVERS_HARDWARE)


        private val TTL_MAIN = EditTabInfo(EditTtlMainFragment::class.java, "Main")
        private val TTL_VALUE = EditTabInfo(EditTtlValueFragment::class.java, "Value")
        private val TTL_PERSONAL = EditTabInfo(EditTtlPersonalFragment::class.java, "Personal")
        // Uses the same fragment class as EDIT_TAB_LINKS, but as a separate EditTabInfo instance.
        private val TTL_LINKS = EditTabInfo(EditLinksFragment::class.java, "Links")
        private val TTL_COVERS = EditTabInfo(EditTtlCoversFragment::class.java, "Covers")

        private val EDIT_TABS_TTL: List<EditTabInfo> = listOf(TTL_MAIN, TTL_VALUE, TTL_PERSONAL, TTL_LINKS, TTL_COVERS)

    }
}
