/*
 * Declares an empty class with no members, supertype or behaviour.
 */
package com.renvinia.android.edit

class EditTtlLinksFragment
