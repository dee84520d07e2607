/*
 * Shows a browsable list of device files and folders, backed by a HomeViewModel shared with the
 * parent activity, with a breadcrumb bar, pull-to-refresh, swipe-to-delete and a popup for
 * creating a folder. setting() wires every view once: it checks the storage write permission,
 * attaches PathAdapter and asks the view model for the root path. Control flows one way: folder
 * taps, breadcrumb taps, refresh and deletions all call updatePath, and the screen changes only
 * when currentPositionLiveData extends or trims the breadcrumbs and pathRecordLiveData refills the
 * adapter. The callbacks share currentPos, list, isClicked, mNormalPopup and the tap debounce
 * flag.
 */
package com.cytebex.fonebackup.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.adapter.AppListAdapter
import com.cytebex.fonebackup.adapter.AppViewHolder
import com.cytebex.fonebackup.base.AppFragment
import com.cytebex.fonebackup.model.Record
import com.cytebex.fonebackup.model.formatDate
import com.cytebex.fonebackup.repository.StorageDataSource
import com.cytebex.fonebackup.ui.activity.MusicPlayActivity
import com.cytebex.fonebackup.ui.activity.VideoPlayActivity
import com.cytebex.fonebackup.utils.LogUtil
import com.cytebex.fonebackup.utils.MediaFile
import com.cytebex.fonebackup.utils.errorToast
import com.cytebex.fonebackup.view.ClearHistoryDialog
import com.cytebex.fonebackup.view.RenameDialog
import com.cytebex.fonebackup.view.SmoothCheckBox
import com.cytebex.fonebackup.view.breadcrumbs.BreadcrumbsView
import com.cytebex.fonebackup.view.breadcrumbs.DefaultBreadcrumbsCallback
import com.cytebex.fonebackup.view.breadcrumbs.model.BreadcrumbItem
import com.cytebex.fonebackup.viewmodel.HomeViewModel
import com.blankj.utilcode.util.FileUtils
import com.bumptech.glide.Glide
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionHelper
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList
import com.wangjie.rapidfloatingactionbutton.util.RFABTextUtil
import com.wanglu.photoviewerlibrary.PhotoViewer
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView

import java.io.File

class FileFragment : AppFragment() {
    override fun getLayout(): Int {
        return R.layout.fragment_file
    }

    /**
     * Breadcrumb depth last received from currentPositionLiveData; refresh, folder creation and
     * the permission result reload the path at this depth.
     */
    var currentPos = 0
    lateinit var viewModels: HomeViewModel
    /**
     * Debounce window in milliseconds for opening media from a row: after one open, further taps
     * are ignored until mHandler clears mButtonClicked.
     */
    private val CLICK_DELAY_TIME = 1000L
    var adapter: PathAdapter? = null
    private var isClicked = false
    @SuppressLint("NewApi")
    override fun setting() {
        setHasOptionsMenu(true)
        // The view model is scoped to the parent activity, so the same instance is seen by other
        // screens of that activity (the refresh handler passes it to transferFragment).
        // getMParent() must be non-null here or this throws.
        val viewModel: HomeViewModel by getMParent()!!.viewModels()
        viewModels = viewModel

        val permission: String = Manifest.permission.WRITE_EXTERNAL_STORAGE
        // Adapter
        adapter = PathAdapter(viewModels) {
            // Selection toggles are dropped while a refresh is running, so the checked state does
            // not change under a reload; the row's click handler also calls notifyDataSetChanged
            // after this returns.
            if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout_file).isRefreshing) {
                return@PathAdapter
            }
            viewModels.toggleState(it)
        }
        // Permission is checked only once, at setup; if it is denied, the list is never wired here
        // and only the empty view shows until onActivityResult sees a grant.
        val state = ContextCompat.checkSelfPermission(requireContext(), permission)
        if (state == PackageManager.PERMISSION_DENIED) {
            // 没有权限
            (requireView().findViewById<LinearLayout>(R.id.ll_file_empty)).visibility = View.VISIBLE
        } else {
            // 有权限
            (requireView().findViewById<LinearLayout>(R.id.ll_file_empty)).visibility = View.GONE
            // Resources are taken from the activity once and captured by the swipe menu and delete
            // dialogs below.
            val res = requireActivity().resources
            //如果不设置监听，则 item 不会有 item 菜单横向滑动，也不会有  点击选项 。设置监听就有这些属性。
            val mSwipeMenuCreator = SwipeMenuCreator { _, rightMenu, _ ->
                val deleteItem = SwipeMenuItem(context)
                    .setBackground(R.color.app_color_red)
                    .setText(res.getString(R.string.RecordNodePageClear))
                    .setTextColor(Color.WHITE)
                    .setWidth(230)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                // The right menu holds a single delete item, which is why the menu click listener
                // never checks which menu item was tapped.
                rightMenu.addMenuItem(deleteItem)
            }
            // The list, swipe menu and first load are set up only when external storage is
            // mounted; otherwise the user gets an error toast and the activity is sent back.
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                requireView().findViewById<SwipeRecyclerView>(R.id.pathPickContent)
                    .setLayoutManager(LinearLayoutManager(context))

                // Any tap on a row's swipe menu leads to a delete prompt for that row; the menu is
                // closed first so the row slides back whether or not the user confirms.
                requireView().findViewById<SwipeRecyclerView>(R.id.pathPickContent)
                    .setOnItemMenuClickListener { menuBridge, position ->
                        menuBridge.closeMenu()
                        //侧滑删除文件/文件夹
                        val pathName = list[position].path
                        // position indexes list, not the adapter, so list must hold the same items
                        // in the same order as the adapter; pathRecordLiveData refreshes both
                        // together.
                        val file = File(pathName)
                        //删除文件夹
                        if (file.isDirectory) {
                            // Folders and files differ only in the prompt text; both branches use
                            // the same FileUtils.delete call, and nothing is deleted unless the
                            // dialog reports confirmed as true.
                            val dialog = ClearHistoryDialog(
                                requireContext(),
                                res.getString(R.string.FileExpressDialogDeleteFolder)
                            ) { confirmed ->
                                if (confirmed) {
                                    // After a successful delete the view reloads at breadcrumb
                                    // position 0, so the user lands at the top level rather than
                                    // in the folder they were viewing.
                                    if (FileUtils.delete(file)) {
                                        Toast.makeText(
                                            context,
                                            res.getString(R.string.FileExpressToastDeleteSuccess),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                        viewModels.updatePath(getMParent(), currentPosition = 0)
                                        LogUtil.e(" 文件删除成功" + list[position].path)
                                    } else {
                                        Toast.makeText(
                                            context,
                                            res.getString(R.string.FileExpressToastDeleteFail),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                        LogUtil.e(" 文件删除失败" + list[position].path)
                                    }
                                }
                            }
                            // The dialog is non-blocking; the delete runs later, inside its
                            // callback.
                            dialog.showPopupWindow()
                        } else {
                            //删除文件
                            val dialog = ClearHistoryDialog(
                                requireContext(),
                                res.getString(R.string.FileExpressDialogDeleteFile)
                            ) { confirmed ->
                                if (confirmed) {
                                    if (FileUtils.delete(file)) {
                                        Toast.makeText(
                                            context,
                                            res.getString(R.string.FileExpressToastDeleteSuccess),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                        viewModels.updatePath(getMParent(), currentPosition = 0)
                                        LogUtil.e(" 文件删除成功" + list[position].path)
                                    } else {
                                        Toast.makeText(
                                            context,
                                            res.getString(R.string.FileExpressToastDeleteFail),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                        LogUtil.e(" 文件删除失败" + list[position].path)
                                    }
                                }
                            }

                            dialog.showPopupWindow()

                        }

                    }

                requireView().findViewById<SwipeRecyclerView>(R.id.pathPickContent)
                    .setSwipeMenuCreator(mSwipeMenuCreator)
                // The adapter is attached before the first updatePath so the first
                // pathRecordLiveData emission has a list to fill; position 0 also seeds the first
                // breadcrumb.
                requireView().findViewById<SwipeRecyclerView>(R.id.pathPickContent).adapter = adapter
                viewModels.updatePath(getMParent(), currentPosition = 0)
            } else {
                // Storage not mounted: show the exit message and leave the screen through the
                // activity's back handling.
                getMParent()?.errorToast(R.string.exit)
                getMParent()?.onBackPressed()
            }
        }


        // Only taps on a crumb act: tapping the crumb at index 1 calls updatePath with position 1,
        // and the view model's position update then trims the deeper crumbs in the observer below.
        requireView().findViewById<BreadcrumbsView>(R.id.breadcrumbs_view)
            .setCallback(object : DefaultBreadcrumbsCallback<BreadcrumbItem>() {
                override fun onNavigateBack(item: BreadcrumbItem?, position: Int) {
                }

                override fun onNavigateNewLocation(newItem: BreadcrumbItem?, changedPosition: Int) {
                }

                override fun onItemClick(view: BreadcrumbsView, position: Int) {
                    super.onItemClick(view, position)
                    viewModels.updatePath(getMParent(), currentPosition = position)
                }
            })
        // finishRefresh(1500) keeps the header in the refreshing state for 1.5 seconds; during
        // that time the adapter ignores checkbox and row taps because both test isRefreshing.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout_file)
            .setRefreshHeader(ClassicsHeader(activity))
        // Refresh reloads the current depth without moving the breadcrumbs and clears any
        // selection held by the transfer screen for this view model.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout_file)
            .setOnRefreshListener { refreshLayout ->
                viewModels.updatePath(getMParent(), currentPosition = currentPos)
                getMParent()?.transferFragment?.cancelSelected(viewModels)
                refreshLayout.finishRefresh(1500)
            }
        requireView().findViewById<TextView>(R.id.tv_file_setting)
            .setOnClickListener {
                viewModels.openSetting(this)
            }
        // Keeps the breadcrumb bar in step with the depth: a position equal to the crumb count
        // appends one crumb, a smaller one runs the removal loop, and a larger one changes nothing
        // because the loop range is empty.
        observe(viewModels.currentPositionLiveData) { position ->
            if (position == null) {
                return@observe
            }
            currentPos = position
            val size = requireView().findViewById<BreadcrumbsView>(R.id.breadcrumbs_view).items.size
            // Example: with crumbs [root, DCIM], entering a subfolder emits 2, which equals the
            // size, so a crumb named after currentPath is appended. The first emission, 0 on an
            // empty bar, always gets the FileExpressFile label.
            if (position == size) {
                val path = viewModels.currentPath
                requireView().findViewById<BreadcrumbsView>(R.id.breadcrumbs_view).addItem(
                    BreadcrumbItem.createSimpleItem(
                        if (position == 0) getString(
                            R.string.FileExpressFile
                        ) else path?.name ?: getString(R.string.FileExpressFile)
                    )
                )
            } else {
                // Example: with 4 crumbs and position 1, x runs 3 then 2, calling
                // removeItemAfter(3) and then removeItemAfter(2).
                for (x in requireView().findViewById<BreadcrumbsView>(R.id.breadcrumbs_view).items.size - 1 downTo position + 1) {
                    requireView().findViewById<BreadcrumbsView>(R.id.breadcrumbs_view)
                        .removeItemAfter(x)
                }
            }
        }
        // 监听存储路径数据信息
        observe(viewModels.pathRecordLiveData) { pathData ->
            adapter?.clear()
            // The adapter is cleared and refilled on every emission, even a null one, while list
            // is replaced only for non-null data, so after a null emission the swipe-delete
            // positions refer to the previous listing.
            adapter?.add(pathData)
            if (pathData != null) {
                list.clear()
                list.addAll(pathData.toList())
            }
            // A fresh layout manager and the same adapter are attached on every emission, which
            // resets the list's scroll position to the top.
            requireView().findViewById<SwipeRecyclerView>(R.id.pathPickContent)
                .setLayoutManager(LinearLayoutManager(requireContext()))
            requireView().findViewById<SwipeRecyclerView>(R.id.pathPickContent).adapter = adapter
        }
        //右下角悬浮按钮
        val rfaContent = RapidFloatingActionContentLabelList(requireContext())
        // The floating action menu gets one item with an empty label and the app's blue icon
        // colours; its wrapper value 0 is stored but not read anywhere in this fragment.
        var items = mutableListOf<RFACLabelItem<Int>>()
        items.add(
            RFACLabelItem<Int>()
                .setLabel("")
                .setIconNormalColor(ContextCompat.getColor(requireContext(), R.color.app_color_blue))
                .setIconPressedColor(ContextCompat.getColor(requireContext(), R.color.app_color_blue))
                .setWrapper(0)
        )
        // The cast to List<RFACLabelItem<Any>> is unchecked; it compiles and runs because generic
        // types are erased at runtime.
        rfaContent.setItems(items as List<RFACLabelItem<Any>>).setIconShadowRadius(RFABTextUtil.dip2px(requireContext(), 5f))
            .setIconShadowColor(ContextCompat.getColor(requireContext(), R.color.app_color_blue))
            .setIconShadowDy(RFABTextUtil.dip2px(requireContext(), 5f))
        // Binds the floating action layout, button and label list together so the library can open
        // and close the menu.
        RapidFloatingActionHelper(
            requireContext(),
            requireView().findViewById<RapidFloatingActionLayout>(R.id.card_list_sample_rfal),
            requireView().findViewById<RapidFloatingActionButton>(R.id.card_list_sample_rfab),
            rfaContent,
        ).build()

        //fab+按钮点击事件
        requireView().findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            // 执行动画
            val rotateAnimation = if (isClicked) {
                // isClicked picks the direction: false rotates the plus icon from 0 to -45 degrees
                // for opening, and true rotates it back to 0.
                LogUtil.e("回到了0度")
                createRotateAnimation(-45f, 0f)
            } else {
                LogUtil.e("旋转了45度")
                createRotateAnimation(0f, -45f)
            }

            requireView().findViewById<FloatingActionButton>(R.id.fab).startAnimation(rotateAnimation)
            // The popup and its list are rebuilt on every FAB tap, and mNormalPopup is overwritten
            // with the newest popup.
            with(requireActivity().resources) {
                val listItems = arrayOf(getString(R.string.FileExpressNewFolder))
                val stringList = arrayListOf<String>()
                stringList.addAll(listItems)
                // This local adapter hides the fragment's PathAdapter field inside this block; it
                // only feeds the one-entry popup list.
                val adapter = ArrayAdapter(requireContext(), R.layout.simple_list_item,stringList)
                // The listener is created before mNormalPopup is assigned below, but it can only
                // fire once the popup is shown, by which time the reference is set, so the null
                // check passes.
                val itemClickListener =
                    AdapterView.OnItemClickListener { _, _, _, _ ->
                        if (mNormalPopup != null) {
                            // The dialog gets the current folder's path and reports success as a
                            // Boolean; currentPath must be non-null here, or the !! throws.
                            val dialog = RenameDialog(
                                requireContext(),
                                viewModels.currentPath!!.path
                            ) {
                                if (it) {
                                    Toast.makeText(
                                        context,
                                        getString(R.string.FileExpressToastCreateSuccess),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    // On success the current depth is reloaded so the new folder
                                    // appears without moving the breadcrumbs.
                                    viewModels.updatePath(getMParent(), currentPosition = currentPos)
                                } else {
                                    Toast.makeText(
                                        context,
                                        getString(R.string.FileExpressToastCreateFail),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                            dialog.showPopupWindow()
                            // Dismissing the popup triggers its onDismiss handler, which rotates
                            // the icon back and flips isClicked.
                            mNormalPopup?.dismiss()
                        }
                    }


                // 初始化 QMUIListPopup
                mNormalPopup = QMUIPopups.listPopup(
                    context,
                    QMUIDisplayHelper.dp2px(context, 250),
                    QMUIDisplayHelper.dp2px(context, 300),
                    adapter,
                    itemClickListener
                )
                    .animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER)
                    .preferredDirection(QMUIPopup.DIRECTION_TOP)
                    .shadow(true)
                    .offsetYIfTop(QMUIDisplayHelper.dp2px(context, 5))
                    .skinManager(QMUISkinManager.defaultInstance(context))
                    .radius(0)
                    .onDismiss {
                        // Every dismissal rotates the icon back to 0 degrees, no matter how the
                        // popup was closed.
                        val animation = createRotateAnimation(-45f, 0f)
                        requireView().findViewById<FloatingActionButton>(R.id.fab).startAnimation(animation)
                        // Together with the flip after show, each popup cycle flips isClicked
                        // twice, so it is false again between popups and the next tap rotates to
                        // -45 degrees.
                        isClicked = !isClicked
                    }
                    .show(requireView().findViewById<ImageView>(R.id.img_add))
                // Flipped after show so that isClicked is true while the popup is open.
                isClicked = !isClicked
            }
        }
        // The image only serves as the popup's anchor; tapping it just logs.
        requireView().findViewById<ImageView>(R.id.img_add).setOnClickListener {
            LogUtil.e("点击到了=========fl_add_file=")
        }
    }

    // 创建旋转动画
    private fun createRotateAnimation(fromDegrees: Float, toDegrees: Float): RotateAnimation {
        // Pivots at the view's centre (0.5 of its own width and height), so the icon spins in
        // place.
        return RotateAnimation(
            fromDegrees, toDegrees,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 300
            // fillAfter keeps the final angle after the 300 ms animation ends instead of snapping
            // back.
            fillAfter = true
        }
    }

    /**
     * Mirror of the last non-null listing from pathRecordLiveData, indexed by the swipe-menu click
     * position.
     */
    val list = ArrayList<Record>()
    @SuppressLint("NewApi")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val permission: String = Manifest.permission.WRITE_EXTERNAL_STORAGE
        // Only results for request code 200 are handled; the permission is checked again, since
        // the result code itself is not used.
        if (requestCode == 200) {
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    permission
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                LogUtil.e("通过了权限获取数据")
                (requireView().findViewById<LinearLayout>(R.id.ll_file_empty)).visibility = View.GONE
                // On a grant, a new StorageDataSource is installed, then locations are updated and
                // the path at currentPos is reloaded, in that order.
                viewModels.setDataSource(StorageDataSource())
                viewModels.updateLocations(this, 1)
                viewModels.updatePath(getMParent(), currentPosition = currentPos)
            } else {
                (requireView().findViewById<LinearLayout>(R.id.ll_file_empty)).visibility = View.VISIBLE
            }
            LogUtil.e("获取到权限申请页面返回")
        }
    }

    /**
     * Handler created on the thread that builds the fragment; it clears the debounce flag after
     * CLICK_DELAY_TIME.
     */
    private val mHandler = Handler()
    /**
     * True during the debounce window after a row opened media; a second tap in that window does
     * nothing.
     */
    private var mButtonClicked = false
    override fun onDestroyView() {
        super.onDestroyView()
    }
    /**
     * Newest list popup from the FAB; the popup's item listener reads it to dismiss the popup
     * after opening the dialog.
     */
    private var mNormalPopup: QMUIPopup? = null
    private var rotate: RotateAnimation? = null
    /**
     * Inner class so that binding can reach the fragment's views, getMParent(), the debounce flag
     * and its handler; action is called when a row's checkbox is tapped.
     */
    inner class PathAdapter(
        val viewModel: HomeViewModel,
        val action: (Record) -> Unit
    ) : AppListAdapter<Any?>(R.layout.item_path) {

        override fun onBindViewHolder(holder: AppViewHolder, position: Int, data: Any?) {
            // Every item must be a non-null Record; any other value fails this cast.
            onBindViewHolder(holder, position, data as Record)
        }


        @RequiresApi(Build.VERSION_CODES.O)
        @SuppressLint("NewApi", "UseCompatLoadingForDrawables")
        fun onBindViewHolder(holder: AppViewHolder, position: Int, data: Record) {
            val itemPathIcon = holder.view<ImageView>(R.id.item_path_icon)

            // Types are all computed up front from the path; the video, audio and photo flags are
            // reused by the click handler below.
            val isPhoto = MediaFile.isImageFileType(data.path)
            val isVideo = MediaFile.isVideoFileType(data.path)
            val isAudio = MediaFile.isAudioFileType(data.path)

            val isPdf = MediaFile.isPDFFileType(data.path)
            val isWord = MediaFile.isWordFileType(data.path)
            val isExcel = MediaFile.isExcelFileType(data.path)
            val isTxt = MediaFile.isTxtFileType(data.path)
            val isPPT = MediaFile.isPPTFileType(data.path)
            // Folders always get the folder icon; for files the checks run in the order below, the
            // first true one picks the icon, and anything unmatched gets the generic document
            // icon.
            if (data.isDirectory) {
                Glide.with(itemPathIcon).load(R.mipmap.img_file_default).into(itemPathIcon)
            } else {
                if (isPhoto || isVideo) {
                    // Images and videos load the file itself through Glide, so the row shows the
                    // content as a thumbnail.
                    Glide.with(itemPathIcon).load(data.path).into(itemPathIcon)
                } else if (isAudio) {
                    Glide.with(itemPathIcon).load(R.mipmap.img_music_default).into(itemPathIcon)
                } else if (isPPT) {
                    Glide.with(itemPathIcon).load(R.mipmap.img_pdf).into(itemPathIcon)
                } else if (isWord) {
                    Glide.with(itemPathIcon).load(R.mipmap.img_word).into(itemPathIcon)
                } else if (isTxt) {
                    Glide.with(itemPathIcon).load(R.mipmap.img_txt).into(itemPathIcon)
                } else if (isPdf) {
                    Glide.with(itemPathIcon).load(R.mipmap.img_pdf).into(itemPathIcon)
                } else if (isExcel) {
                    Glide.with(itemPathIcon).load(R.mipmap.img_excel).into(itemPathIcon)
                } else {
                    Glide.with(itemPathIcon).load(R.mipmap.img_other_documents).into(itemPathIcon)
                }
            }

            // The second line shows the record's date formatted by formatDate.
            holder.text(R.id.item_path_name, data.name)
            holder.text(R.id.item_path_extra, data.date.formatDate())
            val checkBox = holder.view<SmoothCheckBox>(R.id.item_file_selector)
            // Folders have no checkbox, so only files can be selected through action.
            if (data.isDirectory) {
                checkBox.visibility = View.GONE
            } else {
                checkBox.visibility = View.VISIBLE
            }
            // notifyDataSetChanged redraws every row so that any row whose state changed through
            // the view model shows its new checkbox state.
            checkBox.setOnClickListener {
                action.invoke(data)
                notifyDataSetChanged()
            }
            holder.itemView.setOnClickListener{
                // A folder tap opens that folder by path, unless a refresh is running; then it
                // falls through to the else branch, where the same refresh check blocks it, so
                // nothing happens.
                if (data.isDirectory && !requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout_file).isRefreshing) {
                    viewModel.updatePath(getMParent(), data.path)
                } else {
                    // 添加防抖动，避免由于用户误操作引起的频繁点击
                    if (!mButtonClicked && !requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout_file).isRefreshing) {
                        // Video, audio and photo files open a viewer; other files open nothing,
                        // yet the debounce still starts below.
                        if (isVideo) {
                            val intent =
                                Intent(holder.itemView.context, VideoPlayActivity::class.java)
                            intent.putExtra("videoPath", data.path)
                            intent.putExtra("videoName", data.name)
                            holder.itemView.context.startActivity(intent)
                        } else if (isAudio) {
                            // Only the tapped record is passed to the music player, as a one-item
                            // list, so it plays from position 0.
                            val musicAllRecordList = ArrayList<Record>()
                            // The player gets the tapped record in a one-item list together with
                            // position 0.
                            musicAllRecordList.add(data)
                            val intent =
                                Intent(holder.itemView.context, MusicPlayActivity::class.java)
                            intent.putExtra("records", musicAllRecordList)
                            intent.putExtra("position", 0)
                            holder.itemView.context.startActivity(intent)
                        } else if (isPhoto) {
                            // The tapped row view is passed to the viewer along with the path, and
                            // images inside the viewer are loaded with Glide.
                            PhotoViewer.setClickSingleImg(data.path, it)
                                .setShowImageViewInterface(object : PhotoViewer.ShowImageViewInterface {
                                    override fun show(iv: ImageView, url: String) {
                                        Glide.with(iv.context)
                                            .load(url)
                                            .into(iv)
                                    }
                                })
                                .start(getMParent()!!)
                        }
                        // Example: a tap at 0 ms opens the file, a tap at 300 ms is ignored, and a
                        // tap after 1000 ms opens it again.
                        mButtonClicked = true
                        mHandler.postDelayed({
                            mButtonClicked = false
                        }, CLICK_DELAY_TIME)
                    }
                }
            }
            // Runs after the listeners are set, so the checkbox is drawn checked when the record's
            // state is non-zero and unchecked when it is 0.
            holder.check(R.id.item_file_selector, data.state != 0)
        }

    }
}
