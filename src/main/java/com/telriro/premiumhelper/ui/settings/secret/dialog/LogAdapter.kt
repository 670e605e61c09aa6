/*
 * Shows log entries as a RecyclerView list in which each row has a time-stamped title and details
 * that a tap reveals or hides. The adapter keeps a set of expanded entries. A tap in a view holder
 * toggles the entry in that set and asks for the row to be rebound, and bind reads the same set to
 * choose whether the details are visible. LogDiffCallback decides which rows stay the same across
 * list updates, and full data-class equality decides whether a kept row needs rebinding.
 */
package com.telriro.premiumhelper.ui.settings.secret.dialog

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import databinding.LogItemBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LogAdapter : ListAdapter<LogEntry, LogAdapter.LogViewHolder>(LogDiffCallback()) {

    // Entries whose details are currently expanded
    private val selectedEntries = mutableSetOf<LogEntry>()

    inner class LogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val binding = LogItemBinding.bind(itemView)

        init {
            itemView.setOnClickListener {
                // A row tapped while the list is updated has no position, and the tap is dropped.
                if (bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // The set is keyed by data-class equality, so two entries with equal fields expand
                // and collapse together.
                val entry = getItem(bindingAdapterPosition)

                if (selectedEntries.contains(entry)) {
                    selectedEntries.remove(entry)
                } else {
                    selectedEntries.add(entry)
                }
                // Rebinding this row makes bind read the set again and show or hide the details.
                notifyItemChanged(bindingAdapterPosition)
            }
        }

        fun bind(entry: LogEntry) {
            val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
            val timeStr = timeFormat.format(Date(entry.timestamp))

            val titleText = "[$timeStr] ${entry.title}"

            // With a tint, one span over the whole title sets its colour; without a tint, the
            // view's text colour is set to white instead.
            entry.tintColor?.let { color ->
                val spannable = SpannableStringBuilder(titleText)
                spannable.setSpan(
                    ForegroundColorSpan(color),
                    0,
                    titleText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                binding.tvTitle.text = spannable
            } ?: run {
                binding.tvTitle.text = titleText
                binding.tvTitle.setTextColor(Color.WHITE)
            }

            // Empty parts are dropped before joining: screen "Home" with details "x" gives
            // "[Screen: Home] x", no screen gives just "x", and both empty give an empty string.
            val screenTag = entry.screenName?.let { "[Screen: $it]" } ?: ""
            val details = listOf(screenTag, entry.details)
                .filter { it.isNotEmpty() }
                .joinToString(" ")

            binding.tvDetails.text = details

            binding.tvDetails.visibility =
                if (selectedEntries.contains(entry)) View.VISIBLE else View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogViewHolder {
        val binding = LogItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return LogViewHolder(binding.root)
    }

    override fun onBindViewHolder(holder: LogViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    private class LogDiffCallback : DiffUtil.ItemCallback<LogEntry>() {
        /**
         * screenName and tintColor are left out, so an entry that differs only in them counts as
         * the same row with changed contents and is rebound in place.
         */
        override fun areItemsTheSame(oldItem: LogEntry, newItem: LogEntry): Boolean {
            return oldItem.timestamp == newItem.timestamp &&
                    oldItem.type == newItem.type &&
                    oldItem.title == newItem.title &&
                    oldItem.details == newItem.details
        }

        override fun areContentsTheSame(oldItem: LogEntry, newItem: LogEntry): Boolean {
            return oldItem == newItem
        }
    }
}
