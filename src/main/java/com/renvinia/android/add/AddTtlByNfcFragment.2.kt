package com.renvinia.android.add

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.MifareClassic
import android.nfc.tech.MifareUltralight
import android.nfc.tech.NfcA
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.CoreSearchResultGames
import com.renvinia.android.activity.AddAutoActivity
import com.renvinia.android.add.missingbarcode.TtlDetailBottomSheet
import com.renvinia.android.database.ExistSet
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.showSafely
import com.renvinia.javamobile.android.games.R
import com.squareup.picasso.Picasso
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AddTtlByNfcFragment : AddTabFragment(), OnboardingViewAddable {

    private var addTabListener: AddAutoActivity.AddTabListener? = null
    private lateinit var imageView: ImageView
    private lateinit var nfcStatusTextView: TextView
    private var nfcAdapter: NfcAdapter? = null
    private var isActive = false

    private var queuedAmiiboIdSearch: String? = null
    private var queuedSkylanderIdSearch: String? = null

    var existSet: ExistSet? = null

    var toysToLifeDataset: ToysToLifeDataset? = null
        set(value) {
            field = value

            // Replays a search parked by didReadTag once the dataset arrives. The queue is cleared
            // before searching so a later assignment does not repeat it. A parked amiibo also
            // discards any parked Skylander id.
            queuedAmiiboIdSearch?.takeIf { it.isNotEmpty() }?.let {
                queuedAmiiboIdSearch = null
                queuedSkylanderIdSearch = null

                searchAmiiboAndShow(it)
            }

            queuedSkylanderIdSearch?.takeIf { it.isNotEmpty() }?.let {
                queuedSkylanderIdSearch = null

                searchSkylander(it)
            }
        }

    /**
     * Runs after the user returns from the NFC settings screen. startNfcMonitor rechecks
     * isEnabled, so declining there just shows the prompt again.
     */
    private val onNFCActivity = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        startNfcMonitor()
    }

    override fun setAddTabListener(addTabListener: AddAutoActivity.AddTabListener?) {
        this.addTabListener = addTabListener
    }

    override val fragmentForOnboarding: OnboardingViewAddable
        get() = this

    override fun clearSearchAndFocusKeyboard() {}

    override fun getAddActionForAnalytics() = "ttl_add_by_nfc"

    override fun getFragment(): Fragment {
        return this
    }

    override fun addOnboardingView(view: ViewGroup, offsetXTupDevindependentPixels: Int, offsetYInDevIndependentPixels: Int) {

    }

    /**
     * Reader mode belongs only to the visible tab. The flag lets onResume restart monitoring only
     * for that tab.
     */
    override fun willBecomeActive() {
        isActive = true

        startNfcMonitor()
    }

    override fun willBecomeInactive() {
        isActive = false
        stopNfcMonitor()
    }

    override fun isInActionMode(): Boolean {
        return false
    }

    override fun setInstaSearchParameters(newText: String, newSearchSubMode: String) {}

    override fun isLoading(): Boolean {
        return false
    }

    override fun getOnboardingText() = ""

    override fun popBackStack(): Boolean {
        return false
    }

    override fun shouldShowOnboardingView(): Boolean {
        return false
    }

    override fun getOnboardingTopMarginDp(): Int {
        return 0
    }

    override fun getOnboardingLeftMarginDp(): Int {
        return 0
    }

    override fun setBlockScanning(block: Boolean) {}

    /**
     * Resets the tab after an add. Both sheets close, the "found." text goes back to the NFC
     * status, and resource 0 clears the cover image.
     */
    override fun activityAddedSearchResults(addedResults: MutableList<CoreSearchResult>?) {
        dismissMultipleResultsSheet()
        dismissDetailSheet()
        updateNfcStatusTextView()
        imageView.setImageResource(0)
    }

    override fun userDidDismissOnboardingView() {

    }

    override fun getAddTabTitle() = "NFC"

    override val numberOfUnsavedBarcodeResults: Int
        get() = 0
    override fun getGetOnboardingLayoutId(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context = requireContext()
        val adapter = NfcAdapter.getDefaultAdapter(context)
        nfcAdapter = adapter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_ttl_by_nfc, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        imageView = view.findViewById(R.id.imageView)
        nfcStatusTextView = view.findViewById(R.id.nfcStatusTextView)
        updateNfcStatusTextView()
    }

    override fun onResume() {
        super.onResume()

        if (isActive) {
            startNfcMonitor()
        }
    }

    /**
     * Always stops, whether or not the tab is active. Reader mode is tied to the foreground
     * activity and has to be released on pause.
     */
    override fun onPause() {
        super.onPause()
        stopNfcMonitor()
    }

    fun didEncounterErrorWhileLoadingDataset() {
        addTabListener?.shouldHideLoading()
    }

    fun didReadTag(tag: Tag) {
        // Tag I/O blocks, so this coroutine runs on Dispatchers.IO. Every toast, dialog and search
        // is relaunched on Dispatchers.Main.
        this.lifecycleScope.launch(Dispatchers.IO) {
            val id = tag.id
            val idHex = toHexString(id, true)

            for (tech in tag.techList) {
                Log.d("TAGTECH", tech)
            }

            val techList = tag.techList

            var atqaHex: String? = null
            // Stays 999 when the tag has no NfcA tech. No branch below tests for 999, so such a
            // tag reaches the final else.
            var sak: Short = 999

            if (techList.contains("android.nfc.tech.NfcA")) {
                val nfcA = NfcA.get(tag)
                val atqa = nfcA.atqa
                atqaHex = toHexString(atqa, true)

                sak = nfcA.sak
            }

            Log.d("TAG", "uid: $idHex atsa: $atqaHex, sak: $sak")

            // The ATQA/SAK pair picks the toy family. The three pairs tested here lead to the
            // amiibo path, the Skylander path or the unsupported-toy toast. Every other pair, and
            // every tag without NfcA, falls through to the generic unsupported toast.
            if (atqaHex == "4400" && sak.toInt() == 0) {
                // ultralight is Amiibo
                if (techList.contains("android.nfc.tech.MifareUltralight")) {
                    val mifareUltralight = MifareUltralight.get(tag)

                    val amiiboIdOrNull = try {
                        mifareUltralight.connect()

                        // readPages returns 16 bytes from four consecutive pages. Bytes 0..7 are
                        // therefore pages 0x15 and 0x16, giving a 16-character hex id that must
                        // match TtlToy.nfcId as formatted by toHexString.
                        val pages = mifareUltralight.readPages(0x15)
                        val second8Bytes = pages.sliceArray(0..7)

                        mifareUltralight.close()

                        toHexString(second8Bytes, true)
                    }
                    catch (e: Exception) {
                        e.printStackTrace()

                        this@AddTtlByNfcFragment.lifecycleScope.launch(Dispatchers.Main) {
                            Toast.makeText(requireContext(), "Error during scan. Please try again", Toast.LENGTH_SHORT).show()
                        }

                        return@launch
                    }

                    val amiiboId = amiiboIdOrNull

                    if (amiiboId.isNullOrEmpty()) {

                        this@AddTtlByNfcFragment.lifecycleScope.launch(Dispatchers.Main) {
                            val dialog = ThreeButtonDialogFragment.newInstance("Error", "No amiibo ID found")
                            dialog.showSafely(this@AddTtlByNfcFragment.childFragmentManager)
                        }

                        return@launch
                    }
                    else {
                        Log.d("TAG", amiiboId)

                        if (toysToLifeDataset != null) {
                            this@AddTtlByNfcFragment.lifecycleScope.launch(Dispatchers.Main) {
                                searchAmiiboAndShow(amiiboId)
                            }
                        }
                        else {
                            // The dataset is not loaded yet. The id is parked until the
                            // toysToLifeDataset setter runs, and the loading indicator stays up
                            // until a search hides it.
                            queuedAmiiboIdSearch = amiiboId

                            addTabListener?.shouldShowLoading()
                        }
                    }

                } else {
                    this@AddTtlByNfcFragment.lifecycleScope.launch(Dispatchers.Main) {
                        Toast.makeText(requireContext(), "amiibo scanning is unsupported on this device", Toast.LENGTH_SHORT).show()
                    }
                    return@launch
                }
            } else if (atqaHex == "010f" && sak.toInt() == 1) {
                // classic is Skylander
                if (techList.contains("android.nfc.tech.MifareClassic")) {
                    val classic = MifareClassic.get(tag)

                    val idOrNull = try {
                        classic.connect()

                        // Each sector needs its own key before any block in it can be read. This
                        // finds the sector holding block 1, the block read below.
                        val sector6 = classic.blockToSector(1)

                        // Key A is derived per tag from the UID hex and the sector number, so it
                        // has to be computed for every scan.
                        val key = SkylanderKeys.calculateKeyA(idHex, sector6)

                        val keyBytes = hexToByteArray(key)

                        val authenticated = classic.authenticateSectorWithKeyA(sector6, keyBytes)

                        var result: String? = null

                        // A failed authentication leaves result null. The scan then ends in the
                        // "No Skylander ID found" dialog, not the retry toast.
                        if (authenticated) {
                            val block4 = classic.readBlock(1)
                            // The id joins bytes 0..1 and 12..13 of block 1. Two 2-byte slices
                            // give 8 hex characters, which are compared with TtlToy.nfcId.
                            val skylanderId0 = block4.sliceArray(0..1)
                            val skylanderId1 = block4.sliceArray(12..13)

                            result = toHexString(skylanderId0, true) + toHexString(skylanderId1, true)
                        }

                        classic.close()

                        result
                    }
                    catch (e: IOException) {
                        e.printStackTrace()

                        this@AddTtlByNfcFragment.lifecycleScope.launch(Dispatchers.Main) {
                            Toast.makeText(requireContext(), "Error during scan. Please try again", Toast.LENGTH_SHORT).show()
                        }

                        return@launch
                    }

                    if (idOrNull.isNullOrEmpty()) {

                        this@AddTtlByNfcFragment.lifecycleScope.launch(Dispatchers.Main) {
                            val dialog = ThreeButtonDialogFragment.newInstance("Error", "No Skylander ID found")
                            dialog.showSafely(this@AddTtlByNfcFragment.childFragmentManager)
                        }

                        return@launch
                    }
                    else {
                        Log.d("TAG", idOrNull)

                        if (toysToLifeDataset != null) {
                            this@AddTtlByNfcFragment.lifecycleScope.launch(Dispatchers.Main) {
                                searchSkylander(idOrNull)
                            }
                        }
                        else {
                            queuedSkylanderIdSearch = idOrNull

                            addTabListener?.shouldShowLoading()
                        }
                    }
                }
                else {
                    this@AddTtlByNfcFragment.lifecycleScope.launch(Dispatchers.Main) {
                        Toast.makeText(requireContext(), "Skylander scanning is unsupported on this device", Toast.LENGTH_SHORT).show()
                    }
                    return@launch
                }
            }
            else if (atqaHex == "4400" && sak.toInt() == 9) {
                // disney infinity :(
                this@AddTtlByNfcFragment.lifecycleScope.launch(Dispatchers.Main) {
                    Toast.makeText(requireContext(), "Disney Infinity scanning is not supported", Toast.LENGTH_SHORT).show()
                }

                return@launch
            }
            else {
                this@AddTtlByNfcFragment.lifecycleScope.launch(Dispatchers.Main) {
                    Log.d("TAG", "$atqaHex $sak")
                    Toast.makeText(requireContext(), "This NFC tag is not supported", Toast.LENGTH_SHORT).show()
                }

                return@launch
            }
        }
    }

    private val detailSheetListener = object : BaseDetailBottomSheet.Listener {
        override fun shouldAddSearchResult(
            bottomSheet: BaseDetailBottomSheet,
            searchResult: CoreSearchResultGames,
            status: CollectionStatus,
        ) {
            addTabListener?.shouldAddSearchResults(mutableListOf(searchResult), status, AddSearchResultsServiceOptions())
        }

        override fun onDismiss(dialog: DialogInterface) {
            updateNfcStatusTextView()
            imageView.setImageResource(0)
        }
    }

    internal fun searchAmiiboAndShow(amiiboId: String) {
        addTabListener?.shouldHideLoading()

        // Only the first amiibo with a matching nfcId is shown.
        val toy = TtlType.AMIIBO.allToys?.find { it.nfcId == amiiboId }

        if (toy != null) {
            showSheetForToy(toy)
        }
        else {
            Toast.makeText(requireContext(), "amiibo not found", Toast.LENGTH_SHORT).show()
        }
    }

    internal fun searchSkylander(skylanderId: String) {
        addTabListener?.shouldHideLoading()

        // A null toy list returns silently. The loading indicator was already hidden above.
        val skylanders = TtlType.SKYLANDERS.allToys ?: return
        val tagSkylanders = ArrayList<TtlToy>()

        // Several Skylanders can share one nfcId. All matches are collected: one opens the sheet
        // directly, and several open a picker.
        for (skylander in skylanders) {
            if (skylander.nfcId == skylanderId) {
                tagSkylanders.add(skylander)
            }
        }

        if (tagSkylanders.isEmpty()) {
            Toast.makeText(requireContext(), "Skylander not found", Toast.LENGTH_SHORT).show()
        }
        else if (tagSkylanders.size == 1) {
            showSheetForToy(tagSkylanders[0])
        }
        else {
            // Closes any open picker so at most one instance carries the
            // "MultipleResultsDialogFragment" tag.
            dismissMultipleResultsSheet()

            val multipleResultsFragment = MultipleResultsDialogFragment()
            multipleResultsFragment.setToys(tagSkylanders)
            multipleResultsFragment.setPiemListener(object : MultipleResultsDialogFragment.DialogListener {
                override fun onToySelected(dialog: MultipleResultsDialogFragment, toy: TtlToy) {
                    showSheetForToy(toy)
                }

                override fun didDismiss(didAdd: Boolean) {}
            })

            multipleResultsFragment.showSafely(this.childFragmentManager, "MultipleResultsDialogFragment")
        }
    }

    private fun startNfcMonitor() {
        val adapter = nfcAdapter
        // Without an NFC adapter, this error dialog appears on every activation and every resume
        // of the active tab.
        if (adapter == null) {
            val dialog = ThreeButtonDialogFragment.newInstance("Error", "This device does not support NFC scanning")
            dialog.showSafely(this.childFragmentManager)
        }
        else if (adapter.isEnabled) {
            // The receiver is registered before reader mode starts. That way, turning NFC off
            // switches scanning off and updates the status text.
            val filter = IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)
            requireActivity().registerReceiver(mReceiver, filter)
            listenForTags()
        }
        else {
            AlertDialog.Builder(requireContext())
                .setMessage("NFC is currently disabled. Enable NFC?")
                .setPositiveButton("Yes") { _, _ ->
                    if (Build.VERSION.SDK_INT >= 29) {
                        onNFCActivity.launch(Intent(Settings.Panel.ACTION_NFC))
                    }
                    else {
                        onNFCActivity.launch(Intent(Settings.ACTION_NFC_SETTINGS))
                    }
                }
                .setNegativeButton("No") { _, _ -> }
                .show()
        }
    }

    private fun stopNfcMonitor() {
        try {
            // Failures are logged and ignored so the receiver below is still unregistered.
            nfcAdapter?.disableReaderMode(activity)
        }
        catch (e: Exception) {
            // ignore
            e.printStackTrace()
        }

        try {
            // Throws IllegalArgumentException when the receiver was never registered, for example
            // when NFC was off or unsupported at start.
            requireActivity().unregisterReceiver(mReceiver)
        }
        catch (e: IllegalArgumentException) {
            // can ignore without issue
            e.printStackTrace()
        }
    }

    /**
     * Enables reader mode for NFC-A tags, passing each read tag to [didReadTag].
     *
     */
    private fun listenForTags() {
        val activity = requireActivity()

        if (activity != null) {
            // Only NFC-A tags are polled. The NDEF check is skipped so tags are handed over
            // without an NDEF probe first.
            nfcAdapter?.enableReaderMode(
                activity,
                { didReadTag(it) },
                NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK,
                null
            )
        }
    }

    private fun updateNfcStatusTextView() {
        val adapter = nfcAdapter
        if (adapter == null) {
            nfcStatusTextView.text = "NFC not supported"
        }
        else if (adapter.isEnabled == false) {
            nfcStatusTextView.text = "NFC disabled"
        }
        else {
            nfcStatusTextView.text = "NFC enabled, scan the amiibo or Skylander by holding it on the back of your device"
        }
    }

    private fun showSheetForToy(toy: TtlToy) {
        // Only one sheet may carry the "ModalBottomSheet" tag, because dismissDetailSheet finds it
        // by that tag.
        dismissDetailSheet()

        if (!toy.coverMedium2x.isNullOrEmpty()) {
            Picasso.get()
                .load(toy.coverMedium2x)
                .into(imageView)
        }

        val detailSheet = TtlDetailBottomSheet()
        detailSheet.setToy(toy)
        detailSheet.setSearchResult(toy.searchResultForToy())
        detailSheet.setListener(detailSheetListener)

        detailSheet.showSafely(childFragmentManager, "ModalBottomSheet")

        // Overwrites the NFC status text. activityAddedSearchResults and onDismiss restore it
        // through updateNfcStatusTextView.
        nfcStatusTextView.text = toy.title + " found."
    }

    /**
     * The tag string must match the one used in showSheetForToy.
     */
    private fun dismissDetailSheet() {
        (childFragmentManager.findFragmentByTag("ModalBottomSheet") as BaseDetailBottomSheet?)?.dismissAllowingStateLoss()
    }

    /**
     * The tag string must match the one used in searchSkylander.
     */
    private fun dismissMultipleResultsSheet() {
        (childFragmentManager.findFragmentByTag("MultipleResultsDialogFragment") as MultipleResultsDialogFragment?)?.dismissAllowingStateLoss()
    }

    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (NfcAdapter.ACTION_ADAPTER_STATE_CHANGED == intent.action) {
                val adapter = nfcAdapter

                if (adapter != null && adapter.isEnabled) {
                    listenForTags()
                }
                else {
                    // This also unregisters the receiver itself. After NFC is turned off,
                    // re-enabling it is only noticed on the next onResume or willBecomeActive.
                    stopNfcMonitor()
                }
            }

            updateNfcStatusTextView()
        }
    }
}
