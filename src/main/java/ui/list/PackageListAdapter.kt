/*
 * Shows a list of AppItem rows, each with an icon and a label, and ListAdapter diffs updates by
 * package name. The adapter passes three optional callbacks to each view holder. A row click
 * either runs onAddClick or hands the bound item to onAddCallback, and a click on the trailing
 * image hands the item to onRemoveCallback. Each holder remembers the item it last bound, so
 * listeners set once at creation act on whatever row it shows now.
 */
package ui.list

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.model.AppItem
import app.ui.binding.ImageRowBinding

class PackageListAdapter(
    private val onAddClick: (() -> Unit)?,
    private val onAddCallback: ((AppItem) -> Unit)?,
    private val onRemoveCallback: ((AppItem) -> Unit)?
) : ListAdapter<AppItem, PackageListAdapter.PackageViewHolder>(PackageListAdapter.PackageDiffCallback) {

    override fun onCreateViewHolder(
        parent: android.view.ViewGroup,
        viewType: Int
    ): PackageViewHolder {
        val binding = ImageRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PackageViewHolder(binding, onAddClick, onAddCallback, onRemoveCallback)
    }

    override fun onBindViewHolder(holder: PackageViewHolder, position: Int) {
        holder.bind(getItem(position)!!)
    }

    class PackageViewHolder(
        private val binding: ImageRowBinding,
        onAddClick: (() -> Unit)?,
        onAddCallback: ((AppItem) -> Unit)?,
        private val onRemoveCallback: ((AppItem) -> Unit)?
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Null until the first bind, so a click before then does nothing.
         */
        private var currentItem: AppItem? = null

        /**
         * Listeners are set once per holder, not on each bind. When both onAddClick and
         * onAddCallback are given, the second setOnClickListener replaces the first, so a row
         * click calls only onAddCallback.
         */
        init {
            onAddClick?.let { addClickListener ->
                binding.root.setOnClickListener {
                    addClickListener()
                }
            }
            onAddCallback?.let { addCallback ->
                binding.root.setOnClickListener {
                    currentItem?.let(addCallback)
                }
            }
            onRemoveCallback?.let { removeCallback ->
                binding.trailingImage.apply {
                    setOnClickListener {
                        currentItem?.let(removeCallback)
                    }
                }
            }
        }

        fun bind(packageInfo: AppItem) {
            currentItem = packageInfo
            binding.apply {
                leadingImage.background = packageInfo.appInfo.icon
                rowText.text = packageInfo.appInfo.label
                // The trailing image is hidden whenever there is no remove callback, since tapping
                // it would do nothing.
                if (onRemoveCallback == null) {
                    trailingImage.visibility = View.GONE
                } else {
                    trailingImage.visibility = View.VISIBLE
                }
            }
        }
    }

    object PackageDiffCallback : DiffUtil.ItemCallback<AppItem>() {
        /**
         * Rows match on package name, so an item whose other fields change is rebound in place
         * instead of being removed and added again.
         */
        override fun areItemsTheSame(oldItem: AppItem, newItem: AppItem): Boolean {
            return oldItem.appInfo.packageName == newItem.appInfo.packageName
        }

        override fun areContentsTheSame(oldItem: AppItem, newItem: AppItem): Boolean {
            // Uses AppItem's equals, so which fields count toward a content change depends on that
            // type.
            return oldItem == newItem
        }
    }
}
