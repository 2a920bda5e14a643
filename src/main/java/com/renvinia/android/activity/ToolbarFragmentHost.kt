package com.renvinia.android.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

/**
 * Lays out a toolbar, set as the action bar with an up arrow, above a frame of id [frameId], and
 * adds the fragment that [newFragment] makes when the activity is created for the first time.
 */
fun AppCompatActivity.setToolbarAboveFragment(title: String, frameId: Int, savedInstanceState: Bundle?, toolbarId: Int = View.NO_ID, newFragment: () -> Fragment) {
    val root = LinearLayout(this)
    root.orientation = LinearLayout.VERTICAL
    val toolbar = Toolbar(this)
    toolbar.id = toolbarId
    root.addView(toolbar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    val contentFrame = FrameLayout(this)
    contentFrame.id = frameId
    root.addView(contentFrame, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
    setContentView(root)

    setSupportActionBar(toolbar)
    supportActionBar?.title = title
    supportActionBar?.setDisplayHomeAsUpEnabled(true)

    if (savedInstanceState == null) {
        supportFragmentManager.beginTransaction().add(frameId, newFragment()).commit()
    }
}

/**
 * A dimmed overlay with a progress spinner that takes the touches while it shows; it starts hidden.
 */
fun Context.newLoadingOverlay(): FrameLayout = FrameLayout(this).apply {
    setBackgroundColor(Color.argb(80, 0, 0, 0))
    isClickable = true
    visibility = View.GONE
    addView(ProgressBar(context), FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
}
