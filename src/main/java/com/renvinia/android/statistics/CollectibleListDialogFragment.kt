package com.renvinia.android.statistics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.android.database.PartialResult

/**
 * A dialog listing [partialResults] with the subclass's adapter.
 */
abstract class CollectibleListDialogFragment : DialogFragment() {
    var partialResults: List<PartialResult>? = null

    abstract fun getAdapter(): RecyclerView.Adapter<*>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = getAdapter()
        }
}
