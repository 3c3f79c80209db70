/*
 * A RecyclerView adapter for any item type with a single row layout. Submitted lists are diffed by
 * item equality. Each bound row is handed to the caller's body lambda together with its item and
 * position.
 */
package com.cydelio.drivinglicencedltsmartqueueguide.common.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * Inflates layoutId for every item and lets body fill the row.
 */
abstract class GenericListAdapter<T : Any>(
    private val layoutId: Int,
    private val body: (T, ViewHolder, Int) -> Unit
) : ListAdapter<T, GenericListAdapter.ViewHolder>(object : DiffUtil.ItemCallback<T>() {
    /**
     * Both checks use equals. An item equal to its old self keeps its row without a rebind, while
     * an unequal one counts as removed and inserted rather than changed.
     */
    override fun areItemsTheSame(oldItem: T, newItem: T) = oldItem == newItem

    override fun areContentsTheSame(oldItem: T, newItem: T) = oldItem == newItem
}) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        body(getItem(position), holder, position)
    }
}
