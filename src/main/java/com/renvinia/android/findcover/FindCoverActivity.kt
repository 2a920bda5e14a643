/*
 * Builds its whole screen in code: a toolbar, a keyword field filled with the collectible's title,
 * a status line and a three-column image grid. Each search sends a Core query, reads the reply
 * into pairs of full URL and thumbnail, and replaces the grid's list. Tapping a cell downloads
 * that image, stores it as the front cover, saves the collectible and closes with RESULT_OK. A
 * first search starts as soon as the screen opens.
 */
package com.renvinia.android.findcover

import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.android.CLZApplication
import com.renvinia.android.CoreSearch
import com.renvinia.android.entity.Collectible
import com.renvinia.android.search.CoreParametersFindCover
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.util.QueryExecutor
import com.renvinia.android.util.VTDHelp
import com.renvinia.android.util.downloadCover
import com.squareup.picasso.Picasso
import com.ximpleware.BookMark
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Searches cover images online (Core's image search) for one collectible, given by the extra
 * [INTENT_EXTRA_COLLECTIBLE_ID], and makes the picked image its front cover.
 */
class FindCoverActivity : AppCompatActivity() {

    companion object {
        const val INTENT_EXTRA_COLLECTIBLE_ID = "INTENT_EXTRA_COLLECTIBLE_ID"
    }

    private val app = CLZApplication.instance
    private lateinit var collectible: Collectible
    private lateinit var statusTextView: TextView
    /**
     * Pairs of full image URL and optional thumbnail URL; each search swaps in a new list before
     * notifying the adapter.
     */
    private var images: List<Pair<String, String?>> = emptyList()
    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val imageView = ImageView(parent.context)
            // Cell height is 160 dp turned into pixels, so a density of 2.0 gives 320 px.
            imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (160 * resources.displayMetrics.density).toInt())
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            return object : RecyclerView.ViewHolder(imageView) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val (url, thumb) = images[position]
            // The thumbnail is loaded when there is one, but the click always passes the full URL
            // to useCover.
            Picasso.get().load(thumb ?: url).into(holder.itemView as ImageView)
            holder.itemView.setOnClickListener { useCover(url) }
        }

        override fun getItemCount() = images.size
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives id 0; collectible must be set here because search and useCover
        // read it.
        collectible = app.database.getCollectible(intent.getIntExtra(INTENT_EXTRA_COLLECTIBLE_ID, 0))

        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        val toolbar = Toolbar(this)
        root.addView(toolbar)
        val searchRow = LinearLayout(this)
        val keywordEditText = EditText(this)
        keywordEditText.setText(collectible.title)
        // Zero width with weight 1 lets the field take all width left beside the button.
        searchRow.addView(keywordEditText, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        val searchButton = Button(this)
        searchButton.text = "Search"
        searchButton.setOnClickListener { search(keywordEditText.text.toString()) }
        searchRow.addView(searchButton)
        root.addView(searchRow)
        statusTextView = TextView(this)
        root.addView(statusTextView)
        val recyclerView = RecyclerView(this)
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.adapter = adapter
        // Zero height with weight 1 makes the grid fill the space below the status line.
        root.addView(recyclerView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)

        setSupportActionBar(toolbar)
        supportActionBar?.title = "Find Cover"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        search(collectible.title)
    }

    private fun search(keyword: String) {
        val parameters = CoreParametersFindCover(CoreSearchParametersBase(this, app.iapHelper, app.prefs), listOf(keyword))
        statusTextView.text = "Searching..."
        lifecycleScope.launch {
            val response = QueryExecutor.mangledQuery(this@FindCoverActivity, app.appConstants.connectUtilAppName, app.prefs,
                parameters.searchUrlString, parameters.xmlQueryString, CoreSearch.CoreSearchResponseParser())
            val found = ArrayList<Pair<String, String?>>()
            val nav = VTDHelp.navigatorInRootForXMLString(response.result)
            // Only image elements under images are read; an image without a url child is skipped.
            if (!response.isError && nav != null && VTDHelp.toFC(nav, "images") && VTDHelp.toFC(nav, "image")) {
                do {
                    // The bookmark returns the cursor to the image element after the tag lookups,
                    // so toNextSibling steps to the next image.
                    val bookMark = BookMark(nav)
                    VTDHelp.textForTag(nav, "url")?.let { found.add(Pair(it, VTDHelp.textForTag(nav, "thumb"))) }
                    bookMark.setCursorPosition()
                } while (VTDHelp.toNextSibling(nav))
            }
            images = found
            adapter.notifyDataSetChanged()
            // Checks run in this order, so a failed request shows its own message even when the
            // XML could not be parsed.
            statusTextView.text = when {
                response.isError -> response.responseMessage
                nav == null -> "Invalid XML received"
                found.isEmpty() -> "No covers found"
                else -> "Tap a cover to use it"
            }
        }
    }

    private fun useCover(url: String) {
        statusTextView.text = "Downloading cover..."
        lifecycleScope.launch {
            try {
                val file = downloadCover(url, app.filePathHelper)
                // Saving the cover, deleting the downloaded temporary file and saving the
                // collectible run on the IO dispatcher; the activity is finished only after they
                // return.
                withContext(Dispatchers.IO) {
                    collectible.setFrontCoverFile(file, false, 0, app.filePathHelper)
                    file.delete()
                    collectible.isDirty = true
                    app.database.saveCollectibleChanges(collectible, false, true)
                }
                setResult(RESULT_OK)
                finish()
            } catch (e: IOException) {
                statusTextView.text = "Download failed: ${e.message}"
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes without setting a result.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
