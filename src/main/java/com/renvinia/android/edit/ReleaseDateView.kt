/*
 * Date field whose save copies its year, month and day into the game's release year, month and
 * day.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Game

class ReleaseDateView(context: Context, title: String) : EMEditDateView<Game>(context, title) {

    override fun saveToCollectible(collectible: Game) {
        collectible.releaseYear = year
        collectible.releaseDateMonth = month
        collectible.releaseDateDay = day
    }
}
