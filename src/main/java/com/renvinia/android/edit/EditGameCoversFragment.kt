/*
 * Covers tab for games that keeps the base behaviour, with no-op front-cover hooks.
 */
package com.renvinia.android.edit

class EditGameCoversFragment : EditCollectibleCoversFragment()
{
    override fun didClearFrontCover() {}
    override fun didSetNewFrontCover() {}
}
