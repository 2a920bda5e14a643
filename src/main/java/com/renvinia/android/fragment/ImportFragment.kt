/*
 * When the view is created, this opens a server socket on a free port and runs a thread that
 * accepts connections. It binds BonjourService with that port, and binds
 * ConnectivityMonitorService, whose status drives the Wi-Fi text and button. Each connection is
 * written to a temporary zip. Its first .xml entry is parsed, the database is deleted and the XML
 * is imported, and the answer line is written back. onDestroyView closes the socket, which ends
 * the accept loop, and unbinds both services.
 */
package com.renvinia.android.fragment

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renvinia.android.CLZApplication
import com.renvinia.android.XMLImport
import com.renvinia.android.roboguice.CollectibleParserConfigInterface
import com.renvinia.android.roboguice.LookUpItemParserConfigInterface
import com.renvinia.android.service.BackgroundRoboService
import com.renvinia.android.service.BonjourService
import com.renvinia.android.service.ConnectivityMonitorService
import com.renvinia.android.util.VTDHelp
import java.io.File
import java.io.IOException
import java.net.ServerSocket
import java.util.zip.ZipFile

/**
 * The Wi-Fi import from the desktop program. The phone listens on a port that [BonjourService]
 * advertises; the desktop program connects, sends its export zip and closes its side. The zip's
 * XML replaces the local database, and the phone answers one line: "OK count" or "ERROR message".
 */
abstract class ImportFragment : Fragment(), ConnectivityMonitorService.OnConnectivityDidChangeListener {

    /**
     * These configs are passed unchanged to XMLImport.importDesktopXml.
     */
    abstract val lookUpItemParserConfigInterface: LookUpItemParserConfigInterface
    /**
     * importZip creates this class with newInstance, so it needs a public no-argument constructor.
     */
    abstract val deleteDatabaseWorkFragmentClass: Class<out DeleteDatabaseWorkFragment>
    abstract val collectibleConfigProvider: CollectibleParserConfigInterface

    private val app = CLZApplication.instance
    private var serverSocket: ServerSocket? = null
    private lateinit var mWifiStatusTextView: TextView
    private lateinit var mWebUrlTextView: TextView
    private lateinit var mImportStatusTextView: TextView
    private lateinit var mEnableWifiButton: Button

    /**
     * The binding only keeps BonjourService running while the view exists; the binder is not used.
     */
    private val bonjourConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {}

        override fun onServiceDisconnected(name: ComponentName?) {}
    }

    private val connectivityConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // The listener is registered first and the current status is shown at once, so the
            // screen does not wait for the next change.
            val service = (binder as BackgroundRoboService.BackgroundServiceBinder).service as ConnectivityMonitorService
            service.setOnConnectivityDidChangeListener(this@ImportFragment)
            connectivityDidChange(service.currentStatus)
        }

        override fun onServiceDisconnected(name: ComponentName?) {}
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // 16 dp in pixels: at density 2.0 this is 32 px.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(padding, padding, padding, padding)
        mWifiStatusTextView = TextView(context)
        mWebUrlTextView = TextView(context)
        mImportStatusTextView = TextView(context)
        mEnableWifiButton = Button(context)
        mEnableWifiButton.text = "Enable Wi-Fi"
        mEnableWifiButton.setOnClickListener { startActivity(Intent(Settings.ACTION_WIFI_SETTINGS)) }
        for (view in listOf(mWifiStatusTextView, mEnableWifiButton, mWebUrlTextView, mImportStatusTextView)) {
            root.addView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Port 0 lets the system pick a free port; localPort reports the one it chose, and
        // BonjourService and the address text use it.
        val socket = ServerSocket(0)
        serverSocket = socket
        // accept blocks, so the loop runs on its own thread and not on the main thread.
        Thread { acceptImports(socket) }.start()
        val context = requireContext()
        context.bindService(Intent(context, BonjourService::class.java).putExtra("port", socket.localPort), bonjourConnection, Context.BIND_AUTO_CREATE)
        context.bindService(Intent(context, ConnectivityMonitorService::class.java), connectivityConnection, Context.BIND_AUTO_CREATE)
        showAddress()
    }

    override fun onDestroyView() {
        // Closing the socket makes the blocked accept throw an IOException, which ends
        // acceptImports.
        serverSocket?.close()
        requireContext().unbindService(bonjourConnection)
        requireContext().unbindService(connectivityConnection)
        super.onDestroyView()
    }

    override fun connectivityDidChange(status: ConnectivityMonitorService.Status) {
        mWifiStatusTextView.text = when (status) {
            ConnectivityMonitorService.Status.WIFI_OFF -> "Wi-Fi is off."
            ConnectivityMonitorService.Status.WIFI_ON_NOT_CONNECTED -> "Wi-Fi is not connected to a network."
            ConnectivityMonitorService.Status.WIFI_ON_CONNECTED -> "Connected to Wi-Fi."
        }
        mEnableWifiButton.visibility = if (status == ConnectivityMonitorService.Status.WIFI_ON_CONNECTED) View.GONE else View.VISIBLE
        showAddress()
    }

    private fun showAddress() {
        // WifiManager reports the address as an int with the first octet in the lowest byte, so
        // the shifts below read it lowest byte first: 0x0101A8C0 reads as 192.168.1.1.
        val ip = (requireContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo.ipAddress
        val address = "${ip and 0xff}.${ip shr 8 and 0xff}.${ip shr 16 and 0xff}.${ip shr 24 and 0xff}:${serverSocket?.localPort}"
        mWebUrlTextView.text = "In ${app.appConstants.desktopAppName}, export to this phone (${app.appConstants.zeroConfName}, $address)."
    }

    private fun acceptImports(socket: ServerSocket) {
        while (true) {
            // Any IOException from accept, including the one from closing the socket, ends the
            // thread.
            val client = try {
                socket.accept()
            } catch (e: IOException) {
                return
            }
            // use closes the client socket after the reply, whether or not the import worked.
            client.use {
                showImportStatus("Receiving data from ${app.appConstants.desktopAppName}...")
                val reply = try {
                    val zipFile = File(app.filePathHelper.tempPath, app.appConstants.importZipFileName)
                    // Reads until the sender closes its side, which is why the desktop program
                    // must close its output before waiting for the answer.
                    zipFile.outputStream().use { output -> it.getInputStream().copyTo(output) }
                    val count = importZip(zipFile)
                    // On failure the file is left in place; the next import overwrites it, because
                    // outputStream truncates.
                    zipFile.delete()
                    showImportStatus("Imported $count ${app.appConstants.collectibleNamePlural.lowercase()}.")
                    // Sets RESULT_OK on the host activity; this is skipped when the fragment has
                    // no activity.
                    activity?.setResult(Activity.RESULT_OK)
                    "OK $count"
                } catch (e: Exception) {
                    // Every exception, from reading, parsing or importing, becomes an ERROR line
                    // that carries its message.
                    showImportStatus("Import failed: ${e.message}")
                    "ERROR ${e.message}"
                }
                try {
                    it.getOutputStream().write("$reply\n".toByteArray())
                } catch (e: IOException) {
                    // The desktop program has already closed the connection; nothing to answer.
                }
            }
        }
    }

    private fun importZip(file: File): Int {
        // Only the first entry whose name ends in .xml is read, and it is read whole into memory
        // as UTF-8.
        val xml = ZipFile(file).use { zip ->
            val entry = zip.entries().asSequence().firstOrNull { it.name.endsWith(".xml") } ?: throw IOException("No XML file in the zip")
            zip.getInputStream(entry).use { it.readBytes().toString(Charsets.UTF_8) }
        }
        // The XML is parsed before the database is deleted, so a zip that does not parse leaves
        // the existing data untouched.
        val nav = VTDHelp.navigatorInRootForXMLString(xml) ?: throw IOException("Invalid XML received")
        // The delete runs synchronously on this worker thread, and the import follows into the
        // new, empty database.
        deleteDatabaseWorkFragmentClass.newInstance().deleteDatabaseSynchronized()
        return XMLImport.importDesktopXml(app.database, nav, lookUpItemParserConfigInterface.lookUpItemParserConfigs,
            collectibleConfigProvider.collectibleParserConfig, app.appConstants.collectibleTemplateListString, app.appConstants.connectXMLCollectibleTagString)
    }

    private fun showImportStatus(message: String) {
        // Views may only change on the UI thread. When the fragment has no activity, the message
        // is dropped.
        activity?.runOnUiThread { mImportStatusTextView.text = message }
    }
}
