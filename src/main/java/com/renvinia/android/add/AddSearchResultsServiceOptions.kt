package com.renvinia.android.add

/** Options a tab hands to the add service along with the results to add. */
class AddSearchResultsServiceOptions : java.io.Serializable
