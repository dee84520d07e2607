/*
 * Shows two lists of audio records, one with every audio record held by the activity-shared
 * HomeViewModel and one loaded in a coroutine from that view model, each with a select-all
 * checkbox. setting() sets up pull-to-refresh, the breadcrumb, the "fetch" event observer and the
 * storage permission check. Both adapters are built only when "fetch" delivers 1 while write
 * permission is granted. Selection lives in each Record's state field and is changed through
 * viewModels.toggleState. Tapping a row opens MusicPlayActivity with that list and the row
 * position, and a shared one-second guard ignores repeat taps.
 */
package com.cytebex.fonebackup.ui.fragment

import android.Manifest
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.adapter.MusicAdapter
import com.cytebex.fonebackup.adapter.RecordAdapter
import com.cytebex.fonebackup.base.AppFragment
import com.cytebex.fonebackup.model.Record
import com.cytebex.fonebackup.repository.StorageDataSource
import com.cytebex.fonebackup.ui.activity.MusicPlayActivity
import com.cytebex.fonebackup.utils.LogUtil
import com.cytebex.fonebackup.utils.MediaFile
import com.cytebex.fonebackup.view.breadcrumbs.model.BreadcrumbItem
import com.cytebex.fonebackup.viewmodel.BeforeViewModel
import com.cytebex.fonebackup.viewmodel.HomeViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.header.ClassicsHeader
import kotlinx.android.synthetic.main.fragment_music.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class MusicFragment : AppFragment() {

    override fun getLayout(): Int {
        return R.layout.fragment_music
    }

    private var mAdapter: RecordAdapter? = null

    /**
     * Set true when a row opens the player and cleared by mHandler after CLICK_DELAY_TIME. Both
     * lists share it, so a tap on either list within that second is ignored.
     */
    private var mButtonClicked = false
    var allMusicAdapter: MusicAdapter? = null
    var receiveMusicAdapter: MusicAdapter? = null
    private var mConntect: ServiceConnection? = null
    var breadcrumbItemList=ArrayList<BreadcrumbItem>()
    /**
     * Assigned in setting(), so any use before setting() runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModels: HomeViewModel

    /**
     * Scoped to this fragment, unlike viewModels, which is scoped to the parent activity.
     */
    val viewModel: BeforeViewModel by lazy { ViewModelProvider(this).get(BeforeViewModel::class.java) }
    
    private val CLICK_DELAY_TIME = 1000.toLong()
    /**
     * The no-argument Handler uses the looper of the thread that creates the fragment, so the
     * reset runs on that thread.
     */
    private val mHandler = Handler()

    /**
     * Hold the same records, in the same order, as the matching adapter's rows. Each list is sent
     * whole as the "records" extra.
     */
    var musicAllRecordList= ArrayList<Record>()
    var musicReceiveRecordList= ArrayList<Record>()

    override fun setting() {
        super.setting()
        // HomeViewModel is shared with the parent activity
        val viewModel: HomeViewModel by mParent!!.viewModels()
        viewModels = viewModel
        val res = requireActivity().resources
        breadcrumbItemList.add(BreadcrumbItem.createSimpleItem(res.getString(R.string.FileExpressMusic)))
        refreshLayout_music.setRefreshHeader(ClassicsHeader(activity))
        // Pull-to-refresh resets the data source, reloads locations, shows the list and clears
        // selection in the transfer fragment. It does not build adapters itself; only the "fetch"
        // observer does that.
        refreshLayout_music.setOnRefreshListener { refresh ->
            viewModels.setDataSource(StorageDataSource())
            viewModels.updateLocations(this,1)
            musicMainData(viewModels)
            mParent?.transferFragment?.cancelSelected(viewModels)
            // Ends the header animation after a 1500 ms delay, whether or not loading has
            // finished.
            refresh.finishRefresh(1500)
        }

        breadcrumbs_music_view.setItems(breadcrumbItemList)

        val liveBus = LiveEventBus
                .get("fetch", Int::class.java)
        // Bound to this fragment's lifecycle. Only the value 1 has any effect.
        liveBus.observe(this, Observer {
            if (it == 1) {
                if (ContextCompat.checkSelfPermission(requireContext(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ll_music_empty.visibility = View.VISIBLE
                } else {
                    ll_music_empty.visibility = View.GONE
                    rv_music.visibility = View.VISIBLE
                    // Each fetch creates new adapters and replaces the old ones, so earlier row
                    // callbacks stop being shown.
                    musicItemData(viewModels)
                    musicReceiveItemData(viewModels)
                }
            }
        })

        // Without permission only the empty view appears. With permission, this only shows the
        // containers, and rows still wait for a "fetch" event.
        if (ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ll_music_empty.visibility = View.VISIBLE
        } else {
            ll_music_empty.visibility = View.GONE
            musicMainData(viewModels)

        }

        tv_music_setting.setOnClickListener {
            viewModels.openSetting(this)
        }

        // Checking selects every record in state 0. For example, states [0,1,0] call toggleState
        // on the first and third. Unchecking deselects only when every record is in state 1. If
        // any record is in another state, nothing changes.
        all_music_selector.setOnCheckedChangeListener { checkBox, isChecked ->
            LogUtil.e("musicAllRecordList===="+musicAllRecordList.size)
            if(isChecked){
                for (r in musicAllRecordList){
                    if(r.state==0){
                        viewModels.toggleState(r)
                    }
                }
            }else{
                val isAllCheck = musicAllRecordList.all { it.state==1 }
                if(isAllCheck){
                    for (r in musicAllRecordList){
                        r.state=1
                        viewModels.toggleState(r)
                    }
                }
            }
            allMusicAdapter?.notifyDataSetChanged()
        }

        receive_music_selector.setOnCheckedChangeListener { checkBox, isChecked ->
            LogUtil.e("isChecked===="+isChecked)
            if(isChecked){
                for (r in musicReceiveRecordList){
                    // The received list also treats state 4 as selectable when selecting all.
                    if(r.state==0||r.state==4){
                        viewModels.toggleState(r)
                    }
                }
            }else{
                val isAllCheck = musicReceiveRecordList.all { it.state==1 }
                if(isAllCheck){
                    for (r in musicReceiveRecordList){
                        r.state=1
                        viewModels.toggleState(r)
                    }
                }
            }
            // Requires musicReceiveItemData to have assigned receiveMusicAdapter first, or the !!
            // throws.
            receiveMusicAdapter!!.notifyDataSetChanged()
        }
    }
    
    //主页面
    private fun musicMainData(viewModel: HomeViewModel){
        // Only makes the refresh layout and list visible. Rows come from musicItemData.
        refreshLayout_music.visibility=View.VISIBLE
        rv_music.visibility=View.VISIBLE
    }
    private fun musicItemData(viewModel: HomeViewModel) {
        Log.i("全部歌曲页面", "musicItemData: ")
        // Row checkbox toggles are ignored while a refresh is running. The received list's adapter
        // has no such check.
        allMusicAdapter = MusicAdapter { record ->
            Log.i("record", "musicItemData: ")
            if(!refreshLayout_music.isRefreshing){
                viewModel.toggleState(record)
            }
        }
        val res = requireActivity().resources
        // Starts each adapter with an empty-state message, which shows until records are added.
        allMusicAdapter?.showEmptyView(true,res.getString(R.string.FileExpressMusicEmpty),1)
        allMusicAdapter?.setOnItemClickLitener(object : MusicAdapter.OnItemClickLitener {
            override fun onItemClick(view: View?, position: Int) {
                if(!mButtonClicked&&!refreshLayout_music.isRefreshing){
                    val intent = Intent(activity, MusicPlayActivity::class.java)
                    // The position is a valid index here because musicAllRecordList and the
                    // adapter received the same records in the same order.
                    intent.putExtra("records", musicAllRecordList)
                    intent.putExtra("position", position)
                    startActivity(intent)
                    mButtonClicked = true
                    mHandler.postDelayed({ mButtonClicked = false }, CLICK_DELAY_TIME)
                }

            }
        })

        val linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rv_music.layoutManager = linearLayoutManager
        // Uses the unfiltered record count, so the box stays visible when records exist but none
        // are audio.
        if(viewModel.records.size==0){
            all_music_selector.visibility=View.GONE
        }else{
            all_music_selector.visibility=View.VISIBLE
        }
        // Cleared before refilling so repeated fetches don't duplicate entries. The new adapter
        // already starts empty.
        musicAllRecordList.clear()
        for (r in viewModel.records){
            val isAudio = MediaFile.isAudioFileType(r.path)
            if(isAudio){
                // The list and the adapter get the same records, so a row's position is its index.
                musicAllRecordList.add(r)
                allMusicAdapter?.add(r)
            }

        }
        rv_music.adapter = allMusicAdapter
    }

    private fun musicReceiveItemData(viewModel: HomeViewModel){
        Log.i("全部歌曲页面", "musicItemData: ")
        receiveMusicAdapter = MusicAdapter { record ->
            Log.i("record", "musicItemData: ")
            viewModel.toggleState(record)
        }
        val res = requireActivity().resources
        receiveMusicAdapter?.showEmptyView(true,res.getString(R.string.FileExpressMusicEmpty),1)
        receiveMusicAdapter!!.setOnItemClickLitener(object : MusicAdapter.OnItemClickLitener {
            override fun onItemClick(view: View?, position: Int) {
                if(!mButtonClicked){
                    val intent = Intent(activity, MusicPlayActivity::class.java)
                    intent.putExtra("records", musicReceiveRecordList)
                    intent.putExtra("position", position)
                    startActivity(intent)

                    mButtonClicked = true
                    mHandler.postDelayed({ mButtonClicked = false }, CLICK_DELAY_TIME)
                }

            }
        })
        val linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rv_receive_music.layoutManager = linearLayoutManager
        // The coroutine captures this adapter in a local, so a later fetch that reassigns
        // receiveMusicAdapter does not redirect it.
        val adapter = receiveMusicAdapter!!
        // Runs on the main thread in GlobalScope, so it is not cancelled when the fragment's view
        // is destroyed.
        GlobalScope.async(Dispatchers.Main) {
            val list = viewModel.records(context)
            musicReceiveRecordList.clear()
            for (r in list){
                if(MediaFile.isAudioFileType(r.path)){
                    musicReceiveRecordList.add(r)
                    adapter.add(r)
                }
            }
            // Only ever hides the selector. Nothing on this path makes it visible again.
            if(musicReceiveRecordList.size==0){
                receive_music_selector.visibility=View.GONE
            }
            rv_receive_music.adapter = adapter
        }

    }

    /**
     * Handles returns with request code 200 by checking write permission again. If granted, it
     * reloads locations the same way pull-to-refresh does.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == 200){
            if (ContextCompat.checkSelfPermission(requireContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                LogUtil.e("通过了权限获取数据")
                ll_music_empty.visibility = View.GONE
                viewModels.setDataSource(StorageDataSource())
                viewModels.updateLocations(this,1)
                musicMainData(viewModels)

            } else {
                ll_music_empty.visibility = View.VISIBLE
            }
            LogUtil.e("获取到权限申请页面返回")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
