package com.renvinia.android.add

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.CLZStringUtils
import com.renvinia.javamobile.android.games.R

/**
 * A list of options with a search bar, headed by a "no choice" row; the listener gets the picked
 * option, or null for the "no choice" row.
 */
class OptionsWithSearchDialogFragment : DialogFragment() {

    interface Listener {
        fun optionPicked(option: String?)
    }

    private var title = ""
    private var noChoiceTitle = ""
    private var options: List<String> = emptyList()
    private var listener: Listener? = null
    private var shownOptions: List<String?> = emptyList()
    private lateinit var recyclerView: RecyclerView

    fun setTitle(title: String) {
        this.title = title
    }

    fun setNoChoiceTitle(noChoiceTitle: String) {
        this.noChoiceTitle = noChoiceTitle
    }

    fun setOptions(options: List<String>) {
        this.options = options
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    private class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.textView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.options_with_search_fragment, container, false)
        view.findViewById<Toolbar>(R.id.toolbar).title = title
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = object : RecyclerView.Adapter<OptionViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
                return OptionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.options_with_search_cell, parent, false))
            }

            override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
                val option = shownOptions[position]
                holder.textView.text = option ?: noChoiceTitle
                holder.itemView.setOnClickListener { listener?.optionPicked(option) }
            }

            override fun getItemCount() = shownOptions.size
        }
        view.findViewById<EditText>(R.id.searchBar).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                filter(editable.toString())
            }

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
        })
        filter("")
        return view
    }

    /**
     * The "no choice" row shows only while the search is empty.
     */
    private fun filter(query: String) {
        val normalizedQuery = CLZStringUtils.normalizeForSearchingNotNull(query)
        shownOptions = if (normalizedQuery.isEmpty()) {
            listOf<String?>(null) + options
        } else {
            options.filter { CLZStringUtils.normalizeForSearchingNotNull(it).contains(normalizedQuery) }
        }
        recyclerView.adapter?.notifyDataSetChanged()
    }
}
