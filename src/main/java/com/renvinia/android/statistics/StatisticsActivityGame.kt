/*
 * Hosts the game statistics fragment inside activityContainer under a fixed tag, and makes the
 * toolbar's Up button behave as Back.
 */
package com.renvinia.android.statistics

import android.os.Bundle
import android.view.MenuItem
import com.renvinia.javamobile.android.games.R

class StatisticsActivityGame : StatisticsActivity() {
    private var statisticsFragment: StatisticsFragmentGame? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Looking up the tagged fragment first means a fragment the manager restored on recreation
        // is reused instead of a second one being added.
        statisticsFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_STATISTICS) as? StatisticsFragmentGame
        if (statisticsFragment == null) {
            statisticsFragment = StatisticsFragmentGame()
            supportFragmentManager.beginTransaction().add(R.id.activityContainer, statisticsFragment!!, FRAGMENT_TAG_STATISTICS).commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The Up arrow triggers the normal back behaviour and consumes the event.
            android.R.id.home -> {
                onBackPressed()

                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    companion object {
        const val FRAGMENT_TAG_STATISTICS = "FRAGMENT_TAG_STATISTICS"
    }
}
