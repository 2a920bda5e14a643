/*
 * Builds the Check Value screen in code: a vertical stack of toolbar, tab bar and a content area
 * where the subclass's tab fragments share one container under a loading overlay. All tab
 * fragments are added once in onCreate and then only shown or hidden, so each keeps its state
 * while another tab is open. Tab changes go through the TabLayout listener, which saves the index
 * in the preferences and calls fragmentWillBecomeActive or fragmentWillBecomeInactive on the
 * fragments. showLoading and hideLoading need onCreate to have run, since the overlay is created
 * there.
 */
package com.renvinia.android.findvalue

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.tabs.TabLayout
import com.renvinia.android.CLZApplication
import com.renvinia.android.activity.newLoadingOverlay
import com.renvinia.android.util.getFindValueLastTabIndex
import com.renvinia.android.util.setFindValueLastTabIndex

/**
 * The Check Value screen: a toolbar, a tab bar with the subclass's tabs (the last one used is
 * opened again) and their content, with a loading overlay on top during look-ups.
 */
abstract class FindValueActivity : AppCompatActivity() {
    private lateinit var tabs: List<TabInfo>
    private lateinit var loadingView: View

    /**
     * True from a smallest screen width of 600 dp, whatever the orientation.
     */
    val inTabletLayout: Boolean
        get() = resources.configuration.smallestScreenWidthDp >= 600

    abstract fun getTabFragments(): List<TabInfo>

    override fun onCreate(savedInstanceState: Bundle?) {
        // The subclass makes new tab fragments on each creation, so none are restored.
        super.onCreate(null)

        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        val toolbar = Toolbar(this)
        root.addView(toolbar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        val tabLayout = TabLayout(this)
        root.addView(tabLayout, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        val content = FrameLayout(this)
        // Height 0 with weight 1 makes the content area take whatever height the toolbar and tab
        // bar leave.
        root.addView(content, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        val container = FrameLayout(this)
        container.id = CONTAINER_ID
        content.addView(container)
        loadingView = newLoadingOverlay()
        // Added after the container, so the overlay is drawn above the tab content.
        content.addView(loadingView)
        setContentView(root)

        setSupportActionBar(toolbar)
        supportActionBar?.title = "Check Value"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val prefs = CLZApplication.instance.prefs
        tabs = getTabFragments()
        // A stored index outside the tabs is clamped: with three tabs, a stored 5 opens tab 2 and
        // a stored -1 opens tab 0.
        val selectedIndex = prefs.getFindValueLastTabIndex().coerceIn(tabs.indices)
        val transaction = supportFragmentManager.beginTransaction()
        tabs.forEachIndexed { index, tab ->
            transaction.add(CONTAINER_ID, tab.fragment)
            if (index != selectedIndex) transaction.hide(tab.fragment)
            tabLayout.addTab(tabLayout.newTab().setText(tab.title), index == selectedIndex)
        }
        transaction.commit()
        // The listener is attached only below, so selecting the tab in addTab fires no callback;
        // the first active tab is told here instead.
        tabs[selectedIndex].fragment.fragmentWillBecomeActive()

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                prefs.setFindValueLastTabIndex(tab.position)
                supportFragmentManager.beginTransaction().show(tabs[tab.position].fragment).commit()
                tabs[tab.position].fragment.fragmentWillBecomeActive()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                supportFragmentManager.beginTransaction().hide(tabs[tab.position].fragment).commit()
                tabs[tab.position].fragment.fragmentWillBecomeInactive()
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun showLoading() {
        loadingView.visibility = View.VISIBLE
    }

    fun hideLoading() {
        loadingView.visibility = View.GONE
    }

    companion object {
        private val CONTAINER_ID = com.renvinia.R.id.findValueContainer
    }
}
