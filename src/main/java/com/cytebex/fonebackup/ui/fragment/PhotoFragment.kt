/*
 * Shows the device's photos on one screen at two levels: a vertical list of photo types and, after
 * a type is tapped, a four-column grid of that type's records. Data comes from the HomeViewModel
 * shared with the parent activity. setting wires up the breadcrumbs, the "fetch" event, the
 * permission views and pull-to-refresh, and each of these loading paths ends in photoCountData,
 * which rebuilds the type list from viewModel.recordsPhotoType. photoItemData then fills the grid
 * from recordList, the per-type copy that photoCountData builds, so it depends on photoCountData
 * having run. currPos and the breadcrumb list track which level is on screen, and selection state
 * flows from grid taps back into the type rows.
 */
package com.cytebex.fonebackup.ui.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.adapter.FileAdapter
import com.cytebex.fonebackup.adapter.ItemDecoration
import com.cytebex.fonebackup.adapter.PhotoTypeAdapter
import com.cytebex.fonebackup.base.AppFragment
import com.cytebex.fonebackup.model.PhotoType
import com.cytebex.fonebackup.model.Record
import com.cytebex.fonebackup.repository.StorageDataSource
import com.cytebex.fonebackup.utils.LogUtil
import com.cytebex.fonebackup.view.breadcrumbs.BreadcrumbsView
import com.cytebex.fonebackup.view.breadcrumbs.DefaultBreadcrumbsCallback
import com.cytebex.fonebackup.view.breadcrumbs.model.BreadcrumbItem
import com.cytebex.fonebackup.viewmodel.HomeViewModel
import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.wanglu.photoviewerlibrary.PhotoViewer

class PhotoFragment : AppFragment(){
    override fun getLayout(): Int = R.layout.fragment_photo
    lateinit var viewModels: HomeViewModel
    /**
     * 0 while the type list is shown and 1 once photoItemData has opened a type's grid;
     * photoCountData reads it to decide which RecyclerView stays visible after a reload.
     */
    var currPos = 0
    lateinit var mAdapter: FileAdapter
    /**
     * Holds recordList[i] = recordsPhotoType[i].recordList, filled in the same order by
     * photoCountData, so a type row's position indexes both lists.
     */
    var recordList = ArrayList<ArrayList<Record>>()
    /**
     * Starts with the single root item added in setting; photoItemData appends one item each time
     * a type is opened.
     */
    var breadcrumbItemList = ArrayList<BreadcrumbItem>()
    lateinit var photoTypeAdapter: PhotoTypeAdapter
    val recordsPhotoType = ArrayList<PhotoType>()
    /**
     * Guards the grid's spacing decoration: RecyclerView keeps every decoration added to it, so
     * adding ItemDecoration(10) on each open would stack the spacing.
     */
    var isFirstAdd = true
    var isClickable = true

    override fun setting() {
        super.setting()
        // The viewModels() delegate on the parent activity returns the activity-scoped
        // HomeViewModel, so this fragment shares its data and selection state with the parent;
        // mParent must be set before setting runs.
        val viewModel: HomeViewModel by mParent!!.viewModels()
        viewModels = viewModel

        breadcrumbItemList.add(
            BreadcrumbItem.createSimpleItem(requireActivity().resources.getString(R.string.FileExpressPhoto))
        )
        requireView().findViewById<BreadcrumbsView>(R.id.breadcrumbs_view).setItems(breadcrumbItemList)
        requireView().findViewById<BreadcrumbsView>(R.id.breadcrumbs_view)
            .setCallback(object : DefaultBreadcrumbsCallback<BreadcrumbItem>() {
                override fun onNavigateBack(item: BreadcrumbItem?, position: Int) {

                }

                // Only position 0, the root crumb, has a case: it returns to the type list and
                // re-enables the pull-to-refresh that photoItemData turned off.
                override fun onItemClick(view: BreadcrumbsView, position: Int) {
                    super.onItemClick(view, position)
                    currPos = position
                    when (position) {
                        0 -> {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                .setEnableRefresh(true)
                            requireView().findViewById<RecyclerView>(R.id.rv_photo_detail)
                                .visibility = View.GONE
                            requireView().findViewById<RecyclerView>(R.id.rv_photo)
                                .visibility = View.VISIBLE
                        }
                    }
                }

                override fun onNavigateNewLocation(newItem: BreadcrumbItem?, changedPosition: Int) {
                }

            })
        val permissionPhoto: String = Manifest.permission.WRITE_EXTERNAL_STORAGE//检测是否有权限
        // Reload requests arrive through the event bus under the "fetch" key. A null value is
        // ignored. A value of 0 reloads the type list when storage write permission is granted;
        // without permission it hides the list and shows the empty panel instead.
        LiveEventBus.get("fetch", Int::class.java)
            .observe(this) {
                when (it) {
                    null -> return@observe
                }
                when (it) {
                    0 -> {
                        LogUtil.e("更新相册中==fetch=${it}")
                        if (ContextCompat.checkSelfPermission(
                                requireContext(), permissionPhoto
                            ) == PackageManager.PERMISSION_GRANTED
                        ) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility =
                                View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.ll_photo_empty).visibility =
                                View.GONE
                            photoCountData(viewModels)
                        } else {
                            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility =
                                View.GONE
                            requireView().findViewById<LinearLayout>(R.id.ll_photo_empty).visibility =
                                View.VISIBLE
                        }
                    }
                }
            }
        // Sets the initial state. With permission, the list area is shown. Without it, the
        // progress bar and the list are hidden and ll_photo_empty is shown. No data is loaded
        // here; loading waits for a fetch event, a refresh or the result handled in
        // onActivityResult.
        if (ContextCompat.checkSelfPermission(
                requireContext(), permissionPhoto
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            requireView().findViewById<LinearLayout>(R.id.ll_photo_empty).visibility = View.GONE
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_photo_empty).visibility = View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.tv_photos_setting).setOnClickListener {
            LogUtil.e("点击到权限设置")
            viewModels.openSetting(this)
        }
        //为SmartRefreshLayout设置刷新回调-后续获取数据
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setRefreshHeader(ClassicsHeader(activity))
        // A pull re-creates the storage data source, asks the view model to update locations and
        // rebuilds the type list, then clears selection through the parent's transfer fragment;
        // finishRefresh(1500) closes the header after a 1.5 second delay.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener { refreshLayout ->
                isClickable = false
                viewModels.setDataSource(StorageDataSource())
                viewModels.updateLocations(this, 0)
                photoCountData(viewModels)
                mParent?.transferFragment?.cancelSelected(viewModels)//取消选中状态
                refreshLayout.finishRefresh(1500)
                isClickable = true
            }
    }

    /**
     * Rebuilds the type list from viewModel.recordsPhotoType and refills recordList to match it.
     * Each call creates a new PhotoTypeAdapter and sets it on rv_photo, replacing the earlier
     * adapter and its listeners.
     */
    private fun photoCountData(viewModel: HomeViewModel) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        // Forwards a type's selection toggle to the view model, but returns early while the
        // refresh layout reports that it is refreshing.
        photoTypeAdapter = PhotoTypeAdapter(requireActivity().applicationContext, {
            if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing) {
                return@PhotoTypeAdapter
            }
            viewModel.toggleStates(it)
        })
        // Keeps whichever level was open: a currPos of 0 shows the type list, and any other value
        // keeps the grid visible.
        when (currPos) {
            0 -> {
                requireView().findViewById<RecyclerView>(R.id.rv_photo).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rv_photo_detail).visibility = View.GONE
            }
            else -> {
                requireView().findViewById<RecyclerView>(R.id.rv_photo).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rv_photo_detail).visibility = View.VISIBLE
            }
        }
        // Tapping a type row opens that type's grid in place of the list; the tap is ignored
        // during a refresh.
        photoTypeAdapter.setOnItemClickLitener(object : PhotoTypeAdapter.OnItemClickLitener {
            override fun onItemClick(view: View?, position: Int) {
                if (this@PhotoFragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing) {
                    return
                }
                photoItemData(viewModel, position)
                this@PhotoFragment.requireView().findViewById<RecyclerView>(R.id.rv_photo_detail).visibility =
                    View.VISIBLE
                this@PhotoFragment.requireView().findViewById<RecyclerView>(R.id.rv_photo).visibility =
                    View.GONE
            }
        })
        val linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.rv_photo).layoutManager = linearLayoutManager
        photoTypeAdapter.add(viewModel.recordsPhotoType)
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        // Cleared and refilled so that recordList lines up index for index with recordsPhotoType;
        // photoItemData and its selection callback index it by the type's position.
        recordList.clear()
        viewModel.recordsPhotoType.forEach { r ->
            recordList.add(r.recordList)
        }
        requireView().findViewById<RecyclerView>(R.id.rv_photo).adapter = photoTypeAdapter
        photoTypeAdapter.showEmptyView(
            isShow = true,
            emptyText = requireActivity().resources.getString(R.string.FileExpressPhotoEmpty),
            animationType = 0
        )
    }

    /**
     * Opens the grid for the type at position. It disables pull-to-refresh, marks currPos as the
     * detail level, appends the type's breadcrumb and binds a new FileAdapter to that type's
     * records.
     */
    private fun photoItemData(viewModel: HomeViewModel, position: Int) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
        currPos = 1
        mAdapter = FileAdapter(
            {
                // After the view model toggles the record, the type's own state is recomputed. A
                // record with state 0 sets the type to 0 at once. Otherwise the loop sets 1 for
                // each record until it meets one with state 0, then sets 0 and stops. With states
                // [1,1,0] the type ends at 0; with [1,1] it ends at 1; with an empty list it is
                // left unchanged.
                try {
                    viewModel.togglePosState(it, viewModel.recordsPhotoType[position])
                    when (it.state) {
                        0 -> {
                            //名称前面勾选状态
                            viewModel.recordsPhotoType[position].state = 0
                        }
                        else -> {
                            for (r in recordList[position]) {
                                if (r.state == 0) {
                                    viewModel.recordsPhotoType[position].state = 0
                                    break
                                }
                                viewModel.recordsPhotoType[position].state = 1
                            }
                        }
                    }
                    // Redraws the type list so that its row shows the new state; any exception in
                    // this block, such as an index past the end of a list, is only printed.
                    photoTypeAdapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
        mAdapter.showEmptyView(
            isShow = true,
            emptyText = requireActivity().resources.getString(R.string.FileExpressPhotoEmpty),
            animationType = 0
        )
        requireView().findViewById<RecyclerView>(R.id.rv_photo).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.rv_photo_detail).visibility = View.VISIBLE
        try {
            // Indexing recordsPhotoType with a position that no longer exists would throw; in that
            // case the exception is printed and the breadcrumbs stay as they were.
            breadcrumbItemList.add(
                BreadcrumbItem.createSimpleItem(viewModel.recordsPhotoType[position].typeName)
            )
            requireView().findViewById<BreadcrumbsView>(R.id.breadcrumbs_view)
                .setItems(breadcrumbItemList)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mAdapter.setOnItemClickListener(object : FileAdapter.OnItemClickListener {
            // Here position is the tapped cell in the grid and shadows the type position of
            // photoItemData. The record's path opens in PhotoViewer, which loads it with Glide and
            // shows the documents icon if loading fails.
            override fun onItemClick(view: View?, position: Int, record: Record) {
                PhotoViewer.setClickSingleImg(record.path, view!!)
                    .setShowImageViewInterface(object : PhotoViewer.ShowImageViewInterface {
                        override fun show(iv: ImageView, url: String) {
                            LogUtil.e("============record id" + record.path)
                            Glide.with(iv.context).load(url).error(R.mipmap.img_other_documents)
                                .into(iv)
                        }
                    })
                    .start(this@PhotoFragment)
            }
        })
        val gridLayoutManager = GridLayoutManager(activity, 4)
        gridLayoutManager.orientation = RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.rv_photo_detail).layoutManager = gridLayoutManager
        if (isFirstAdd) {
            requireView().findViewById<RecyclerView>(R.id.rv_photo_detail).addItemDecoration(
                ItemDecoration(10)
            )
            isFirstAdd = false
        }
        requireView().findViewById<RecyclerView>(R.id.rv_photo_detail).adapter = mAdapter
        // Records are added after the adapter is attached. recordList[position] must exist, so
        // photoCountData must have run for the current data.
        mAdapter.add(recordList[position])
    }

    /**
     * For request code 200, storage write permission is checked again on return. If it is granted,
     * data reloads through the same steps as a pull-to-refresh; otherwise the progress bar is
     * hidden and the permission panel stays visible.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val permissionPhoto: String = Manifest.permission.WRITE_EXTERNAL_STORAGE//检测是否有权限
        when (requestCode) {
            200 -> {
                if (ContextCompat.checkSelfPermission(
                        requireContext(), permissionPhoto
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    LogUtil.e("通过了权限获取数据")
                    requireView().findViewById<LinearLayout>(R.id.ll_photo_empty).visibility = View.GONE
                    viewModels.setDataSource(StorageDataSource())
                    viewModels.updateLocations(this, 0)
                    photoCountData(viewModels)
                } else {
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_photo_empty).visibility = View.VISIBLE
                }
                LogUtil.e("获取到权限申请页面返回")
            }
        }
    }

    /**
     * Only logs the request code; the grant result itself is not acted on here.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        LogUtil.e("获取权限回调成功" + requestCode)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
