/*
 * Builds a CoreSearchResultGames from a TtlToy, turning its id into a string and joining all
 * barcodes with a comma and a space.
 */
@file:JvmName("AddAutoActivityGamesKt")

package com.renvinia.android.add

import com.renvinia.android.CoreSearchResultGames

fun searchResultForToy(toy: TtlToy): CoreSearchResultGames {
    val result = CoreSearchResultGames()
    result.id = toy.id.toString()
    result.title = toy.title
    result.coverMedium2x = toy.coverMedium2x
    result.upc = toy.barcodes.joinToString(", ")

    return result
}
