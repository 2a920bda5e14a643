/*
 * Base bottom sheet that shows a search result's details together with an add button whose
 * collection status is kept in shared preferences. Subclasses supply the layout, which is inflated
 * with a light or dark theme matching the current preference. The dialog opens fully expanded and
 * skips the collapsed state. Pressing the add button forwards the current searchResult and the
 * button's status to the listener. The option button opens a menu that stores a new status, posts
 * a change event and refreshes the button. The window is kept at most 500dp wide on attach, resume
 * and configuration change.
 */
package com.renvinia.android.add

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.appcompat.view.ContextThemeWrapper
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.CoreSearchResultGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.roboguice.AppThemeProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.greenrobot.eventbus.EventBus

abstract class BaseDetailBottomSheet : BottomSheetDialogFragment() {

    @LayoutRes
    abstract fun getLayoutResourceId(): Int

    interface Listener {
        fun shouldAddSearchResult(bottomSheet: BaseDetailBottomSheet, item: CoreSearchResultGames, collectionStatus: CollectionStatus)
        fun onDismiss(dialog: DialogInterface)
    }

    /**
     * Read once from the application instance when the fragment is constructed.
     */
    val prefs: GamePrefs
    private lateinit var addAutoAddButton: AddAutoAddButton
    /**
     * Dim amount of this dialog's window, captured in onStart and later passed to the add menu
     * dialog.
     */
    protected var myDimAmount = 0f
    protected var didPulseAddAutoButton = false
    var searchResult: CoreSearchResultGames? = null

    var listener: Listener? = null

    init {
        prefs = CLZApplicationGames.instance.prefs
    }

    /**
     * Any theme tint other than LIGHT falls back to the dark style. The cloned inflater applies
     * that theme only to this sheet's views.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val themeStyle = when (prefs.currentTheme.themeTint) {
            AppThemeProvider.ThemeTint.LIGHT -> R.style.AppTheme
            else -> R.style.AppTheme_Dark
        }
        val localInflater = inflater.cloneInContext(ContextThemeWrapper(activity, themeStyle))

        return localInflater.inflate(getLayoutResourceId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The subclass layout must contain a view with this id. It has to be assigned here,
        // because onResume later pulses it.
        addAutoAddButton = view.findViewById(com.renvinia.javamobile.android.games.R.id.addAutoAddButton)
        addAutoAddButton.addButtonListener = addButtonListener
        updateAddAutoButton()
    }

    private fun updateAddAutoButton() {
        addAutoAddButton.collectionStatus = prefs.addAutoCollectionStatus
        addAutoAddButton.buttonText = AddAutoAddButton.getDefaultAddAutoButtonStringFor(1, prefs.addAutoCollectionStatus)
    }

    private val addButtonListener = object : AddAutoAddButton.AddAutoAddButtonInterface {
        override fun addButtonPushed(button: AddAutoAddButton) {
           // Nothing is reported to the listener while no search result has been set.
           val item = searchResult ?: return

            listener?.shouldAddSearchResult(this@BaseDetailBottomSheet, item, button.collectionStatus)
        }

        override fun addButtonOptionButtonPushed() {
            val addMenuDialogFragment = AddMenuDialogFragment()
            addMenuDialogFragment.setDimAmount(myDimAmount)
            addMenuDialogFragment.setSource(addAutoAddButton)
            addMenuDialogFragment.setListener(addMenuDialogFragmentListener)
            addMenuDialogFragment.setCurrentCollectionStatus(prefs.addAutoCollectionStatus)
            addMenuDialogFragment.show(childFragmentManager, "FRAGMENT_TAG_ADDMENU_DIALOGFRAGMENT")
        }
    }

    private val addMenuDialogFragmentListener: AddMenuDialogFragment.Listener = object : AddMenuDialogFragment.Listener {
        override fun addMenuDialogFragmentDidPickCollectionStatus(
            addMenuDialogFragment: AddMenuDialogFragment,
            collectionStatus: CollectionStatus
        ) {
            // The choice is stored first so that updateAddAutoButton, and the menu when opened
            // again, read the new status.
            prefs.addAutoCollectionStatus = collectionStatus
            EventBus.getDefault().post(AddAutoAddButton.ChangeAddModeEvent())
            addMenuDialogFragment.dismissAllowingStateLoss()
            updateAddAutoButton()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheetDialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        // The sheet container is looked up once the dialog is shown. Its behavior is then set to
        // fully expanded, with the collapsed state skipped so that dragging down hides the sheet,
        // and made hideable.
        bottomSheetDialog.setOnShowListener { dialog: DialogInterface ->
            val bottomSheetDialog2 = dialog as BottomSheetDialog
            val bottomSheet = bottomSheetDialog2.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            BottomSheetBehavior.from(bottomSheet!!).state = BottomSheetBehavior.STATE_EXPANDED
            BottomSheetBehavior.from(bottomSheet!!).skipCollapsed = true
            BottomSheetBehavior.from(bottomSheet!!).isHideable = true
        }

        return bottomSheetDialog
    }

    override fun onStart() {
        super.onStart()
        val window = dialog!!.window
        // Read here because the dialog's window exists by onStart.
        myDimAmount = window!!.attributes.dimAmount
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        setWindowSize()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        setWindowSize()
    }

    override fun onResume() {
        super.onResume()

        setWindowSize()

        // The button pulses only on the first resume of this instance, not each time the fragment
        // returns to the foreground.
        if (!didPulseAddAutoButton) {
            didPulseAddAutoButton = true
            addAutoAddButton.pulse()
        }
    }

    /**
     * Does nothing while the dialog or its window is absent, as in onAttach, which runs before the
     * dialog is created.
     */
    private fun setWindowSize() {
        val width: Int
        if (dialog != null && dialog!!.window != null) {
            val window = dialog!!.window
            val displayMetrics = resources.displayMetrics

            width = displayMetrics.widthPixels

            val maxWidth = CLZUtils.convertDpToPixel(500)
            // Width is the screen width capped at 500dp in pixels. With a maxWidth of 1250px, a
            // 1440px-wide screen gets 1250px and a 1080px screen gets 1080px. The height keeps the
            // window's current value.
            window!!.setLayout(if (displayMetrics.widthPixels > maxWidth) maxWidth else width, window.attributes.height)
        }
    }

    companion object {
        const val FRAGMENT_TAG = "ModalBottomSheet"
    }
}
