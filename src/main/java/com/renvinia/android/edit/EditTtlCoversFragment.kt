/*
 * Specializes the collectible covers editor with front and back cover labels and ignores its
 * front-cover change hooks.
 */
package com.renvinia.android.edit

class EditTtlCoversFragment : EditCollectibleCoversFragment() {
    override val frontCoverName: String
        get() = "Toy"

    override val backCoverName: String
        get() = "Box"

    override fun didClearFrontCover() {
        // no need
    }

    override fun didSetNewFrontCover() {
        // no need
    }
}
