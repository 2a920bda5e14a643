/*
 * Lists the games from the shared view model, one dated row each, through GameDateViewHolder. Each
 * entry is expected to be a PartialResultGameNumber whose number counts seconds since the epoch,
 * and entries of any other type are left unbound.
 */
package com.renvinia.android.statistics

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.renvinia.CLZStringUtils
import com.renvinia.android.database.PartialResultGameNumber

import java.util.Date

abstract class GameListDateStatisticsActivity : GameListStatisticsActivity() {

    private val adapter : RecyclerView.Adapter<GameDateViewHolder> = object : RecyclerView.Adapter<GameDateViewHolder>() {

        override fun getItemCount(): Int {
            // The list has no rows until onCreate has loaded partialResults.
            return viewModel.partialResults?.size ?: 0
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): GameDateViewHolder {
            return GameDateViewHolder.getNewViewHolder(this@GameListDateStatisticsActivity, viewGroup)
        }

        override fun onBindViewHolder(holder: GameDateViewHolder, position: Int) {
            val game = viewModel.partialResults?.get(position)

            val numberGame = (game as? PartialResultGameNumber) ?: return   // return if we don't have cast correctly - something unexpected happened

            val lastWornNumber = numberGame.number
            // Date takes milliseconds, so the seconds are multiplied by 1000L; the Long keeps the
            // product from overflowing Int, e.g. 1,700,000,000 s becomes 1,700,000,000,000 ms.
            val date = CLZStringUtils.localizedDate(Date(lastWornNumber * 1000L), true)
            // position + 1 makes the rank start at 1.
            holder.bind(position + 1, numberGame.displayCoverPath, numberGame.title, numberGame.platform, date)
        }
    }

    override fun getAdapter(): RecyclerView.Adapter<*> = adapter
}
