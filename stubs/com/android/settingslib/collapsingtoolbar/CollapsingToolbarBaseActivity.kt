// Stand-in for the platform settings library's collapsing-toolbar base activity (not published as
// a package): puts the screen's content under a collapsing app bar whose toolbar is the platform
// action bar, with an "add" button below the content that screens may show.
package com.android.settingslib.collapsingtoolbar

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import com.google.android.material.appbar.AppBarLayout
import com.motorola.appforecast.R

open class CollapsingToolbarBaseActivity : FragmentActivity() {
    private var contentFrame: FrameLayout? = null
    private var appBarLayout: AppBarLayout? = null

    /** Hidden until a screen shows it. */
    var addButton: Button? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.settingslib_collapsing_base)
        contentFrame = findViewById(R.id.content_frame)
        appBarLayout = findViewById(R.id.app_bar)
        addButton = findViewById(R.id.add_button)
        val toolbar: Toolbar = findViewById(R.id.action_bar)
        setActionBar(toolbar)
        toolbar.title = title
    }

    override fun setContentView(view: View) {
        contentFrame?.apply {
            removeAllViews()
            addView(view)
        } ?: super.setContentView(view)
    }

    fun findAppBarLayout(): AppBarLayout? = appBarLayout
}
