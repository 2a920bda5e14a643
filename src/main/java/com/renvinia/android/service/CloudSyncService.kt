/*
 * backgroundAction reads the cloud's state and compares it with the values saved in prefs; only an
 * OK state leads to sync. sync pages in changes with repeated /sync/get requests until the reply's
 * more flag is no longer 1. It then uploads covers and sends dirty collectibles and deletion
 * records in one /sync/put. Each reply's update count is carried forward, and it is saved to prefs
 * with the user id and clear count only at the very end. A sync that throws part-way therefore
 * starts the next time from the previous count. Progress and the result reach listener through the
 * main-thread handler.
 */
package com.renvinia.android.service

import android.content.Context
import com.renvinia.XMLStringBuilder
import com.renvinia.android.AppConstants
import com.renvinia.android.CLZApplication
import com.renvinia.android.database.Database
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.DeletedBase
import com.renvinia.android.search.CoreUpdateSettings
import com.renvinia.android.sync.CoverDownloadDelegate
import com.renvinia.android.sync.SyncItem
import com.renvinia.android.sync.SyncParameters
import com.renvinia.android.sync.SyncParametersProvider
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.HostOverride
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.QueryExecutor
import com.renvinia.android.util.VTDHelp
import com.j256.ormlite.stmt.SelectArg
import com.ximpleware.BookMark
import com.ximpleware.VTDNav
import gnu.trove.list.array.TIntArrayList
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.IOException

/**
 * Syncs the local collection with the cloud on its background thread: checks the cloud's sync
 * state, applies the changes made in the cloud since the last sync, then sends the local changes
 * and deletions. The wire format is described in stubs/server/.../SyncServer.java.
 */
abstract class CloudSyncService : BackgroundRoboService() {

    /**
     * OK allows the exchange; either other state ends backgroundAction before any change is
     * fetched or sent.
     */
    enum class SyncState { OK, DIFFERENT_USER, CLOUD_CLEARED }

    /**
     * When the state query fails, userID is null and both counts are 0.
     */
    class SyncStateData(val response: CLZResponse, val userID: String?, val updateCount: Int, val clearCount: Int)

    /**
     * Told on the main thread.
     */
    interface Listener {
        fun cloudSyncProgress(message: String)

        fun cloudSyncDidEnd(success: Boolean, message: String, syncState: SyncState)
    }

    /**
     * Set in onCreate; the lateinit fields throw if read before that.
     */
    protected lateinit var mDatabase: Database
    private lateinit var prefs: Prefs
    private lateinit var appConstants: AppConstants
    private lateinit var filePathHelper: FilePathHelper
    /**
     * Used only for cover uploads; the sync queries go through QueryExecutor.
     */
    private val client = OkHttpClient()

    /**
     * When null, progress and end messages are dropped.
     */
    var listener: Listener? = null

    abstract fun initCoverDownloadDelegate()

    abstract fun getCoverDownloadDelegate(): CoverDownloadDelegate

    abstract fun getCoreUpdateSettings(updateFromCoreType: Collectible.UpdateFromCoreType, usePriceAuto: Boolean): CoreUpdateSettings

    abstract fun appendAdditionalGetChunkXml(xmlStringBuilder: XMLStringBuilder)

    override fun onCreate() {
        val app = CLZApplication.instance
        mDatabase = app.database
        prefs = app.prefs
        appConstants = app.appConstants
        filePathHelper = app.filePathHelper
        // Runs here, before any sync, because applyChanges calls getCoverDownloadDelegate.
        initCoverDownloadDelegate()
        super.onCreate()
    }

    override fun backgroundAction() {
        var syncState = SyncState.OK
        // runCatching turns any exception, including the IOExceptions thrown for error replies,
        // into a failure whose message is reported. runBlocking lets the suspend calls run on this
        // background thread.
        val result = runCatching {
            runBlocking {
                val params = SyncParametersProvider.getSyncParameters(this@CloudSyncService, prefs, appConstants)
                val data = getFastSyncState(this@CloudSyncService, params.appName, prefs, params)
                if (data.response.isError) {
                    throw IOException(data.response.responseMessage)
                }
                // Compared with the values saved at the end of the last sync that finished.
                syncState = getSyncStateAnalysis(prefs.lastSyncedUserID, prefs.lastUpdateCount, prefs.lastClearCount, data)
                // A state other than OK yields an empty message, and the listener gets success
                // false with that state.
                if (syncState == SyncState.OK) sync(params, data) else ""
            }
        }
        mMainThreadHandler.post {
            // Success needs both no exception and state OK. The message is sync's summary, or the
            // exception's message, falling back to its toString when the message is null.
            listener?.cloudSyncDidEnd(result.isSuccess && syncState == SyncState.OK, result.getOrElse { it.message ?: it.toString() }, syncState)
        }
    }

    private suspend fun sync(params: SyncParameters, data: SyncStateData): String {
        // Starts from the saved count, so only changes since the last finished sync are asked for.
        var updateCount = prefs.lastUpdateCount
        var received = 0
        do {
            progress("Receiving changes from the cloud...")
            // Example: since 40, max 100; if the reply holds updatecount 140 and more 1, the next
            // request asks since 140.
            val xml = XMLStringBuilder().appendWithTagName(updateCount, "since").appendWithTagName(CHUNK_SIZE, "max")
            appendAdditionalGetChunkXml(xml)
            val nav = request(params, "/sync/get", xml.toString())
            updateCount = VTDHelp.intForTag(nav, "updatecount")
            val more = VTDHelp.intForTag(nav, "more") == 1
            received += applyChanges(nav)
        } while (more)

        // Read only after all incoming changes are applied, so items just taken from the cloud
        // (isDirty false) are not sent back.
        val dirtyGUIDs = mDatabase.dirtyGUIDs
        val deletedGUIDs = mDatabase.deletedGUIDs
        // Counts every dirty and deleted hash, including items later skipped because they no
        // longer load.
        val sent = dirtyGUIDs.size + deletedGUIDs.size
        if (sent > 0) {
            progress("Sending $sent changes to the cloud...")
            val listTag = appConstants.connectXMLListTagString
            val xml = XMLStringBuilder().appendWithTagName(updateCount, "since").appendOpenTag(listTag)
            // Keeps the exact XML sent per hash, so edits made while the put is running can be
            // recognised afterwards.
            val sentXml = mutableMapOf<String, String>()
            for (hash in dirtyGUIDs) {
                val collectible = collectibleForHash(hash) ?: continue
                if (collectible.hasFrontCover()) {
                    // Covers are uploaded before the put; a failed upload throws and ends the sync
                    // before any item data is sent.
                    uploadCover(params, hash, "front", collectible.frontCoverLargePath)
                }
                if (collectible.hasBackCover()) {
                    uploadCover(params, hash, "back", collectible.backCoverPath)
                }
                val collectibleXml = collectible.generateConnectXML(filePathHelper).toString()
                sentXml[hash] = collectibleXml
                xml.append(collectibleXml)
            }
            xml.appendCloseTag(listTag).appendOpenTag("deleted")
            deletedGUIDs.forEach { xml.appendWithTagName(it, "hash") }
            xml.appendCloseTag("deleted")
            // The put reply's update count becomes the value saved at the end.
            updateCount = VTDHelp.intForTag(request(params, "/sync/put", xml.toString()), "updatecount")
            for ((hash, sentItemXml) in sentXml) {
                val current = collectibleForHash(hash) ?: continue
                // The dirty flag is cleared only when the item still produces the XML that was
                // sent; an item edited meanwhile stays dirty and is sent next time.
                if (current.isDirty && current.generateConnectXML(filePathHelper).toString() == sentItemXml) {
                    val updateBuilder = mDatabase.getDaoForClass(mDatabase.helper.mainCollectibleClass).updateBuilder()
                    updateBuilder.updateColumnValue(Collectible.COLUMN_NAME_DIRTY, false)
                    updateBuilder.where().eq(Collectible.COLUMN_NAME_HASH, SelectArg(hash))
                    updateBuilder.update()
                }
            }
            // Deletion records are removed only after the put succeeded, so a failed put leaves
            // them to be sent again.
            for (hash in deletedGUIDs) {
                val deleteBuilder = mDatabase.getDaoForClass(DeletedBase::class.java).deleteBuilder()
                deleteBuilder.where().eq(DeletedBase.COLUMN_NAME_HASH, SelectArg(hash))
                deleteBuilder.delete()
            }
        }

        // Saved last, so an exception anywhere above leaves the previous values in place.
        prefs.lastUpdateCount = updateCount
        prefs.lastSyncedUserID = data.userID
        prefs.lastClearCount = data.clearCount
        return "Sync done: $received received, $sent sent."
    }

    /**
     * A local item with unsent changes keeps them; only its Core id is taken from the cloud. A
     * deletion in the cloud removes the local item unless it has unsent changes.
     */
    private fun applyChanges(nav: VTDNav): Int {
        // Counts each collectible entry read and each deletion actually applied.
        var count = 0
        // Marks the reply root so the deleted list can be searched from the top after the first
        // loop has moved the navigator.
        val root = BookMark(nav)
        if (VTDHelp.toFC(nav, appConstants.connectXMLListTagString) && VTDHelp.toFC(nav, appConstants.connectXMLCollectibleTagString)) {
            do {
                val bookMark = BookMark(nav)
                // Matched by hash, the key shared with the cloud; no match means the entry is a
                // new item.
                val existing = collectibleForHash(VTDHelp.textForTag(nav, "hash"))
                if (existing != null && existing.isDirty) {
                    existing.updateConflictWithWithSyncItem(SyncItem(bookMark))
                    // The conflicting item stays dirty, so its local changes are still sent by
                    // this sync's put.
                    mDatabase.saveCollectibleChanges(existing, false, false)
                } else {
                    val collectible = existing ?: mDatabase.insertNewCollectible()
                    collectible.updateWithConnectSyncXml(bookMark, filePathHelper, prefs)
                    // Cleared so the state just received is not sent straight back as a local
                    // change.
                    collectible.isDirty = false
                    mDatabase.saveCollectibleChanges(collectible, true, false)
                    // Returns to the entry's mark, since reading the entry may have moved the
                    // navigator, so the cover tags are read from this entry.
                    bookMark.setCursorPosition()
                    // Only values starting with http are passed on; any other value becomes null
                    // for that side.
                    val front = VTDHelp.textForTag(nav, "coverfront")?.takeIf { it.startsWith("http") }
                    val back = VTDHelp.textForTag(nav, "coverback")?.takeIf { it.startsWith("http") }
                    getCoverDownloadDelegate().downloadCovers(collectible, front, back, filePathHelper)
                }
                count++
                bookMark.setCursorPosition()
            } while (VTDHelp.toNextSibling(nav))
        }

        // Back at the root, so the deleted list is found wherever it lies in the reply.
        root.setCursorPosition()
        if (VTDHelp.toFC(nav, "deleted") && VTDHelp.toFC(nav, "hash")) {
            do {
                val hash = VTDHelp.text(nav)
                val collectible = collectibleForHash(hash)
                // Also removes any local deletion record for this hash, so the same deletion is
                // not sent back to the cloud.
                if (collectible != null && !collectible.isDirty) {
                    mDatabase.deleteCollectibles(TIntArrayList(intArrayOf(collectible.id)))
                    val deleteBuilder = mDatabase.getDaoForClass(DeletedBase::class.java).deleteBuilder()
                    deleteBuilder.where().eq(DeletedBase.COLUMN_NAME_HASH, SelectArg(hash))
                    deleteBuilder.delete()
                    count++
                }
            } while (VTDHelp.toNextSibling(nav))
        }
        return count
    }

    /**
     * The first collectible with this hash, or null; the hash is bound through SelectArg rather
     * than written into the SQL.
     */
    private fun collectibleForHash(hash: String?): Collectible? {
        return mDatabase.getDaoForClass(mDatabase.helper.mainCollectibleClass).queryBuilder()
            .where().eq(Collectible.COLUMN_NAME_HASH, SelectArg(hash)).queryForFirst()
    }

    /**
     * side is "front" or "back". The file at path is posted as a JPEG body, with the access token
     * as a bearer token.
     */
    private fun uploadCover(params: SyncParameters, hash: String, side: String, path: String) {
        val request = Request.Builder()
            .url(HostOverride.apply("${params.syncUrl}/sync/cover?hash=$hash&side=$side"))
            .header("Authorization", "Bearer ${params.accessToken}")
            .post(File(path).asRequestBody("image/jpeg".toMediaType()))
            .build()
        client.newCall(request).execute().use { response ->
            val parsed = CLZResponse.DefaultParser().parseResponse(response.body?.string())
            // Fails when either the HTTP status or the parsed reply reports an error. An empty
            // parsed message is replaced by one with the code, e.g. "Cover upload failed: HTTP
            // 500".
            if (parsed.isError || !response.isSuccessful) {
                throw IOException(parsed.responseMessage.ifEmpty { "Cover upload failed: HTTP ${response.code}" })
            }
        }
    }

    /**
     * Error replies and XML that can't be read become IOExceptions, which stop the sync and give
     * backgroundAction its message.
     */
    private suspend fun request(params: SyncParameters, path: String, data: String): VTDNav {
        val response = query(this, params.appName, prefs, params, path, data)
        if (response.isError) {
            throw IOException(response.responseMessage)
        }
        return VTDHelp.navigatorInRootForXMLString(response.result) ?: throw IOException("Invalid XML received")
    }

    private fun progress(message: String) {
        // Posted so listener runs on the main thread although progress is called from the
        // background thread.
        mMainThreadHandler.post { listener?.cloudSyncProgress(message) }
    }

    companion object {
        /**
         * Upper bound on the items per get request, sent as max.
         */
        private const val CHUNK_SIZE = 100

        /**
         * The cloud's user id, update count and clear count; no data is exchanged.
         */
        suspend fun getFastSyncState(context: Context, appName: String, prefs: Prefs, syncParameters: SyncParameters): SyncStateData {
            // Empty data: the state request carries only the field set version.
            val response = query(context, appName, prefs, syncParameters, "/sync/state", "")
            val nav = VTDHelp.navigatorInRootForXMLString(response.result)
            if (response.isError || nav == null) {
                // A reply whose XML can't be read is turned into a new error response, so callers
                // need to check only isError.
                return SyncStateData(if (response.isError) response else CLZResponse(true, -1, "Invalid XML received"), null, 0, 0)
            }
            return SyncStateData(response, VTDHelp.textForTag(nav, "userid"), VTDHelp.intForTag(nav, "updatecount"), VTDHelp.intForTag(nav, "clearcount"))
        }

        /**
         * OK before the first sync; otherwise the cloud must hold the same account, not be
         * cleared since, and have at least the updates already received.
         */
        fun getSyncStateAnalysis(lastSyncedUserID: String?, lastUpdateCount: Int, lastClearCount: Int, data: SyncStateData): SyncState {
            // Checked in order, so a missing saved user returns OK before the user comparison.
            // Example: saved user A, clear count 2, update count 150. The cloud reporting A, 2,
            // 120 gives CLOUD_CLEARED; A, 2, 160 gives OK; any other user gives DIFFERENT_USER.
            return when {
                lastSyncedUserID == null -> SyncState.OK
                lastSyncedUserID != data.userID -> SyncState.DIFFERENT_USER
                lastClearCount != data.clearCount || lastUpdateCount > data.updateCount -> SyncState.CLOUD_CLEARED
                else -> SyncState.OK
            }
        }

        /**
         * Wraps data in a query element after the field set version and posts it to the sync URL
         * followed by path.
         */
        private suspend fun query(context: Context, appName: String, prefs: Prefs, params: SyncParameters, path: String, data: String): CLZResponse {
            val xml = XMLStringBuilder().appendOpenTag("query").appendWithTagName(params.fieldSetVersion, "fieldsetversion")
                .appendOpenTag("data").append(data).appendCloseTag("data").appendCloseTag("query")
            return QueryExecutor.mangledQuery(context, appName, prefs, params.syncUrl + path, xml.toString(), CLZResponse.DefaultParser())
        }
    }
}
