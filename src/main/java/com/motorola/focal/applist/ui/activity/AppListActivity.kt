package com.motorola.focal.applist.ui.activity

import adapter.AppListItemAdapter
import adapter.FilterSpinnerAdapter
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.HomeFinishActivity
import com.android.settingslib.widget.settingsspinner.SettingsSpinner
import com.motorola.focal.R
import app.ui.bindings.ItemBinding
import app.freeze.FreezeUtil
import app.logging.AppLogger
import model.PackageItem
import app.apps.AppListViewModel

/**
 * @class AppListActivity
 *
 * @brief Provides the activity screen for frozen apps list.
 */
class AppListActivity : HomeFinishActivity(), AdapterView.OnItemSelectedListener {
    lateinit var mViewBind: ItemBinding
    lateinit var mViewModel: AppListViewModel
    private lateinit var mAppListItemAdapter: AppListItemAdapter
    private lateinit var mFilterSpinnerAdapter: FilterSpinnerAdapter

    companion object {
        //log tag
        private val TAG = AppListActivity::class.java.simpleName
    }

    /**
     * Each observer reacts to a single event and ignores the rest; both are attached in
     * createObservers.
     */
    private val pauseObserver = LifecycleEventObserver { source, event ->
        onPauseEvent(source, event)
    }
    private val resumeObserver = LifecycleEventObserver { source, event ->
        onResumeEvent(source, event)
    }

    /**
     * Refreshes the Focal icon on the screen as per the freeze feature state.
     */
    private fun updateFocalIcon() {
        if (FreezeUtil.isFeatureEnabled) {
            mViewBind.fab.setImageResource(R.drawable.ic_focal_on)
        } else {
            mViewBind.fab.setImageResource(R.drawable.ic_focal_off)
        }
    }

    /**
     * Creates observers for Apps lists and filter.
     */
    @VisibleForTesting
    fun createObservers() {
        AppLogger.debug(TAG, "createObserver")
        mViewModel.installedAppsLiveData.observe(this) { submitInstalledApps(it) }
        mViewModel.systemAppsLiveData.observe(this) { submitSystemApps(it) }
        // The lists are loaded after their observers are attached. The `this` owner means LiveData
        // stops delivering once the activity is destroyed.
        mViewModel.loadAllApps(this)
        // Each new filter value reaches onFilterTypeChanged, which makes the view model filter the
        // apps.
        mViewModel.allAppsLiveData.observe(this) { onFilterTypeChanged(it) }
        lifecycle.addObserver(pauseObserver)
        lifecycle.addObserver(resumeObserver)
    }

    /**
     * Initializes ViewModel, views on the screen and sets the observers.
     *
     * @param savedInstanceState Bundle to get the saved state.
     */
    private fun initialize(savedInstanceState: Bundle?) {
        mViewModel = ViewModelProvider(this).get(
            AppListViewModel::class.java
        )

        // The views must be set up first, because the observer callbacks use the lateinit adapter
        // and binding that setupViews assigns.
        setupViews(savedInstanceState)
        createObservers()
    }

    /**
     * Initializes views on the screen.
     *
     * @param savedInstanceState Bundle to get the saved state.
     */
    @VisibleForTesting
    fun setupViews(savedInstanceState: Bundle?) {
        // actionBar may be null, so each call is skipped when there is none.
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        actionBar?.elevation = 0F

        mAppListItemAdapter =
            AppListItemAdapter { item ->
                onItemClick(item)
            }

        mViewBind.recyclerView.adapter = mAppListItemAdapter
        mViewBind.recyclerView.layoutManager = LinearLayoutManager(this)
        mViewBind.fab.setOnClickListener {
            onClickOnFocalIcon(it)
        }

        val spinner: SettingsSpinner = mViewBind.spinner
        mFilterSpinnerAdapter = FilterSpinnerAdapter(applicationContext);
        mFilterSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = mFilterSpinnerAdapter;
        spinner.onItemSelectedListener = this;

        mViewBind.checkBox.setOnClickListener {
            onClickToSelectAll(it)
        }
    }

    /**
     * Handles user click to select all the listed apps.
     *
     * @param view Clicked [View] on the screen.
     */
    private fun onClickToSelectAll(view: View?) {
        view?.let { it ->
            val ischecked = mViewBind.checkBox.isChecked;
            AppLogger.debug(
                TAG,
                "selectAll ischecked: ${ischecked}, filter type: ${mViewModel.allAppsLiveData}"
            )
            // The filter type must already be set, or `!!` throws. Values other than
            // "installed_apps" and "system_apps" change no items, but the list is still redrawn.
            when (mViewModel.allAppsLiveData.value!!) {
                "installed_apps" -> {
                    if (ischecked) {
                        // Each item is marked and then passed to FreezeUtil, so the freeze state
                        // follows the select-all checkbox.
                        mViewModel.installedAppsLiveData?.value!!.forEach { item ->
                            item.isFrozen = true
                            FreezeUtil.onPackageChanged(item)
                        }
                    } else {
                        mViewModel.installedAppsLiveData?.value!!.forEach { item ->
                            item.isFrozen = false
                            FreezeUtil.onPackageChanged(item)
                        }
                    }
                }
                "system_apps" -> {
                    if (ischecked) {
                        mViewModel.systemAppsLiveData?.value!!.forEach { item ->
                            item.isFrozen = true
                            FreezeUtil.onPackageChanged(item)
                        }
                    } else {
                        mViewModel.systemAppsLiveData?.value!!.forEach { item ->
                            item.isFrozen = false
                            FreezeUtil.onPackageChanged(item)
                        }
                    }
                }
            }
            // Every row may have changed, so the whole list is rebound.
            mAppListItemAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Handles user click on Focal app icon.
     *
     * @param view Clicked [View] on the screen
     */
    private fun onClickOnFocalIcon(view: View) {
        // Toggle first, so that updateFocalIcon and the published value both read the new state.
        FreezeUtil.toggleFeatureStatus(TAG)
        updateFocalIcon()
        // Publishing the state lets other observers, such as the quick settings tile, refresh.
        FreezeUtil.state.liveData.value = FreezeUtil.isFeatureEnabled
    }

    /**
     * Handles changes to Apps list filter.
     *
     * @param filterType Filter type spinner item.
     */
    private fun onFilterTypeChanged(filterType: String?) {
        AppLogger.debug(
            TAG,
            "mFilterType ${filterType}, system: ${mViewModel.areAllSystemChecked()}, installed: ${mViewModel.areAllInstalledChecked()}"
        );
        // A null filter type throws here.
        mViewModel.filterApps(filterType!!)
    }

    /**
     * Handles user click on the app list item.
     *
     * @param item Specific app item from apps list.
     */
    private fun onItemClick(item: PackageItem) {
        AppLogger.info(TAG, "onItemClick", "packageInfo: $item");
        FreezeUtil.onPackageChanged(item)
        // A system app is refreshed in the system list, whose all-checked state drives the header
        // checkbox; any other app in the installed list.
        if (item.isSystem) {
            mAppListItemAdapter.notifyItemChanged(mViewModel.systemAppsLiveData.value!!.indexOf(item))
            mViewModel.systemAppsLiveData?.let {
                val checked = mViewModel.areAllSystemChecked()
                // The checkbox is written only when its value differs from the list state.
                if (checked != mViewBind.checkBox.isChecked) {
                    mViewBind.checkBox.isChecked = checked
                }
            }
        } else {
            mAppListItemAdapter.notifyItemChanged(mViewModel.installedAppsLiveData.value!!.indexOf(item))
            mViewModel.installedAppsLiveData?.let {
                val checked = mViewModel.areAllInstalledChecked()
                if (checked != mViewBind.checkBox.isChecked) {
                    mViewBind.checkBox.isChecked = checked
                }
            }
        }
    }

    /**
     * Updates the list of system apps.
     *
     * @param systemApps List of system apps to display on the appList screen.
     */
    private fun submitSystemApps(systemApps: MutableList<PackageItem>?) {
        // A null or empty list is ignored, and the adapter keeps showing the previous list.
        if (systemApps != null && systemApps.size > 0) {
            // This sorts in place, so the list held by the LiveData is reordered as well.
            systemApps.sortWith(PackageItem.comparator())
            mAppListItemAdapter.submitList(systemApps)
            // The header checkbox shows whether every system app is checked.
            mViewBind.checkBox.isChecked = mViewModel.areAllSystemChecked()
            mAppListItemAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Updates the list of installed apps.
     *
     * @param installedApps List of installed apps to display on the appList screen.
     *
     */
    private fun submitInstalledApps(installedApps: MutableList<PackageItem>?) {
        if (installedApps != null && installedApps.size > 0) {
            installedApps.sortWith(PackageItem.comparator())
            mAppListItemAdapter.submitList(installedApps)
            mViewBind.checkBox.isChecked = mViewModel.areAllInstalledChecked()
            mAppListItemAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Initializes the view on the app list screen.
     *
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before initialize, because setupViews reads mViewBind.
        inflateLayout()
        initialize(savedInstanceState)
    }

    /**
     * Inflates the view for the app list screen.
     *
     */
    fun inflateLayout() {
        mViewBind = ItemBinding.inflate(this.layoutInflater)
        setContentView(mViewBind.rootView)
    }

    /**
     * Handles app life cycle pause events.
     */
    private fun onPauseEvent(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_PAUSE -> {
                // Every pause of this screen sends an unfreeze notification.
                FreezeUtil.notifyUnFreezeApps(TAG)
            }
            else -> {
            }
        }
    }

    /**
     * Handles app lifecycle resume events.
     */
    private fun onResumeEvent(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                // The feature can be toggled from the quick settings tile, so the icon is re-read
                // on each resume.
                updateFocalIcon()
            }
            else -> {
            }
        }
    }

    /**
     * Handles the user selection for an item from the spinner dropdown list.
     *
     * @param parent The [AdapterView] where the selection happened
     * @param view The [View] within the AdapterView that was clicked
     * @param position The position of the view in the adapter
     * @param id The row id of the item that is selected
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Setting the value triggers the allAppsLiveData observer, which re-filters the list.
        mViewModel.allAppsLiveData.value = mFilterSpinnerAdapter.getFilterType(position)
    }

    /**
     * Handles the situation where no item was selected from the spinner dropdown.
     *
     * @param parent The [AdapterView] where the selection happened
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
