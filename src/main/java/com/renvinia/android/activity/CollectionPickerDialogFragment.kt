/*
 * Shows a dialog listing the sub-collections of one collection type and reports the one the user
 * taps. The type filter lives in the fragment arguments. The filtered list is kept in an
 * activity-scoped view model, so it survives recreation. The adapter reads that list each time it
 * counts or binds rows.
 */
package com.renvinia.android.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.entity.SubCollection
import com.renvinia.android.enums.CollectionType
import com.renvinia.android.util.ExtraSpaceVerticalLinearLayoutManager
import com.renvinia.android.view.DividerItemDecoration
import com.renvinia.javamobile.android.games.R

class CollectionPickerDialogFragment() : DialogFragment() {
  /**
   * Keeping the filter in the arguments bundle lets it survive when the system rebuilds the
   * fragment through the no-argument constructor.
   */
  constructor(collectionTypeFilter: CollectionType) : this() {
    arguments = Bundle().apply { putSerializable("collectionTypeFilter", collectionTypeFilter) }
  }

  /**
   * `requireArguments` throws if no arguments were set. A missing key fails the cast.
   */
  val collectionTypeFilter: CollectionType
    get() = requireArguments().getSerializable("collectionTypeFilter") as CollectionType

  /**
   * Holds the filtered list across configuration changes. A null list shows as an empty dialog.
   */
  class MyViewModel : ViewModel() {
    var subCollections: List<SubCollection>? = null
  }

  private lateinit var viewModel: MyViewModel

  /**
   * Not saved with the fragment, so after recreation it is null until it is set again. While it is
   * null, taps do nothing.
   */
  var listener: Listener? = null

  private val database = CLZApplicationGames.getInstance().database

  private lateinit var recyclerView: RecyclerView
  private lateinit var pickCollectionTextView: TextView

  private val adapter = object : RecyclerView.Adapter<MyViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
      val v = LayoutInflater.from(parent.context)
      return MyViewHolder(v.inflate(R.layout.fragment_main_collection_picker_cell, parent, false))
    }

    override fun getItemCount(): Int {
      // A null list counts as zero rows.
      return viewModel.subCollections?.size ?: 0
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
      // A null list or a null entry leaves the row unbound.
      viewModel.subCollections?.get(position)?.let { subCollection ->
        holder.collectionTypeImageView.setImageResource(subCollection.collectionType.resourceId)
        holder.titleTextView.text = subCollection.displayName

        holder.itemView.setOnClickListener {
          // The fragment is passed along so the listener can dismiss it or tell pickers apart.
          listener?.onCollectionSelected(this@CollectionPickerDialogFragment, subCollection)
        }
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Scoped to the activity, so any fragment in the same activity asking for this class gets this
    // same instance.
    viewModel = ViewModelProvider(requireActivity())[MyViewModel::class.java]
    // The list is filtered only on a fresh start. On recreation the earlier list in the view model
    // is reused.
    if (savedInstanceState == null) {
      @Suppress("UNCHECKED_CAST")
      viewModel.subCollections = (database.subCollections as List<SubCollection>)
        .filter { subCollection ->
          subCollection.collectionType == collectionTypeFilter
        }
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_main_collection_picker, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    recyclerView = view.findViewById(R.id.recyclerView)
    recyclerView.layoutManager = ExtraSpaceVerticalLinearLayoutManager(view.context)
    recyclerView.addItemDecoration(DividerItemDecoration(context, 1, 2))
    // The adapter is attached after the layout manager and divider are set.
    recyclerView.adapter = adapter

    pickCollectionTextView = view.findViewById(R.id.pickCollectionTextView)
    pickCollectionTextView.text = "Pick a collection to add to"
  }

  private inner class MyViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val collectionTypeImageView: ImageView = itemView.findViewById(R.id.collectionTypeImageView)
    val titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
  }

  /**
   * Callers set `listener` to learn which sub-collection was picked.
   */
  interface Listener {
    fun onCollectionSelected(fragment: CollectionPickerDialogFragment, collection: SubCollection)
  }
}
