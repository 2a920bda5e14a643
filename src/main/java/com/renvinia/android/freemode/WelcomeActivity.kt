/*
 * Builds the welcome page entirely in code at onCreate. It is a centred vertical column of the
 * logo, a greeting with the app name, the subclass text and the free-limit line, then two
 * full-width buttons, all inside a ScrollView. Both buttons finish this screen; the second one
 * first starts the subscription activity class named by the app constants.
 */
package com.renvinia.android.freemode

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.CLZApplication

/**
 * Intro screen shown to a new user in free mode: what the app does, how many items can be added
 * for free, and the way to the subscription screen.
 */
abstract class WelcomeActivity : AppCompatActivity() {

    /**
     * Supplied by each concrete subclass and shown unchanged below the greeting.
     */
    abstract val easilyCatalogText: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appConstants = CLZApplication.instance.appConstants

        // This one value is reused as the outer padding and, whole or halved by integer division,
        // as the vertical gaps around the texts; for example, 63 gives 31 under the greeting.
        val padding = CLZUtils.convertDpToPixel(24)
        val content = LinearLayout(this)
        content.orientation = LinearLayout.VERTICAL
        content.gravity = Gravity.CENTER_HORIZONTAL
        content.setPadding(padding, padding, padding, padding)

        val logo = ImageView(this)
        logo.setImageResource(R.drawable.ic_appicon64)
        content.addView(logo)

        val welcomeTextView = TextView(this)
        welcomeTextView.text = "Welcome to ${appConstants.appPrettyName}"
        welcomeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
        welcomeTextView.gravity = Gravity.CENTER
        welcomeTextView.setPadding(0, padding, 0, padding / 2)
        content.addView(welcomeTextView)

        val easilyCatalogTextView = TextView(this)
        easilyCatalogTextView.text = easilyCatalogText
        easilyCatalogTextView.gravity = Gravity.CENTER
        content.addView(easilyCatalogTextView)

        val freeModeTextView = TextView(this)
        freeModeTextView.text = "You can add up to ${appConstants.freeModeMaxCollectibles} ${appConstants.collectibleNamePlural} for free.\nSubscribe to add an unlimited number and to use all features."
        freeModeTextView.gravity = Gravity.CENTER
        freeModeTextView.setPadding(0, padding, 0, padding)
        content.addView(freeModeTextView)

        val startButton = Button(this)
        startButton.text = "Start for free"
        // Only closes this screen; nothing is recorded about the choice.
        startButton.setOnClickListener { finish() }
        content.addView(startButton, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        val subscribeButton = Button(this)
        subscribeButton.text = "View subscription options"
        subscribeButton.setOnClickListener {
            // Starting before finishing lets the subscription screen take this one's place, so
            // back from it does not return here.
            startActivity(Intent(this, appConstants.iapActivityClass))
            finish()
        }
        content.addView(subscribeButton, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        // The scroll wrapper keeps the buttons reachable on short screens or with large fonts.
        val scrollView = ScrollView(this)
        scrollView.addView(content)
        setContentView(scrollView)
    }
}
