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
import logging.AppLogger
import model.AppInfo
import app.ui.CompatBaseActivity
import app.ui.binding.SpinnerLayoutBinding
import ui.list.PackageListAdapter
import ui.list.StringArrayAdapter
import viewmodel.memory.ZramSizeViewModel

class QuickLaunchChooseActivity : CompatBaseActivity(), AdapterView.OnItemSelectedListener {
    companion object {
        private val TAG: String = QuickLaunchChooseActivity::class.java.simpleName
    }

    private lateinit var binding: SpinnerLayoutBinding

    private val viewModel: ZramSizeViewModel by viewModels()

    private lateinit var appList: RecyclerView

    private lateinit var filterSpinnerAdapter: StringArrayAdapter

    private var firstEnter: Boolean = true

    private fun setupViews() {
        binding = SpinnerLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeAsUpIndicator(DrawableIds.iconBack)
        actionBar?.elevation = 0f
        val spinnerView = binding.filterSpinner
        filterSpinnerAdapter = StringArrayAdapter(applicationContext)
        filterSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        spinnerView.adapter = filterSpinnerAdapter
        spinnerView.onItemSelectedListener = this

        appList = binding.appList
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

        viewModel.observeSizes(this)
        viewModel.getSizeOptions().observe(this) {
            if (it != null) {
                val size = it.size
                // With no selection yet, name order (0) is used. Any value other than 0 or 1
                // submits the list in its received order.
                val sortType = viewModel.getSelectedSize().value ?: 0
                AppLogger.logDetail(TAG, "getAllApps", "size: $size, sortType: $sortType")
                // An empty list is never submitted, so the adapter keeps whatever it showed
                // before.
                if (size > 0) {
                    when (sortType) {
                        // This sorts the emitted list in place rather than a copy.
                        0 -> it.sortWith(AppInfo.nameComparator())
                        1 -> it.sortWith(AppInfo.usageComparator())
                    }
                    listAdapter.submitList(it)
                }
            }
        }

        viewModel.getSelectedSize().observe(this) {
            // ListAdapter.currentList is read-only, so the items are copied into a mutable list
            // before sorting.
            val packages = ArrayList<AppInfo>()
            packages.addAll(listAdapter.currentList)
            val size = packages.size
            AppLogger.logDetail(TAG, "getSortType", "type: $it, size: $size, firstEnter: $firstEnter")
            // The first selection value only clears firstEnter and does not re-sort, because the
            // options observer already orders the list by the current selection. Every later value
            // re-sorts the shown items.
            if (size > 0 && !firstEnter) {
                when (it) {
                    0 -> packages.sortWith(AppInfo.nameComparator())
                    1 -> packages.sortWith(AppInfo.usageComparator())
                }
                // Clear first so the re-sorted list is fully redrawn
                listAdapter.submitList(null)
                listAdapter.submitList(packages)
            } else {
                firstEnter = false
            }
        }
    }

    private fun handlePackageAdd(packageInfo: AppInfo) {
        AppLogger.logDetail(TAG, "onPackageAdd", "packageInfo: ${packageInfo}")
        // Only the package name of the picked app is recorded, and the screen closes after a
        // single pick.
        QuickLaunchViewModel.getInstance().addSelectedApp(packageInfo.appEntry.packageName)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.logMethod(TAG, "onCreate")
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLogger.logMethod(TAG, "onDestroy")
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        AppLogger.logDetailDebug(TAG, "onItemSelected", "sortType: ${filterSpinnerAdapter.getValue(position)}, position: $position")
        // The spinner position is used directly as the sort type: 0 for name order, 1 for usage
        // order.
        viewModel.setSelectedSize(position)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onResume() {
        super.onResume()
        AppLogger.logMethod(TAG, "onResume")
    }
}
