/*
 * Lists the collection filter choices, each with its display label.
 */
package com.renvinia.android.add

enum class PlatformCollectionStatus(val displayString: String) {
    ALL("All"),
    IN_COLLECTION("In Collection"),
    NOT_IN_COLLECTION("Not in Collection"),
}
