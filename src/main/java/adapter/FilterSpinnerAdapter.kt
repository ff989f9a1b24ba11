package adapter

import android.content.Context
import app.spinner.BaseSpinnerAdapter
import com.motorola.appforecast.R

/** The focal list's filter: installed apps or system apps. */
class FilterSpinnerAdapter(context: Context) : BaseSpinnerAdapter(context) {
    private val labels = context.resources.getStringArray(R.array.focal_filter_labels)
    private val types = context.resources.getStringArray(R.array.focal_filter_types)

    override fun getItem(position: Int): CharSequence = labels[position]

    override fun getCount() = labels.size

    /** "installed_apps" or "system_apps". */
    fun getFilterType(position: Int): String = types[position]
}
