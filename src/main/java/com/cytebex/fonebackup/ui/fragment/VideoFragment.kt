/*
 * Shows the video files among the shared HomeViewModel's records as a list, with a breadcrumb
 * header and pull-to-refresh. A "fetch" bus event carrying 2, a pull-to-refresh and the return for
 * request code 200 are the three paths that load data, and each one ends in videoItemData.
 * videoItemData builds a new VideoAdapter, keeps only the records with video paths and attaches
 * the adapter to the RecyclerView. When write-storage permission is missing, the empty layout is
 * shown in place of the list. A tap on an item opens VideoPlayActivity, and the adapter's callback
 * toggles selection in the view model; both are ignored while a refresh is running.
 */
package com.cytebex.fonebackup.ui.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.adapter.VideoAdapter
import com.cytebex.fonebackup.base.AppFragment
import com.cytebex.fonebackup.model.Record
import com.cytebex.fonebackup.repository.StorageDataSource
import com.cytebex.fonebackup.ui.activity.VideoPlayActivity
import com.cytebex.fonebackup.utils.LogUtil
import com.cytebex.fonebackup.utils.MediaFile
import com.cytebex.fonebackup.view.breadcrumbs.BreadcrumbsView
import com.cytebex.fonebackup.view.breadcrumbs.model.BreadcrumbItem
import com.cytebex.fonebackup.viewmodel.HomeViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class VideoFragment : AppFragment() {
    var adapter: VideoAdapter? = null
    /**
     * Assigned in setting(), so any use before setting() runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModels: HomeViewModel
    override fun getLayout(): Int
        = R.layout.fragment_video
    // Blocks repeated taps on an item until CLICK_DELAY_TIME has passed
    private var mButtonClicked = false
    /**
     * Holds one root item, added in setting(); each further call to setting() would append another
     * item.
     */
    var breadcrumbItemList: ArrayList<BreadcrumbItem> = ArrayList()
    private val CLICK_DELAY_TIME = 1000L
    /**
     * Handler() with no argument binds to the current thread's looper, so the delayed reset of
     * mButtonClicked runs on that thread.
     */
    private val mHandler = Handler()

    override fun setting() {
        super.setting()
        // The view model comes from the parent's ViewModelProvider, so its records and selection
        // are shared with the parent; if getMParent() returns null, !! throws
        // NullPointerException.
        viewModels = getMParent()?.let { ViewModelProvider(it).get(HomeViewModel::class.java) }!!
        breadcrumbItemList.add(BreadcrumbItem.createSimpleItem(requireActivity().resources.getString(R.string.FileExpressVideo)))
        requireView().findViewById<BreadcrumbsView>(R.id.breadcrumbs_video_view).setItems(breadcrumbItemList)
        val writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        // The observer is tied to this fragment's lifecycle; only the value 2 is acted on, and
        // every other value is ignored.
        LiveEventBus
                .get("fetch", Int::class.java)
                .observe(this, Observer { it ->
                    when (it) {
                        2 -> {
                            // With permission granted, the list is made visible and rebuilt from
                            // the current records; without it, only the visibility of the two
                            // layouts changes.
                            if (ContextCompat.checkSelfPermission(
                                            requireContext(),
                                            writePermission
                                    ) == PackageManager.PERMISSION_GRANTED
                            ) {
                                requireView().findViewById<LinearLayout>(R.id.ll_video_empty).visibility = GONE
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout_video).visibility = VISIBLE
                                videoItemData(viewModels)
                            } else {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout_video).visibility = GONE
                                requireView().findViewById<LinearLayout>(R.id.ll_video_empty).visibility = VISIBLE
                            }
                        }
                    }
                })

        requireView().findViewById<TextView>(R.id.tv_video_setting).setOnClickListener {
            viewModels.openSetting(this)
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout_video).setRefreshHeader(ClassicsHeader(activity))
        // A refresh installs a new StorageDataSource, calls updateLocations with 2, clears the
        // selection in the parent's transferFragment and then rebuilds the list;
        // finishRefresh(1500) ends the header animation after that many milliseconds.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout_video).setOnRefreshListener { refreshLayout ->
            viewModels.setDataSource(StorageDataSource())
            viewModels.updateLocations(this, 2)
            getMParent()?.transferFragment?.cancelSelected(viewModels)
            videoItemData(viewModels)
            refreshLayout.finishRefresh(1500)
        }

    }


    /**
     * Every call replaces the previous adapter with a new one, so repeated reloads never add the
     * same record twice.
     */
    private fun videoItemData(viewModel: HomeViewModel) {
        this.adapter = VideoAdapter() {
            // Selection changes are dropped while a refresh is running, so the selection is not
            // altered while the list is being reloaded.
            if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout_video).isRefreshing) {
                return@VideoAdapter
            }
            viewModel.toggleState(it)
        }
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.rv_video).layoutManager = layoutManager
        this.adapter?.showEmptyView(true, requireActivity().resources.getString(R.string.FileExpressVideoEmpty), 2)
        this.adapter?.setOnItemClickListener(object : VideoAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, record: Record) {
                // Debounce: after one launch, further taps are ignored for CLICK_DELAY_TIME, so a
                // second tap at 400 ms does nothing and a tap at 1100 ms opens the player again.
                if (mButtonClicked){
                    return
                }
                if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout_video).isRefreshing) {
                    return
                }
                val intent = Intent(activity, VideoPlayActivity::class.java)
                intent.putExtra("videoPath", record.getPath())
                intent.putExtra("videoName", record.getName())
                LogUtil.e("=====videoPath==" + record.getPath())
                startActivity(intent)
                mButtonClicked = true
                mHandler.postDelayed({
                    mButtonClicked = false
                }, CLICK_DELAY_TIME)
            }
        })
        // Records whose path MediaFile does not classify as video are skipped.
        viewModel.records.forEach {
            if (MediaFile.isVideoFileType(it.getPath())) {
                adapter?.add(it)
            }
        }
        // The adapter is attached only after all matching records have been added.
        requireView().findViewById<RecyclerView>(R.id.rv_video).adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 200 is handled. On a grant, it does the refresh's reload but without
        // clearing the selection. On a denial, only the empty layout is made visible, and the
        // refresh layout keeps its current visibility.
        val writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        //权限申请页面返回了
        if (requestCode == 200) {
            //通过权限
            if (ContextCompat.checkSelfPermission(
                            requireContext(),
                            writePermission
                    ) == PackageManager.PERMISSION_GRANTED
            ) {
                LogUtil.e("通过了权限获取数据")
                requireView().findViewById<LinearLayout>(R.id.ll_video_empty).visibility = GONE
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout_video).visibility = VISIBLE
                viewModels.setDataSource(StorageDataSource())
                viewModels.updateLocations(this, 2)
                videoItemData(viewModels)
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_video_empty).visibility = VISIBLE
            }
            LogUtil.e("获取到权限申请页面返回")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
