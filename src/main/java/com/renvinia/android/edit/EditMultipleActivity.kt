package com.renvinia.android.edit

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.renvinia.android.CLZApplication
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.showSafely
import gnu.trove.list.TIntList
import gnu.trove.list.array.TIntArrayList

/**
 * Edits fields of several items at once: the fields are picked first, then entered, and saving
 * writes them to every selected item. Started with "INTENT_EXTRA_COLLECTIBLE_IDS" (IntArray);
 * returns RESULT_OK after saving.
 */
abstract class EditMultipleActivity : AppCompatActivity() {

    companion object {
        private const val INTENT_EXTRA_COLLECTIBLE_IDS = "INTENT_EXTRA_COLLECTIBLE_IDS"
        private val CONTENT_FRAME_ID = android.R.id.tabcontent
        private val MENU_ID_DONE = View.generateViewId()
    }

    private lateinit var collectibleIds: TIntList

    abstract fun getNewPickEditFieldFragment(colleticbleIDs: TIntList): PickEditFieldFragment

    abstract fun getNewEditMultipleFragment(): EditMultipleFragment<*>

    abstract fun getCollectibleSummaryString(collectibleIds: TIntList): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        collectibleIds = TIntArrayList(intent.getIntArrayExtra(INTENT_EXTRA_COLLECTIBLE_IDS))

        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        val toolbar = Toolbar(this)
        root.addView(toolbar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        val contentFrame = FrameLayout(this)
        contentFrame.id = CONTENT_FRAME_ID
        root.addView(contentFrame, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Edit Multiple"
        supportActionBar?.subtitle = getCollectibleSummaryString(collectibleIds)

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(CONTENT_FRAME_ID, getNewPickEditFieldFragment(collectibleIds)).commit()
        }
        supportFragmentManager.addOnBackStackChangedListener { invalidateOptionsMenu() }
    }

    private val currentFragment
        get() = supportFragmentManager.findFragmentById(CONTENT_FRAME_ID)

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, MENU_ID_DONE, Menu.NONE, if (currentFragment is EditMultipleFragment<*>) "Save" else "Next")
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            MENU_ID_DONE -> when (val fragment = currentFragment) {
                is EditMultipleFragment<*> -> save(fragment)
                is PickEditFieldFragment -> showEditFields(fragment.selectedOptions)
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun showEditFields(options: List<EditMultipleOption>) {
        if (options.isEmpty()) {
            Toast.makeText(this, "Select at least one field", Toast.LENGTH_SHORT).show()
            return
        }
        val fragment = getNewEditMultipleFragment()
        fragment.collectibleIds = collectibleIds
        fragment.editOptions = options
        supportFragmentManager.beginTransaction().replace(CONTENT_FRAME_ID, fragment).addToBackStack(null).commit()
    }

    private fun save(fragment: EditMultipleFragment<*>) {
        fragment.validateFields()
        val invalidFields = fragment.invalidFields()
        if (invalidFields.isNotEmpty()) {
            ThreeButtonDialogFragment.newInstance("Invalid Fields", "Please correct: " + invalidFields.joinToString(", ")).showSafely(supportFragmentManager)
            return
        }
        fragment.saveToCollectibles(CLZApplication.instance.database)
        setResult(RESULT_OK)
        finish()
    }

    override fun onBackPressed() {
        val fragment = currentFragment
        if (fragment is EditMultipleFragment<*> && fragment.hasUnsavedChanges()) {
            ThreeButtonDialogFragment.newInstance("Discard Changes", "Discard the values you entered?", "Discard", null, "Cancel", object : ThreeButtonDialogFragment.OnButtonClickListener {
                override fun onPositiveButtonClicked(dialogFragment: ThreeButtonDialogFragment) {
                    supportFragmentManager.popBackStack()
                }

                override fun onNegativeButtonClicked(dialogFragment: ThreeButtonDialogFragment) {}

                override fun onNeutralButtonClicked(dialogFragment: ThreeButtonDialogFragment) {}
            }).showSafely(supportFragmentManager)
            return
        }
        super.onBackPressed()
    }
}
