/*
 * Shows a submitted list of PackageItem rows and updates them through DiffUtil. A tap changes the
 * row's own item, sets the box directly instead of waiting for a new list, then passes that item
 * to onItemClick. Rows are matched across lists by package name.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.bindings.RowBinding
import model.PackageItem

/** Focal-mode rows: icon, label and a box checked while the app is frozen. A tap flips it. */
class AppListItemAdapter(private val onItemClick: (PackageItem) -> Unit) :
    ListAdapter<PackageItem, AppListItemAdapter.RowHolder>(Diff) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder =
        RowHolder(RowBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val item = getItem(position)
        holder.binding.icon.setImageDrawable(item.appEntry.icon)
        holder.binding.title.text = item.appEntry.label
        holder.binding.checkBox.isChecked = item.isFrozen
        holder.binding.rootView.setOnClickListener {
            // The listener holds the item from bind time and changes that same object, so both the
            // list and the click handler see the new flag.
            item.isFrozen = !item.isFrozen
            holder.binding.checkBox.isChecked = item.isFrozen
            onItemClick(item)
        }
    }

    class RowHolder(val binding: RowBinding) : RecyclerView.ViewHolder(binding.rootView)

    private object Diff : DiffUtil.ItemCallback<PackageItem>() {
        /**
         * A refreshed list with the same package name updates the existing row instead of removing
         * it and inserting a new one.
         */
        override fun areItemsTheSame(oldItem: PackageItem, newItem: PackageItem) =
            oldItem.appEntry.packageName == newItem.appEntry.packageName

        /**
         * When both sides are the same instance, the flag check is always true, so the result
         * depends only on identity: a new PackageItem object for the same package is always
         * rebound.
         */
        override fun areContentsTheSame(oldItem: PackageItem, newItem: PackageItem) =
            oldItem === newItem && oldItem.isFrozen == newItem.isFrozen
    }
}
