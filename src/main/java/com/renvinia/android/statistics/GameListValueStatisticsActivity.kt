/*
 * Lists the games from the shared view model, one value row each, through GameValueViewHolder. A
 * row carries the cover, title, platform, completeness, box and manual flags, the value in cents,
 * and the currency from prefs.
 */
package com.renvinia.android.statistics

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

abstract class GameListValueStatisticsActivity : GameListStatisticsActivity() {

    private val adapter: RecyclerView.Adapter<GameValueViewHolder> = object : RecyclerView.Adapter<GameValueViewHolder>() {

        override fun getItemCount(): Int {
            return viewModel.partialResults?.size ?: 0
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): GameValueViewHolder {
            return GameValueViewHolder.getNewViewHolder(this@GameListValueStatisticsActivity, viewGroup)
        }

        override fun onBindViewHolder(holder: GameValueViewHolder, position: Int) {
            // Binds nothing while no list is loaded.
            val game = viewModel.partialResults?.get(position) ?: return // return if no game

            val coverFilePath = game.displayCoverPath
            val titleString = game.title
            val platformString = game.platform
            val gameCompleteness = game.completeness
            val hasBox = game.hasBox()
            val hasManual = game.hasManual()
            val valueCents = game.valueCents
            // The currency is read from prefs on every bind, so rows bound after a currency change
            // show the new currency.
            val clzCurrency = prefs.currentClzCurrency

            // position + 1 makes the rank start at 1.
            holder.bind(position + 1, coverFilePath, titleString, platformString, gameCompleteness, hasBox, hasManual, valueCents, clzCurrency)
        }
    }

    override fun getAdapter(): RecyclerView.Adapter<*> = adapter
}
