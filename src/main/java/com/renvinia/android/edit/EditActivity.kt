package com.renvinia.android.edit

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.tabs.TabLayout
import com.renvinia.android.CLZApplication
import com.renvinia.android.add.PrefillData
import com.renvinia.android.entity.Collectible
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.showSafely

/**
 * Edits one item in tabs, or adds one manually. The subclass names the tabs; Save writes every tab
 * into the item, stores it and returns the id of an added item (see [Contract]).
 */
abstract class EditActivity : AppCompatActivity() {

    enum class EditMode {
        EDIT,
        ADD_MANUALLY,
        SINGLE_ADD
    }

    class EditActivityInput(
        val activityClass: Class<out EditActivity>,
        val collectibleId: Int,
        val collectibleIds: Array<Int>,
        val editMode: EditMode,
        val addOptionIndex: Int,
        val prefillValues: EditPrefillValues?
    )

    class Result(val lastAddedCollectibleId: Int)

    class Contract : ActivityResultContract<EditActivityInput, Result>() {
        override fun createIntent(context: Context, input: EditActivityInput): Intent = Intent(context, input.activityClass)
            .putExtra(INTENT_EXTRA_EDIT_MODE, input.editMode)
            .putExtra(INTENT_EXTRA_COLLECTIBLE_ID, input.collectibleId)
            .putExtra(INTENT_EXTRA_ADD_OPTION_INDEX, input.addOptionIndex)
            .putExtra(INTENT_EXTRA_PREFILL, input.prefillValues)

        /**
         * The id is 0 when nothing was added.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Result =
            Result(if (resultCode == RESULT_OK) intent?.getIntExtra(RESULT_EXTRA_LAST_ADDED_ID, 0) ?: 0 else 0)
    }

    companion object {
        private const val INTENT_EXTRA_EDIT_MODE = "INTENT_EXTRA_EDIT_MODE"
        private const val INTENT_EXTRA_COLLECTIBLE_ID = "INTENT_EXTRA_COLLECTIBLE_ID"
        private const val INTENT_EXTRA_ADD_OPTION_INDEX = "INTENT_EXTRA_ADD_OPTION_INDEX"
        private const val INTENT_EXTRA_PREFILL = "INTENT_EXTRA_PREFILL"
        private const val RESULT_EXTRA_LAST_ADDED_ID = "ACTIVITY_RESULT_LASTADDEDID"
        private const val STATE_SELECTED_TAB = "STATE_SELECTED_TAB"
        private const val FRAGMENT_TAG_TAB = "FRAGMENT_TAG_TAB_"
        private const val MENU_ID_SAVE = 1
    }

    lateinit var editMode: EditMode
        private set

    /**
     * The item edited; not set when adding.
     */
    lateinit var collectible: Collectible
        private set

    var prefillValues: EditPrefillValues? = null
        private set

    private val tabFragments = mutableListOf<EditBaseFragment>()

    abstract fun getNameForCollectible(collectible: Collectible): String

    abstract fun getEditTabsForCollectible(collectible: Collectible): List<Class<out EditBaseFragment>>

    abstract fun getEditTabsForAddIndex(addIndex: Int): List<Class<out EditBaseFragment>>

    abstract fun getPrefillData(): PrefillData

    /**
     * Runs after the item is stored; the screen closes when the callback is called.
     */
    abstract fun performAsyncPostProcessing(callback: (Boolean) -> Unit)

    abstract fun getEditTabTitle(tabIndex: Int, collectible: Collectible): String

    abstract fun getAddTabTitle(tabIndex: Int, addIndex: Int): String

    abstract fun initializeTabs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        editMode = intent.getSerializableExtra(INTENT_EXTRA_EDIT_MODE) as EditMode
        prefillValues = intent.getSerializableExtra(INTENT_EXTRA_PREFILL) as EditPrefillValues?
        val addIndex = intent.getIntExtra(INTENT_EXTRA_ADD_OPTION_INDEX, 0)
        if (editMode == EditMode.EDIT) {
            collectible = CLZApplication.instance.database.getCollectible(intent.getIntExtra(INTENT_EXTRA_COLLECTIBLE_ID, 0))
        }
        initializeTabs()
        val tabClasses = if (editMode == EditMode.EDIT) getEditTabsForCollectible(collectible) else getEditTabsForAddIndex(addIndex)

        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        val toolbar = Toolbar(this)
        root.addView(toolbar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        val tabLayout = TabLayout(this)
        tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        root.addView(tabLayout, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        val contentFrame = FrameLayout(this)
        contentFrame.id = android.R.id.tabcontent
        root.addView(contentFrame, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = if (editMode == EditMode.EDIT) "Edit " + getNameForCollectible(collectible) else "Add Manually"

        // All tabs are added at once and shown one at a time, so each is filled and can be saved.
        val transaction = supportFragmentManager.beginTransaction()
        tabClasses.forEachIndexed { index, tabClass ->
            val fragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_TAB + index) as EditBaseFragment?
                ?: tabClass.newInstance().also { transaction.add(android.R.id.tabcontent, it, FRAGMENT_TAG_TAB + index) }
            tabFragments.add(fragment)
            tabLayout.addTab(tabLayout.newTab().setText(if (editMode == EditMode.EDIT) getEditTabTitle(index, collectible) else getAddTabTitle(index, addIndex)), false)
        }
        transaction.commitNow()

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                showTab(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        tabLayout.getTabAt(savedInstanceState?.getInt(STATE_SELECTED_TAB) ?: 0)?.select()
    }

    private fun showTab(position: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        tabFragments.forEachIndexed { index, fragment ->
            if (index == position) transaction.show(fragment) else transaction.hide(fragment)
        }
        transaction.commit()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_SELECTED_TAB, tabFragments.indexOfFirst { !it.isHidden }.coerceAtLeast(0))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, MENU_ID_SAVE, Menu.NONE, "Save").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            MENU_ID_SAVE -> save()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun save() {
        tabFragments.forEach { it.validateInputs() }
        val messages = tabFragments.flatMap { it.getCantSaveMessages() }
        if (messages.isNotEmpty()) {
            ThreeButtonDialogFragment.newInstance("Can't Save", messages.joinToString("\n")).showSafely(supportFragmentManager)
            return
        }
        val database = CLZApplication.instance.database
        val item = if (editMode == EditMode.EDIT) collectible else database.insertNewCollectible()
        tabFragments.forEach { it.saveToCollectible(item) }
        item.isDirty = true
        database.saveCollectibleChanges(item, true, true)
        performAsyncPostProcessing {
            setResult(RESULT_OK, Intent().putExtra(RESULT_EXTRA_LAST_ADDED_ID, if (editMode == EditMode.EDIT) 0 else item.id))
            finish()
        }
    }

    /**
     * Asks before dropping changed fields.
     */
    override fun onBackPressed() {
        if (tabFragments.all { it.getModifiedFieldNames().isEmpty() }) {
            super.onBackPressed()
            return
        }
        ThreeButtonDialogFragment.newInstance("Discard Changes", "Discard the changes you made?", "Discard", null, "Cancel", object : ThreeButtonDialogFragment.OnButtonClickListener {
            override fun onPositiveButtonClicked(dialogFragment: ThreeButtonDialogFragment) {
                finish()
            }

            override fun onNegativeButtonClicked(dialogFragment: ThreeButtonDialogFragment) {}

            override fun onNeutralButtonClicked(dialogFragment: ThreeButtonDialogFragment) {}
        }).showSafely(supportFragmentManager)
    }
}
