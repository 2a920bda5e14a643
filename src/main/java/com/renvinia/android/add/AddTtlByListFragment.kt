/*
 * Shows every toy type from TtlType.ORDERED_TYPES as a cell in a grid. Each cell carries an
 * ownership summary, and a tap slides a TtlFamilyFragment over the grid as a child fragment. The
 * toysToLifeDataset and existSet setters pass new data to both the grid adapter and any open
 * family fragment. The family fragment reports back through familyFragmentListener: add requests
 * go on to the host's AddTabListener, and a chosen toy opens a TtlDetailBottomSheet tagged
 * "ModalBottomSheet". The column count follows the view's width in dp, with a minimum of two.
 */
package com.renvinia.android.add

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.CLZUtils
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.CoreSearchResultGames
import com.renvinia.android.activity.AddAutoActivity
import com.renvinia.android.add.missingbarcode.TtlDetailBottomSheet
import com.renvinia.android.database.ExistSet
import com.renvinia.android.edit.EditPrefillValuesGames
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.showSafely
import com.renvinia.android.util.ExtraSpaceVerticalGridLayoutManager
import com.renvinia.javamobile.android.games.R
import com.squareup.picasso.Picasso

class AddTtlByListFragment : AddTabFragment(), OnboardingViewAddable {
    /**
     * Assigning a dataset rebinds all cells and reloads an open family fragment. It also ends the
     * loading indicator that pushFamilyFragment shows when a family is opened before the dataset
     * exists.
     */
    var toysToLifeDataset: ToysToLifeDataset? = null
    set(value) {
        field = value
        adapter.notifyDataSetChanged()
        family_fragment?.reload()

        addTabListener?.shouldHideLoading()
    }

    /**
     * The new set goes to the family fragment before its reload, so the reload counts against the
     * new set rather than the old one.
     */
    var existSet: ExistSet? = null
    set(value) {
        field = value
        adapter.notifyDataSetChanged()
        family_fragment?.existSet = value
        family_fragment?.reload()
    }

    private var family_fragment: TtlFamilyFragment? = null
    private var addTabListener : AddAutoActivity.AddTabListener? = null
    /**
     * Prefs are read when the fragment is constructed, so CLZApplicationGames must already be
     * initialised by then.
     */
    private val prefs = CLZApplicationGames.getInstance().prefs

    private lateinit var layoutManager : ExtraSpaceVerticalGridLayoutManager
    private lateinit var recyclerView: RecyclerView
    /**
     * This is filled in onCreate from prefs. Cells bind only after the view exists, which comes
     * after onCreate, so the adapter can read it safely.
     */
    private lateinit var cachedOwned : List<CachedOwned>

    private var onboardingLayoutId : Int = 0
    override fun getOnboardingText(): String = ""

    private inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.imageView)
        val textView: TextView = itemView.findViewById(R.id.textView)
    }

    private val adapter : RecyclerView.Adapter<MyViewHolder> = object : RecyclerView.Adapter<MyViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.fragment_add_ttl_by_list_cell, parent, false)
            return MyViewHolder(view)
        }

        override fun getItemCount(): Int {
            // There is exactly one cell per entry in ORDERED_TYPES, in that order, whatever the
            // dataset holds.
            return TtlType.ORDERED_TYPES.size
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val type: TtlType = TtlType.ORDERED_TYPES[position]

            Picasso.get().load(type.imageResId).into(holder.imageView)

            // Each bind sets a new click listener, so a recycled holder always opens the type it
            // currently shows.
            holder.itemView.setOnClickListener { pushFamilyFragment(type) }

            val series = type.series
            // Types without a series show a cached owned string from prefs. Types with a series
            // count owned toys live against existSet.
            if (series == null) {
                var make = cachedOwned.find { it2 -> it2.ttlTypeId == type.id }
                if (make != null) {
                    holder.textView.text = make.ownedString
                } else {
                    // "Loading..." stays until some later rebind finds a cached entry for this
                    // type id.
                    holder.textView.text = "Loading..."
                }
            } else {
                val es = existSet
                if (es != null) {
                    val toys = type.allToys
                    if (toys != null) {
                        // This counts the type's toys whose idString is in the collection. For
                        // example, 3 owned out of 10 toys gives "3 / 10". If existSet or allToys
                        // is null, the text is left as it was.
                        val count = toys.count { toy -> es.isInCollection(toy.idString) }
                        holder.textView.text = "$count / ${toys.size}"
                    }
                }
            }
        }
    }

    private fun pushFamilyFragment(type: TtlType) {
        val toysData = toysToLifeDataset

        // The guard skips the push after state is saved, where a commit would throw, and when a
        // family fragment is already showing, such as on a double tap.
        if (childFragmentManager.isStateSaved || childFragmentManager.findFragmentByTag(FRAGMENT_TAG_FAMILY) != null) {
            return
        }

        val fragment = TtlFamilyFragment()

        fragment._family = type
        fragment.existSet = existSet
        fragment.listener = familyFragmentListener

        family_fragment = fragment

        // With no dataset yet, loading is shown; the toysToLifeDataset setter hides it when the
        // data arrives.
        if (toysData == null) {
            addTabListener?.shouldShowLoading()
        }

        // The four animations are enter, exit, pop-enter and pop-exit, in that order. Adding to
        // the back stack lets popBackStack remove the family fragment and slide it back out.
        childFragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_from_bottom,
            R.anim.slide_out_to_top,
            R.anim.slide_in_from_top,
            R.anim.slide_out_to_bottom)
            .add(R.id.rootFrameLayout, family_fragment!!, FRAGMENT_TAG_FAMILY)
            .addToBackStack(null)
            .commit()

    }

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        cachedOwned = prefs.ttlCachedOwned
    }

    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_ttl_by_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val c = view.getContext()

        // The grid starts at two columns; the global layout listener below corrects this once the
        // width is known.
        layoutManager = ExtraSpaceVerticalGridLayoutManager(c, 2)

        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.setAdapter(adapter)

        val listener = ViewTreeObserver.OnGlobalLayoutListener {
                val oldColumnCount = layoutManager.getSpanCount()
                val widthDp: Int = CLZUtils.convertPixelsToDp(view.width)
                // The width is divided by 340 dp per column, with at least 2. For example, 1080 dp
                // gives 3 columns, and 600 dp gives 1, which is raised to 2. A count is applied
                // only when it differs, so layout passes at the same width leave the grid
                // unchanged.
                val newColumnCount = (widthDp / 340).coerceAtLeast(2)

                if (oldColumnCount != newColumnCount) {
                    layoutManager.setSpanCount(newColumnCount)
                }
            }
        // The fragment manager takes the view out of the window before onDestroyView, so the
        // listener follows the view's attachment instead.
        if (view.isAttachedToWindow) view.viewTreeObserver.addOnGlobalLayoutListener(listener)
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = v.viewTreeObserver.addOnGlobalLayoutListener(listener)
            override fun onViewDetachedFromWindow(v: View) = v.viewTreeObserver.removeOnGlobalLayoutListener(listener)
        })
    }

    override fun getGetOnboardingLayoutId() : Int {
        return onboardingLayoutId
    }

    override fun addOnboardingView(onboardingView: ViewGroup, leftMarginDp: Int, topMarginDp: Int) {
        return
    }

    override fun getOnboardingLeftMarginDp() : Int {
        return  0
    }
    override fun getOnboardingTopMarginDp() : Int {
        return  0
    }
    override fun userDidDismissOnboardingView() {
        return
    }

    /**
     * All onboarding members return fixed defaults, so this tab never shows an onboarding view.
     */
    override fun shouldShowOnboardingView() : Boolean {
        return  false
    }

    override fun getFragmentForOnboarding() : OnboardingViewAddable {
        return this
    }

    override fun getFragment() : Fragment? {
        return this
    }

    override fun isLoading() : Boolean {
        return false
    }

    override fun getNumberOfUnsavedBarcodeResults(): Int {
        return 0
    }

    override fun setInstaSearchParameters(text: String?, index: String?) {}

    /************************************************
     ** AddTabFragment
     ************************************************/

    override fun willBecomeInactive() {}

    override fun willBecomeActive() {}

    override fun clearSearchAndFocusKeyboard() {

    }

    /**
     * Returns true only when it popped the family fragment, telling the caller the back press was
     * handled. It returns false when nothing is stacked or state is already saved.
     */
    override fun popBackStack() : Boolean {
        if (!childFragmentManager.isStateSaved && childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
            return true
        }
        return false
    }

    override fun setAddTabListener(addTabListener: AddAutoActivity.AddTabListener?) {
        this.addTabListener = addTabListener
    }

    /**
     * After the host adds results, the grid counts are refreshed, the family fragment's selection
     * is cleared and reloaded, and any open detail sheet is closed.
     */
    override fun activityAddedSearchResults(searchResults: MutableList<CoreSearchResult>) {
        adapter.notifyDataSetChanged()
        family_fragment?.deselectAll()
        family_fragment?.reload()
        family_fragment?.didChangeSelection(null)

        dismissDetailSheet()
    }

    override fun getAddActionForAnalytics() : String
    {
        return "ttl_add_by_title"
    }

    override fun getAddTabTitle() : String {
        return "List"
    }

    override fun setBlockScanning(blockScanning: Boolean) {}

    override fun isInActionMode() : Boolean {
        return false
    }

    /**
     * This only ends the loading indicator. The grid and family fragment keep whatever data they
     * already had.
     */
    fun didEncounterErrorWhileLoadingDataset() {
        addTabListener?.shouldHideLoading()
    }

    /**
     * This is the bridge from the child family fragment back to this tab and its host.
     */
    private val familyFragmentListener = object : TtlFamilyFragment.Listener {
        override fun onBackButtonPressed() {
            popBackStack()
        }

        override fun shouldAddSearchResults(searchResultComics: List<CoreSearchResultGames>, collectionStatus: CollectionStatus, options: AddSearchResultsServiceOptions) {
            addTabListener.let {
                it?.shouldAddSearchResults(searchResultComics, collectionStatus, options)
            }
        }

        // The sheet uses the tag "ModalBottomSheet", the same tag dismissDetailSheet looks up to
        // close it.
        override fun didSelectToy(toy: TtlToy) {
            val sheet = TtlDetailBottomSheet()
            sheet.toy = toy
            sheet.searchResult = searchResultForToy(toy)
            sheet.listener = detailsSheetListener

            sheet.showSafely(childFragmentManager, "ModalBottomSheet")
        }

        override fun addManuallyClicked() {
            // Both prefill values are null, so the manual add form opens empty.
            val prefillValues = EditPrefillValuesGames(null, null)

            addTabListener?.showAddManually(prefillValues)
        }
    }

    fun dismissDetailSheet() {
        // dismissAllowingStateLoss lets this close the sheet even after state has been saved, for
        // example when results arrive while the activity is stopped.
        val sheet = childFragmentManager.findFragmentByTag("ModalBottomSheet") as BaseDetailBottomSheet?

        sheet?.dismissAllowingStateLoss()
    }

    companion object {
        private const val FRAGMENT_TAG_FAMILY = "FRAGMENT_TAG_FAMILY"
    }

    /**
     * A single result from the detail sheet is wrapped in a one-element list with default options.
     * Nothing happens if no AddTabListener is set.
     */
    private val detailsSheetListener = object: BaseDetailBottomSheet.Listener {
        override fun shouldAddSearchResult(
            bottomSheet: BaseDetailBottomSheet,
            searchResult: CoreSearchResultGames,
            collectionStatus: CollectionStatus
        ) {
            var listener = addTabListener
            if (listener != null) {
                var result = mutableListOf<CoreSearchResultGames>(searchResult)
                val options: AddSearchResultsServiceOptions = AddSearchResultsServiceOptions()
                listener.shouldAddSearchResults(result, collectionStatus, options)
            }
        }

        override fun onDismiss(p0: DialogInterface) { }
    }
}
