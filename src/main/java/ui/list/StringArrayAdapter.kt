/*
 * A spinner adapter that pairs each displayed sort label with a stored sort value at the same
 * position, both read from string-array resources.
 */
package ui.list

import android.content.Context
import app.resources.ArrayIds
import app.spinner.BaseSpinnerAdapter

class StringArrayAdapter(context: Context) : BaseSpinnerAdapter(context) {
    private val labels: List<String> = context.resources.getStringArray(ArrayIds.sortLabels).asList()
    private val values: List<String> = context.resources.getStringArray(ArrayIds.sortValues).asList()

    override fun getItem(position: Int): CharSequence = labels[position]

    override fun getCount() = labels.size

    /**
     * Assumes the two arrays line up by position. A position past the end of values throws
     * IndexOutOfBoundsException.
     */
    fun getValue(position: Int): String {
        return values[position]
    }
}
