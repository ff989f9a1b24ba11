/*
 * Shows the user's quick launch app selection and lets them add or remove apps. onCreate asks the
 * view model to load the selection. setUpView then stacks three adapters in one list and observes
 * selectedApps, and each emitted list rebuilds all three adapters and switches frameText and
 * addButton on or off. Adding opens QuickLaunchChooseActivity and removing goes through the view
 * model, so the screen changes only when selectedApps emits again. Each resume also dismisses the
 * suggestion card once it has been shown.
 */
package com.motorola.appforecast.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ui.list.PackageListAdapter
import ui.list.StringListAdapter
import app.ui.binding.FrameListBinding
import androidx.core.content.ContextCompat
import events.QuickLaunchEvents
import app.logging.AppLogger
import app.data.AppInfo
import app.model.AppItem
import app.prefs.CheckinPrefs
import app.resources.DrawableIds
import app.resources.StringIds
import app.ui.CompatBaseActivity
import viewmodel.memory.QuickLaunchSettingsViewModel

/**
 * Settings screen listing the selected apps in one RecyclerView: a header prompt, the removable
 * entries, and an add row, driven by selectedApps.
 */
class QuickLaunchSettingsActivity : CompatBaseActivity() {
    companion object {
        private val TAG = QuickLaunchSettingsActivity::class.java.simpleName
    }

    private lateinit var binding: FrameListBinding
    private lateinit var appList: RecyclerView
    private val appListViewModel by viewModels<QuickLaunchSettingsViewModel>()

    /**
     * Runs on every resume. It dismisses only after the card has been shown at least once and only
     * if it is not already dismissed, so repeat visits do nothing and log nothing.
     */
    private fun closeSuggestionCard() {
        if (CheckinPrefs.getShownCount() > 0L && !CheckinPrefs.isDismissed()) {
            CheckinPrefs.dismiss()
            AppLogger.debug(TAG, "closeSuggestionCard", "Not show Quick Launch suggestion card")
        }
    }

    private fun setUpView() {
        binding = FrameListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeAsUpIndicator(DrawableIds.iconBack)
        actionBar?.elevation = 0F

        appList = binding.frameList
        // The header rows and the add row both open the chooser, while only the selected-app rows
        // get the remove callback.
        val stringListAdapter = StringListAdapter(::onAddClick)
        val addListAdapter = PackageListAdapter(::onAddClick, null, null)
        val removeListAdapter = PackageListAdapter(null, null, ::onPackageRemove)
        val concatAdapter = ConcatAdapter(
            stringListAdapter, // Header
            removeListAdapter,
            addListAdapter, // Footer
        )
        appList.adapter = concatAdapter
        appList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false).also {
            it.stackFromEnd = false
        }

        // A null emission is ignored and leaves whatever was drawn last on screen.
        appListViewModel.selectedApps.observe(this) {
            AppLogger.verbose(TAG, "getSelectedApps", it.toString())
            it?.let { list ->
                if (list.size > 0) {
                    binding.frameText.visibility = View.VISIBLE
                    stringListAdapter.submitList(ArrayList())
                    removeListAdapter.submitList(list)
                    // The add row is offered only while fewer than three apps are selected: with
                    // two selected it appears, and with three the footer is cleared. If the add
                    // icon cannot be loaded, listOfNotNull yields an empty list and no add row
                    // shows.
                    val addList = if (list.size < 3) {
                        listOfNotNull(ContextCompat.getDrawable(this@QuickLaunchSettingsActivity, DrawableIds.iconAdd)?.let {
                            AppItem(
                                AppInfo(
                                    getString(StringIds.addApp),
                                    it,
                                    getString(StringIds.addApp)
                                ),
                                0
                            )
                        })
                    } else {
                        null
                    }
                    addListAdapter.submitList(addList)
                    // While any app is selected, the add row in the list takes the place of the
                    // separate addButton.
                    addButton?.visibility = View.GONE
                } else {
                    binding.frameText.visibility = View.GONE
                    // With an empty selection the header shows the single prompt string and both
                    // package adapters are cleared, so only the prompt and addButton remain.
                    stringListAdapter.submitList(arrayOf(getString(StringIds.quickLaunchPrompt)).toList())
                    addListAdapter.submitList(null)
                    removeListAdapter.submitList(null)
                    addButton?.visibility = View.VISIBLE
                }
            }
        }

        // addButton starts visible, and the observer hides it once a non-empty selection arrives.
        addButton?.let {
            it.visibility = View.VISIBLE
            it.text = resources.getString(StringIds.addApp)
            it.setOnClickListener { onAddClick() }
        }
    }

    private fun onAddClick() {
        AppLogger.info(TAG, "onAddClick")
        val intent = Intent(
            this,
            QuickLaunchChooseActivity::class.java
        )
        // The header, the add row and addButton all reach this method, so every add path is
        // reported.
        QuickLaunchEvents.reportAddClick()
        startActivity(intent)
    }

    private fun onPackageRemove(packageInfo: AppItem) {
        AppLogger.verbose(TAG, "onPackageRemove", "packageInfo: $packageInfo")
        // The lists are not edited here. The screen waits for the next selectedApps value to redraw.
        appListViewModel.removeSelectedApp(packageInfo.appInfo.packageName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.info(TAG, "onCreate")
        // Starts observation before setUpView subscribes to selectedApps.
        appListViewModel.loadSelectedApps(this)
        setUpView()
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLogger.info(TAG, "onDestroy")
        // Releases the view model data when the activity is destroyed, and onCreate loads it again
        // on the next launch.
        appListViewModel.clearData()
    }

    override fun onResume() {
        super.onResume()
        AppLogger.info(TAG, "onResume")
        closeSuggestionCard()
    }
}
