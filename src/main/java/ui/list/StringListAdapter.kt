/*
 * Shows plain strings in a RecyclerView, one text row per string, with ListAdapter diffing each
 * new list against the old one.
 */
package ui.list

import android.view.LayoutInflater
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.RelativeItemBinding

class StringListAdapter(
    private val onAddClick: (() -> Unit)
) : ListAdapter<String, StringListAdapter.StringViewHolder>(StringListAdapter.StringDiffCallback) {
    override fun onCreateViewHolder(
        parent: android.view.ViewGroup,
        viewType: Int
    ): StringViewHolder {
        val binding = RelativeItemBinding.inflate(LayoutInflater.from(parent.context))
        return StringViewHolder(binding, onAddClick)
    }

    override fun onBindViewHolder(holder: StringViewHolder, position: Int) {
        holder.bindText(getItem(position)!!)
    }

    /**
     * A string serves as both its own identity and its own content. Any change of text therefore
     * counts as removing one row and inserting another, and equal strings compare as the same row.
     */
    object StringDiffCallback : DiffUtil.ItemCallback<String>() {
        override fun areItemsTheSame(oldItem: String, newItem: String): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: String, newItem: String): Boolean {
            return oldItem == newItem
        }
    }

    class StringViewHolder(
        private val binding: RelativeItemBinding,
        private val onAddClick: () -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Only the text is set on each bind, and nothing else in the row changes.
         */
        fun bindText(string: String) {
            binding.itemText.text = string
        }
    }
}
