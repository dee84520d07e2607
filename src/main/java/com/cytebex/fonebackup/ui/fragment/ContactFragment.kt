/*
 * Shows contact records in a list only when both the storage-write and contact-read permissions
 * are granted. setting() wires up the breadcrumb, the progress bar, an observer on the "fetch" bus
 * event, the settings link and pull-to-refresh. Each of these paths checks both permissions, then
 * either shows the refresh layout or hides it and shows the empty panel. contactItemData builds a
 * new ContactAdapter from the records in the HomeViewModel shared with the parent. Returning with
 * request code 200 runs getPermissionShow, which reloads the view model before rebuilding the
 * list.
 */
package com.cytebex.fonebackup.ui.fragment

import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.adapter.ContactAdapter
import com.cytebex.fonebackup.base.AppFragment
import com.cytebex.fonebackup.model.Record
import com.cytebex.fonebackup.repository.StorageDataSource
import com.cytebex.fonebackup.utils.LogUtil
import com.cytebex.fonebackup.view.breadcrumbs.BreadcrumbsView
import com.cytebex.fonebackup.view.breadcrumbs.model.BreadcrumbItem
import com.cytebex.fonebackup.viewmodel.HomeViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class ContactFragment : AppFragment() {

    /**
     * Null until the first load, and replaced by a new instance on every contactItemData call.
     */
    var contactAdapter: ContactAdapter? = null
    /**
     * Backs the breadcrumb bar; setting adds one item labelled with the contact title string
     * before handing the list to the view.
     */
    var breadcrumbItemList: ArrayList<BreadcrumbItem> = ArrayList()

    override fun getLayout(): Int = R.layout.fragment_contact

    /**
     * Assigned in setting, so setting must run before contactItemData, getPermissionShow or the
     * refresh listener read it; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var viewModels: HomeViewModel
    override fun setting() {
        super.setting()

        // The delegate is scoped to mParent rather than this fragment, so records and selection
        // state are the same instance the parent holds. Assigning it on the next line resolves the
        // lazy delegate immediately, and the !! throws if mParent is null.
        val viewModel: HomeViewModel by mParent!!.viewModels()
        viewModels = viewModel

        val resource = requireActivity().resources

        breadcrumbItemList.add(BreadcrumbItem.createSimpleItem(resource.getString(R.string.FileExpressContact)))
        requireView().findViewById<BreadcrumbsView>(R.id.breadcrumbs_contact_view).setItems(
            breadcrumbItemList
        )

        // The bar stays visible until a fetch event with value 3 finishes loading, or until a
        // failed permission check hides it.
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.progressBar).progress = 50

        // The observer is bound to this fragment's lifecycle. Only the value 3 triggers a load;
        // any other value is ignored. This path builds the list from whatever records the view
        // model already holds, without calling setDataSource or updateLocations first.
        LiveEventBus.get("fetch", Int::class.java).observe(this) {

            if (it == 3) {

                LogUtil.e("进入到通讯录的页面")

                val permissions =
                    arrayOf(
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_CONTACTS
                    )
                val grantedPermissions = ArrayList<String>()
                for (permission in permissions) {
                    if (ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
                        grantedPermissions.add(permission)
                    } else {
                        LogUtil.e("无权限" + permission)
                    }
                }

                // containsAll passes only when both entries were granted. For example, if
                // WRITE_EXTERNAL_STORAGE is granted but READ_CONTACTS is not, this routes to the
                // empty panel.
                if (grantedPermissions.containsAll(permissions.toList())) {

                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout_contact).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ll_contact_empty).visibility =
                        View.GONE
                    contactItemData(viewModels)
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                } else {

                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout_contact).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_contact_empty).visibility =
                        View.VISIBLE
                }
            }
        }

        // The check at setup only toggles visibility and never loads the list. Loading waits for
        // the fetch event, a refresh, or getPermissionShow.
        val permissions =
            arrayOf(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_CONTACTS
            )
        val grantedPermissions = ArrayList<String>()
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
                grantedPermissions.add(permission)
            } else {
                LogUtil.e("无权限" + permission)
            }
        }

        if (grantedPermissions.containsAll(permissions.toList())) {

            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout_contact).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_contact_empty).visibility =
                View.GONE
        } else {

            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout_contact).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_contact_empty).visibility = View.VISIBLE
        }

        //点击到权限管理页面
        requireView().findViewById<TextView>(R.id.tv_contact_setting).setOnClickListener {

            viewModels.openSetting(this)
        }

        /*打开下拉刷新的功能*/
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout_contact).setRefreshHeader(
            ClassicsHeader(activity)
        )

        // A refresh points the view model at a new StorageDataSource and reloads with argument 3.
        // It then rebuilds the adapter and clears any selection in the parent's transfer fragment.
        // finishRefresh(1500) ends the header animation after 1500 ms.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout_contact)
            .setOnRefreshListener { refreshLayout ->

                viewModels.setDataSource(StorageDataSource())
                viewModels.updateLocations(this, 3)
                contactItemData(viewModels)

                mParent?.transferFragment?.cancelSelected(viewModels)

                refreshLayout.finishRefresh(1500)
            }
    }

    private fun contactItemData(viewModel: HomeViewModel) {

        // Selection toggles are dropped while the layout reports isRefreshing, so records are not
        // toggled while a reload is running.
        contactAdapter = ContactAdapter() { item: Record ->

            // Ignore selection changes while a refresh is in progress
            if (!requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout_contact).isRefreshing()) {
                viewModel.toggleState(item)
            }
        }

        val resource = requireActivity().resources

        // The empty view is configured before any items are added, so it applies when no record
        // passes the directory filter below.
        contactAdapter?.showEmptyView(
            true,
            resource.getString(R.string.FileExpressContartEmpty),
            3
        )

        val layoutManager = LinearLayoutManager(activity).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        requireView().findViewById<RecyclerView>(R.id.rv_contact).layoutManager = layoutManager

        // Only records with isDirectory true are added, in their original order. For example,
        // records [dir A, file B, dir C] give the adapter A then C.
        viewModel.records.forEach { r ->

            if (r.isDirectory) {

                contactAdapter?.add(r)
            }
        }

        // The adapter is attached only after it has been filled, and it replaces any adapter set
        // by an earlier load.
        requireView().findViewById<RecyclerView>(R.id.rv_contact).adapter = contactAdapter
    }

    /**
     * Repeats the permission check after returning from elsewhere. Unlike the setup check, when
     * both permissions are granted it also resets the data source and reloads before building the
     * list.
     */
    fun getPermissionShow() {

        val permissions =
            arrayOf(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_CONTACTS
            )
        val grantedPermissions = ArrayList<String>()
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
                grantedPermissions.add(permission)
            } else {
                LogUtil.e("无权限" + permission)
            }
        }

        if (grantedPermissions.containsAll(permissions.toList())) {

            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout_contact).visibility =
                View.VISIBLE

            viewModels.setDataSource(StorageDataSource())
            viewModels.updateLocations(this, 3)
            contactItemData(viewModels)

            requireView().findViewById<LinearLayout>(R.id.ll_contact_empty).visibility =
                View.GONE

        } else {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout_contact).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_contact_empty).visibility = View.VISIBLE
        }
    }

    /**
     * Only request code 200 is handled; any other code gets just the base implementation.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {

            200 -> {

                getPermissionShow()

                LogUtil.e("获取到权限申请页面返回")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
