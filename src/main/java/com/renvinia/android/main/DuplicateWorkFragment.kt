/*
 * Copies collectibles off the main thread and reports back when done. duplicateCollectibles
 * launches in the fragment's lifecycle scope and loads each id from getDatabase on the IO
 * dispatcher. Each collectible found goes to the subclass's duplicateCollectible, and ids with no
 * row are skipped. When the loop returns, the listener is called on the main thread.
 */
package com.renvinia.android.main

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.renvinia.android.CLZApplication
import com.renvinia.android.database.Database
import com.renvinia.android.entity.Collectible
import com.renvinia.android.util.FilePathHelper
import gnu.trove.list.TIntList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Headless fragment that copies the given collectibles in the background, each into a new row.
 */
abstract class DuplicateWorkFragment(private val listener: Listener?) : Fragment() {

    interface Listener {
        fun duplicateWorkFragmentDidEnd(fragment: DuplicateWorkFragment)
    }

    val filePathHelper: FilePathHelper = CLZApplication.instance.filePathHelper

    /**
     * Called on the IO dispatcher, as is duplicateCollectible, so both may block.
     */
    abstract fun getDatabase(): Database

    abstract fun duplicateCollectible(collectible: Collectible)

    fun duplicateCollectibles(collectibleIds: TIntList) {
        // The lifecycle scope is cancelled when the fragment is destroyed. If that happens before
        // the loop ends, withContext throws on return and the listener is not called.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                for (id in collectibleIds.toArray()) {
                    getDatabase().getCollectible(id)?.let { duplicateCollectible(it) }
                }
            }
            listener?.duplicateWorkFragmentDidEnd(this@DuplicateWorkFragment)
        }
    }
}
