/*
 * Builds the subscription page in code as one vertical column inside a ScrollView. onCreateView
 * creates only the empty column. Each onResume and each purchase attempt clears it and rebuilds
 * every row through showPage, so the page follows the current licence from IapHelper. The licence
 * chooses one of three blocks, the feature lists follow, and purchase buttons appear only without
 * a subscription.
 */
package com.renvinia.android.iap

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renvinia.android.CLZApplication

/**
 * Subscription page: the licence state, the app's feature texts and buttons that buy the monthly
 * or yearly subscription through the billing service.
 */
abstract class IapFragment : Fragment() {

    abstract val premiumOnlineServiceBulletPoints: Array<String>
    abstract val grandfatheredBlockText: String
    abstract val standardFeatureBullets: Array<String>
    abstract val premiumFeatureBullets: Array<String>
    abstract val easilyCatalogText: String
    abstract val trialBullets: List<String>

    /**
     * Set in onCreateView, so showPage and the add helpers may only run once the view exists.
     */
    private lateinit var content: LinearLayout
    /**
     * Text of the last failed purchase, or null; it survives rebuilds and is cleared by the next
     * successful purchase.
     */
    private var purchaseMessage: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val scrollView = ScrollView(requireContext())
        content = LinearLayout(requireContext())
        content.orientation = LinearLayout.VERTICAL
        val padding = dp(16)
        content.setPadding(padding, padding, padding, padding)
        scrollView.addView(content)
        return scrollView
    }

    override fun onResume() {
        super.onResume()
        showPage()
    }

    private fun showPage() {
        val application = requireActivity().application as CLZApplication
        val iapHelper = application.iapHelper
        val appConstants = application.appConstants
        // license queries the billing service on each access, so it is read once here and the same
        // value serves every check below.
        val license = iapHelper.license

        // Clearing first keeps repeated calls from appending a second copy of the page.
        content.removeAllViews()
        addText(easilyCatalogText, 18f)

        // A subscription is checked first; IapHelper already reports grandfathered only when not
        // subscribed.
        when {
            license.isSubscribed -> addText("Your subscription is active.", 16f)
            license.isGrandfathered -> {
                addText(grandfatheredBlockText, 16f)
                addText("A subscription adds:", 16f)
                // trimEnd drops trailing line breaks so no blank line follows a bullet.
                premiumOnlineServiceBulletPoints.forEach { addBullet(it.trimEnd('\n')) }
            }
            else -> {
                addText("Free mode: limited to ${appConstants.freeModeMaxCollectibles} ${appConstants.collectibleNamePlural.lowercase()}.", 16f)
                addText("Subscribe to get:", 16f)
                trialBullets.forEach { addBullet(it) }
            }
        }

        addText("A subscription includes:", 16f)
        standardFeatureBullets.forEach { addBullet(it) }
        if (iapHelper.appHasSubscriptionOnlyFeatures) {
            addText("Subscription only:", 16f)
            premiumFeatureBullets.forEach { addBullet(it) }
        }

        if (!license.isSubscribed) {
            addPurchaseButton("Subscribe monthly", iapHelper, iapHelper.monthlySubscriptionIdentifier)
            addPurchaseButton("Subscribe yearly", iapHelper, iapHelper.yearlySubscriptionIdentifier)
        }
        purchaseMessage?.let { addText(it, 14f) }
    }

    private fun addPurchaseButton(text: String, iapHelper: IapHelper, productId: String) {
        val button = Button(requireContext())
        button.text = text
        button.setOnClickListener {
            // Either outcome rebuilds the page, so the licence block, the buttons and the message
            // match the purchases the store now reports.
            purchaseMessage = if (iapHelper.purchase(productId)) null else "The purchase was not completed. No payment was made."
            showPage()
        }
        content.addView(button, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    private fun addText(text: String, sizeSp: Float) {
        val textView = TextView(requireContext())
        textView.text = text
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        textView.setPadding(0, dp(8), 0, dp(4))
        content.addView(textView)
    }

    private fun addBullet(text: String) {
        val textView = TextView(requireContext())
        textView.text = "\u2022 $text"
        textView.setPadding(dp(8), 0, 0, dp(2))
        content.addView(textView)
    }

    /**
     * Truncates to whole pixels; for example, 2dp at density 2.625 is 5.25, which becomes 5.
     */
    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()
}
