/*
 * Shows one collectible in a DetailWebView, read from the database by the id stored in the
 * fragment's arguments. The web view is created in onCreateView and released in onDestroyView.
 * refresh reloads the page when the view is created, when the id changes while the view exists,
 * and after the editor returns OK. The Edit menu item starts the app's edit activity for that id.
 * The base link handling sends the find-cover link to the main activity's find-cover screen. After
 * an edit, a hosting activity that implements Listener is notified.
 */
package com.renvinia.android.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.renvinia.android.CLZApplication
import com.renvinia.android.edit.EditActivity
import com.renvinia.android.activity.MainLayoutActivity
import com.renvinia.android.findcover.FindCoverActivity
import com.renvinia.android.view.DetailWebView

/**
 * The detail page of one collectible, shown from its template in a [DetailWebView]. Links the
 * user taps on the page go to [handleLinkUrl].
 */
abstract class CollectibleDetailFragment : Fragment() {

    /**
     * Implemented by the hosting activity.
     */
    interface Listener {
        /**
         * Called after the editor opened from this page returns OK and the page has already been
         * refreshed.
         */
        fun collectibleInTemplateEdited(fragment: CollectibleDetailFragment)
    }

    companion object {
        private const val ARG_COLLECTIBLE_ID = "ARG_COLLECTIBLE_ID"
        private const val REQUEST_CODE_EDIT = 1
    }

    /**
     * onAttach sets it when the context implements Listener; otherwise it keeps its earlier value,
     * null by default.
     */
    var mListener: Listener? = null

    private var detailWebView: DetailWebView? = null

    fun setCollectibleId(collectibleId: Int) {
        // The arguments bundle is created on first use, so the id is kept in the fragment's
        // arguments rather than in a field.
        val arguments = arguments ?: Bundle().also { arguments = it }
        arguments.putInt(ARG_COLLECTIBLE_ID, collectibleId)
        // Before the view exists only the id is stored, and onViewCreated shows it.
        if (detailWebView != null) {
            refresh()
        }
    }

    /**
     * 0 when no id was ever set.
     */
    fun getCollectibleId(): Int = arguments?.getInt(ARG_COLLECTIBLE_ID, 0) ?: 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Listener) {
            mListener = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = DetailWebView(inflater.context)
        webView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // handleLinkUrl receives the DetailWebView captured here, not the view parameter.
                return handleLinkUrl(webView, request.url.toString())
            }

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return handleLinkUrl(webView, url)
            }
        }
        detailWebView = webView
        return webView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refresh()
    }

    override fun onDestroyView() {
        detailWebView = null
        super.onDestroyView()
    }

    /**
     * Returns true for a link it handled; the base handles the find-cover link of the page.
     */
    open fun handleLinkUrl(detailWebView: DetailWebView, url: String): Boolean {
        val main = activity as? MainLayoutActivity
        // Any other link, or a host that is not a MainLayoutActivity, returns false, so the web
        // view loads the link itself.
        if (main == null || !url.contains("://findcover.html")) {
            return false
        }
        // Started from the activity with the activity's request code, so the result reaches the
        // activity's onActivityResult, not this fragment's.
        main.startActivityForResult(Intent(main, main.findCoverActivityClass).putExtra(FindCoverActivity.INTENT_EXTRA_COLLECTIBLE_ID, getCollectibleId()), MainLayoutActivity.REQUEST_CODE_EDIT)
        return true
    }

    /**
     * Opens the address in the browser.
     */
    fun openURL(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Reads the collectible from the database and shows it anew.
     */
    fun refresh() {
        // The collectible is read again on each call, so the page shows the stored state, for
        // instance right after an edit.
        val collectible = CLZApplication.instance.database.getCollectible(getCollectibleId())
        detailWebView?.showCollectible(collectible)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.add(Menu.NONE, android.R.id.edit, Menu.NONE, "Edit").setIcon(android.R.drawable.ic_menu_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
    }

    /**
     * Edit opens the editor of the item shown; the page shows the saved item on return.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != android.R.id.edit) {
            return super.onOptionsItemSelected(item)
        }
        // Started from the fragment with its own request code, so onActivityResult below receives
        // the editor's result.
        startActivityForResult(Intent(requireContext(), CLZApplication.instance.appConstants.editActivityClass)
            .putExtra("INTENT_EXTRA_EDIT_MODE", EditActivity.EditMode.EDIT)
            .putExtra("INTENT_EXTRA_COLLECTIBLE_ID", getCollectibleId()), REQUEST_CODE_EDIT)
        return true
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled edit leaves the page as it is and does not notify the listener.
        if (requestCode == REQUEST_CODE_EDIT && resultCode == Activity.RESULT_OK) {
            refresh()
            mListener?.collectibleInTemplateEdited(this)
        }
    }
}
