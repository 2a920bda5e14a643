/*
 * Covers tab for hardware that renames the two cover slots to Device and Box, with no-op hooks.
 */
package com.renvinia.android.edit

class EditHardwareCoversFragment : EditCollectibleCoversFragment()
{
    override val frontCoverName: String = "Device"

    override val backCoverName: String = "Box"

    override fun didClearFrontCover() {}

    override fun didSetNewFrontCover() {}
}
