/*
 * Shows the subscription page by placing the fragment from newIapFragment into one FrameLayout
 * built in code.
 */
package com.renvinia.android.iap

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity

/** Subscription screen: hosts the app's [IapFragment]. */
abstract class IAPActivity : AppCompatActivity() {

    abstract val newIapFragment: IapFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Subscription"
        val contentFrame = FrameLayout(this)
        contentFrame.id = CONTENT_FRAME_ID
        setContentView(contentFrame)
        // Added only on first creation; after recreation the fragment manager restores the earlier
        // fragment into the same id, and adding it again would stack two.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(CONTENT_FRAME_ID, newIapFragment).commit()
        }
    }

    companion object {
        private val CONTENT_FRAME_ID = android.R.id.tabcontent
    }
}
