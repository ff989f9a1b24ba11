/*
 * Hosts the settings screen: a frame holding SettingsFragment, with a top banner that asks for
 * usage access. The view model's usagePermission LiveData drives the banner, which shows only when
 * permission is missing, quick launch is supported and the full AI feature is not. Each resume
 * asks the view model to refresh status and app count and cancels the forecast notification. The
 * options menu schedules a data clear, shows licenses, opens help, or finishes the activity.
 */
package com.motorola.appforecast.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.fragment.app.DialogFragment
import app.ui.binding.LayoutFrameBinding
import com.google.android.material.appbar.AppBarLayout
import com.motorola.appforecast.ui.widget.ViewTopBanner
import app.dialogs.LicensesDialog
import app.dialogs.SettingsFragment
import app.feature.AiFeatureChecker
import app.forecast.core.AppForecastNotifier
import app.forecast.core.AppUsagePermission
import app.logging.AppLogger
import app.resources.DrawableIds
import app.resources.MenuIds
import app.resources.ViewIds
import app.ui.CompatBaseActivity
import viewmodel.memory.AppForecastSettingsViewModel
import app.zram.AppSettings

/**
 * App Forecast main settings activity.
 */
class AppForecastSettingsActivity : CompatBaseActivity(), View.OnClickListener {

    private lateinit var binding: LayoutFrameBinding
    private lateinit var mViewTopBanner : ViewTopBanner
    /**
     * Scoped to this activity through the viewModels delegate, so it outlives configuration
     * changes.
     */
    private val viewModel: AppForecastSettingsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppLogger.debug(logTag, "onCreate")
        setupViews()

        // Registered after setupViews because the callback touches the lateinit banner, which
        // would throw UninitializedPropertyAccessException if read before assignment.
        viewModel.usagePermission.observe(this) { hasPermission ->
            AppLogger.info(logTag, "onCreate", "hasUsagePermission: $hasPermission")
            applyBannerVisibility(hasPermission)
        }
    }

    override fun onResume() {
        super.onResume()
        AppLogger.debug(logTag, "onResume")

        // Called on every resume, so values are re-read whenever the screen comes back to the
        // foreground.
        viewModel.refreshApStatus()
        viewModel.refreshAppCountAsync()

        AppForecastNotifier.cancelNotification()
    }

    private fun setupViews() {
        binding = LayoutFrameBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // replace puts a new SettingsFragment in the container; commit only schedules the
        // transaction.
        supportFragmentManager.beginTransaction().replace(
            ViewIds.layoutContainer, SettingsFragment()
        ).commit()

        // actionBar may be null, in which case the safe calls skip both setup steps.
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeAsUpIndicator(DrawableIds.iconBack)

        mViewTopBanner = binding.bannerView
        mViewTopBanner.setPositiveButtonClickListener(this)
    }

    private fun showLicenses() {
        val dialog: DialogFragment = LicensesDialog()
        dialog.show(supportFragmentManager, "LicensesDialogFragment")
    }

    /**
     * Only the banner's positive button reacts; clicks from any other view fall through the when
     * and do nothing.
     */
    override fun onClick(view: View?) {
        if (view != null) {
            when(view) {
                mViewTopBanner.getPositiveButton() -> AppUsagePermission.requestUsagePermission()
            }
        }
    }

    private fun applyBannerVisibility(visible: Boolean) {
        // The flag passed in is the usage permission state. Example: permission false, quick
        // launch supported and full AI unsupported gives VISIBLE. Any other case, such as
        // permission true, hides the banner and expands the app bar.
        if (!visible && AiFeatureChecker.isQuickLaunchSupported() &&
            !AiFeatureChecker.isSupported()) {
            mViewTopBanner.visibility = View.VISIBLE
        } else {
            mViewTopBanner.visibility = View.GONE

            val layout: AppBarLayout? = findAppBarLayout()
            // findAppBarLayout may return null, and then the expand step is skipped.
            layout?.setExpanded(true)
        }
    }

    /**
     * Returns true for every item, including unmatched ones, so super.onOptionsItemSelected never
     * sees them.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        when (itemId) {
            ViewIds.menuClearData -> AppSettings.scheduleClear()
            ViewIds.menuLicenses -> showLicenses()
            android.R.id.home -> finish()
            ViewIds.menuHelp -> {
                val intent = Intent()
                intent.action = "com.motorola.help.VIEW_HELP"
                intent.putExtra("topic", "help_url_performance")
                // startActivity throws ActivityNotFoundException when nothing resolves this
                // action.
                startActivity(intent)
            }
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(MenuIds.settingsMenu, menu)

        return super.onCreateOptionsMenu(menu)
    }

    companion object {
        private val logTag: String = AppForecastSettingsActivity::class.java.simpleName
    }
}
