/*
 * Home button closes this FragmentActivity, and every menu item reports as handled.
 */
package app.ui

import android.view.MenuItem

import androidx.fragment.app.FragmentActivity

abstract class HomeFinishActivity : FragmentActivity() {
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return true
    }
}
