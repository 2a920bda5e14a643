/*
 * Date field whose save copies its year, month and day into the game's purchase date fields.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Game

class PurchaseDateView(context: Context, title: String) : EMEditDateView<Game>(context, title) {

    override fun saveToCollectible(collectible: Game) {
        collectible.purchaseDateYear = year
        collectible.purchaseDateMonth = month
        collectible.purchaseDateDay = day
    }
}
