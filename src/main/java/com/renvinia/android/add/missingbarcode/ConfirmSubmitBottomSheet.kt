/*
 * A bottom sheet that shows a summary of a missing-barcode edition before it is submitted. The
 * summary holds the title, the platform icon and name, the barcode, and a cover when one was
 * found. The caller must set preview before the view is created, and may set findCoverResult,
 * missingBarcode and listener. The layout is inflated with a light or dark theme taken from the
 * saved prefs. The sheet opens fully expanded and its width is capped. Confirming hands the
 * preview and cover result back to the listener, and the sheet stays open.
 */
package com.renvinia.android.add.missingbarcode

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.add.PicassoWebImagePopUpFragment
import com.renvinia.android.enums.PlatformIcon
import com.renvinia.android.roboguice.AppThemeProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.squareup.picasso.Picasso
import org.apache.commons.lang3.StringUtils
import kotlin.math.min

class ConfirmSubmitBottomSheet : BottomSheetDialogFragment() {

  companion object {
    const val FRAGMENT_TAG = "ConfirmSubmitBottomSheet"
  }

  interface Listener {
    fun shouldSubmit(preview: MissingBarcodeEditionCoverPickerPreview, findCoverResult: FindCoverResult?)
  }

  lateinit var preview: MissingBarcodeEditionCoverPickerPreview
  var findCoverResult: FindCoverResult? = null
  var missingBarcode: String? = null
  var listener: Listener? = null

  private lateinit var coverImageView: ImageView
  private lateinit var titleTextView: TextView
  private lateinit var platformImageView: ImageView
  private lateinit var platformTextView: TextView
  private lateinit var editionTextView: TextView
  private lateinit var regionBarcodeTextView: TextView
  private lateinit var loadingFrameLayout: FrameLayout
  private lateinit var confirmButton: Button

  private var myDimAmount = 0.0f
  private lateinit var prefs: GamePrefs

  /**
   * prefs is set before super.onCreate so that it is ready when onCreateView reads the theme.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    prefs = CLZApplicationGames.getInstance().prefs
    super.onCreate(savedInstanceState)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // A LIGHT tint picks AppTheme and any other tint picks the dark one. The cloned inflater makes
    // the inflated views use this theme rather than the activity's.
    val style = if (prefs.currentTheme.getThemeTint() == AppThemeProvider.ThemeTint.LIGHT) R.style.AppTheme else R.style.AppTheme_Dark
    val contextThemeWrapper = ContextThemeWrapper(activity, style)
    val localInflater = inflater.cloneInContext(contextThemeWrapper)

    return localInflater.inflate(com.renvinia.javamobile.android.games.R.layout.missing_barcode_confirm, container, false)
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
    // When shown, the sheet expands fully. Because skipCollapsed is set, dragging it down hides it
    // instead of stopping at the peek height. The !! expects the dialog layout to contain
    // design_bottom_sheet.
    dialog.setOnShowListener {
      val bottomSheetDialog = it as BottomSheetDialog
      val bottomSheetInternal = bottomSheetDialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)!!
      BottomSheetBehavior.from(bottomSheetInternal).state = BottomSheetBehavior.STATE_EXPANDED
      BottomSheetBehavior.from(bottomSheetInternal).skipCollapsed = true
      BottomSheetBehavior.from(bottomSheetInternal).isHideable = true
    }

    return dialog
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    coverImageView = view.findViewById(com.renvinia.javamobile.android.games.R.id.coverImageView)
    titleTextView = view.findViewById(com.renvinia.javamobile.android.games.R.id.titleTextView)
    platformImageView = view.findViewById(com.renvinia.javamobile.android.games.R.id.platformImageView)
    platformTextView = view.findViewById(com.renvinia.javamobile.android.games.R.id.platformTextView)
    editionTextView = view.findViewById(com.renvinia.javamobile.android.games.R.id.editionTextView)
    regionBarcodeTextView = view.findViewById(com.renvinia.javamobile.android.games.R.id.regionBarcodeTextView)
    loadingFrameLayout = view.findViewById(com.renvinia.javamobile.android.games.R.id.loadingFrameLayout)
    confirmButton = view.findViewById(com.renvinia.javamobile.android.games.R.id.confirmButton)

    // With no listener set, a tap does nothing.
    confirmButton.setOnClickListener {
      listener?.shouldSubmit(preview, findCoverResult)
    }

    // The loading image stays in place unless updateCellInfo finds a cover URL to load over it.
    Picasso.get()
      .load(R.drawable.cover_loading)
      .into(coverImageView)

    updateCellInfo()
  }

  override fun onStart() {
    super.onStart()
    val window = dialog!!.window!!
    myDimAmount = window.attributes.dimAmount
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    setWindowSize()
  }

  /**
   * The null checks in setWindowSize let this run before the dialog or its window exists. In that
   * case the sizing is left to onResume and to configuration changes.
   */
  override fun onAttach(context: Context) {
    super.onAttach(context)
    setWindowSize()
  }

  override fun onResume() {
    super.onResume()
    setWindowSize()
  }

  // Limits the dialog width to 500dp on wide screens
  private fun setWindowSize() {
    val dialog1 = getDialog()
    if (dialog1 != null) {
      val window = dialog1.window
      if (window != null) {
        val displayMetrics = getResources().displayMetrics
        val width = displayMetrics.widthPixels
        val dp500 = CLZUtils.convertDpToPixel(500)
        // The width is the smaller of the screen width and 500dp, and the height is kept. For
        // example, if 500dp comes to 1000px, a 1080px screen gets 1000px and a 720px screen keeps
        // 720px.
        window.setLayout(min(width.toDouble(), dp500.toDouble()).toInt(), window.attributes.height)
      }
    }
  }

  private fun updateCellInfo() {
    // A local copy keeps the value the rest of this method reads fixed.
    val findCoverResult = findCoverResult

    val urlString = findCoverResult?.url
    // A null or empty URL means no cover is loaded and tapping the cover does nothing.
    val hasURLString = StringUtils.isNotEmpty(urlString)
    val hasCoverImage = hasURLString
    if (hasCoverImage) {
      Picasso.get()
        .load(urlString)
        .placeholder(R.drawable.thumb_placeholder)
        .into(coverImageView)
    }

    titleTextView.text = preview.title

    val platform = preview.platform ?: ""
    // A null or empty platform skips the lookup. A missing icon or a resourceID of -1 sets the
    // image view to GONE, so it takes no space.
    val platformIcon = if (StringUtils.isNotEmpty(platform)) PlatformIcon.iconForFormatName(platform) else null
    val iconResourceID = platformIcon?.resourceID ?: -1
    val hasPlatformIcon = iconResourceID != -1
    if (hasPlatformIcon) {
      platformImageView.setImageResource(iconResourceID)
      platformImageView.visibility = View.VISIBLE
    } else {
      platformImageView.visibility = View.GONE
    }

    if (hasCoverImage) {
      // Tapping opens the full-size image at the same URL in a child pop-up.
      coverImageView.setOnClickListener {
        val popUpFragment = PicassoWebImagePopUpFragment().apply {
          imageUrlString = urlString
        }
        popUpFragment.show(childFragmentManager, "popup")
      }
    }

    // The raw platform string is shown here, even when no icon matched it.
    platformTextView.text = preview.platform

    regionBarcodeTextView.text = missingBarcode
  }
}
