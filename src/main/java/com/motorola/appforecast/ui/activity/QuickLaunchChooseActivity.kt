/*
 * Shows a list of installed apps with a spinner that picks their sort order, and adds the tapped
 * app to the quick-launch selection before closing. Spinner selections go to the view model as a
 * sort type. The view model's apps and sortType LiveData drive the list: newly loaded apps are
 * sorted by the current type, and a later type change re-sorts the rows already shown. A tap hands
 * only the package name to the shared QuickLaunchViewModel and ends the activity.
 */
package com.motorola.appforecast.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import androidx.activity.viewModels
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.quicklaunch.QuickLaunchViewModel
import app.resources.DrawableIds
import app.logging.AppLogger
import app.model.AppItem
import app.ui.CompatBaseActivity
import app.ui.binding.SpinnerLayoutBinding
import ui.list.PackageListAdapter
import ui.list.StringArrayAdapter
import viewmodel.memory.QuickLaunchChooseViewModel

class QuickLaunchChooseActivity : CompatBaseActivity(), AdapterView.OnItemSelectedListener {
    companion object {
        private val TAG: String = QuickLaunchChooseActivity::class.java.simpleName
    }

    private lateinit var binding: SpinnerLayoutBinding

    private val viewModel: QuickLaunchChooseViewModel by viewModels()

    private lateinit var appList: RecyclerView

    private lateinit var filterSpinnerAdapter: StringArrayAdapter

    /**
     * Skips the first sortType emission, because the apps observer already sorts by the current
     * type when the list arrives. It is also cleared if that first emission sees an empty list.
     */
    private var firstEnter: Boolean = true

    private fun setupViews() {
        binding = SpinnerLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeAsUpIndicator(DrawableIds.iconBack)
        actionBar?.elevation = 0f
        val spinnerView = binding.spinnerView
        filterSpinnerAdapter = StringArrayAdapter(applicationContext)
        filterSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        spinnerView.adapter = filterSpinnerAdapter
        spinnerView.onItemSelectedListener = this

        appList = binding.spinnerList
        val listAdapter = PackageListAdapter(
            null,
            {
                handlePackageAdd(it)
            },
            null
        )
        val adapter = ConcatAdapter(listAdapter)
        appList.adapter = adapter
        appList.layoutManager = LinearLayoutManager(this)

        // Loading is requested before observing; the observers are bound to this activity's
        // lifecycle.
        viewModel.loadApps(this)
        viewModel.apps.observe(this) {
            if (it != null) {
                val size = it.size
                // A missing sort type falls back to 0.
                val sortType = viewModel.sortType.value ?: 0
                AppLogger.info(TAG, "getAllApps", "size: $size, sortType: $sortType")
                if (size > 0) {
                    when (sortType) {
                        // sortWith reorders the LiveData's own list in place. Types other than 0
                        // or 1 keep the loaded order, and an empty list is never submitted, so the
                        // rows already shown stay.
                        0 -> it.sortWith(AppItem.getInfoComparator())
                        1 -> it.sortWith(AppItem.usageComparator())
                    }
                    listAdapter.submitList(it)
                }
            }
        }

        viewModel.sortType.observe(this) {
            // The list is copied because the adapter's currentList cannot be modified.
            val packages = ArrayList<AppItem>()
            packages.addAll(listAdapter.currentList)
            val size = packages.size
            AppLogger.info(TAG, "getSortType", "type: $it, size: $size, firstEnter: $firstEnter")
            // For example, picking spinner position 1 after apps have loaded re-sorts the shown
            // rows with usageComparator.
            if (size > 0 && !firstEnter) {
                when (it) {
                    0 -> packages.sortWith(AppItem.getInfoComparator())
                    1 -> packages.sortWith(AppItem.usageComparator())
                }
                // Clear first so the re-sorted list is fully redrawn
                listAdapter.submitList(null)
                listAdapter.submitList(packages)
            } else {
                firstEnter = false
            }
        }
    }

    private fun handlePackageAdd(packageInfo: AppItem) {
        AppLogger.info(TAG, "onPackageAdd", "packageInfo: ${packageInfo}")
        QuickLaunchViewModel.instance.addSelectedApp(packageInfo.appInfo.packageName)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.debug(TAG, "onCreate")
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLogger.debug(TAG, "onDestroy")
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        AppLogger.debug(TAG, "onItemSelected", "sortType: ${filterSpinnerAdapter.getValue(position)}, position: $position")
        // The spinner position is used directly as the sort type, so entry 0 must mean info order
        // and entry 1 usage order.
        viewModel.setSortType(position)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onResume() {
        super.onResume()
        AppLogger.debug(TAG, "onResume")
    }
}
