/*
 * Lists the resources of one history record under a title showing their count. `initData` reads
 * the "id" and "from" extras, builds the adapter, and asks the view model for the record; the
 * observer then fills the adapter and title. `initView` makes the back row close the activity.
 */
package com.cytebex.fonebackup.ui.activity

import android.widget.RelativeLayout
import android.widget.TextView
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.adapter.RecordDetailAdapter
import com.cytebex.fonebackup.base.BaseActivity
import com.cytebex.fonebackup.utils.LogUtil
import com.cytebex.fonebackup.viewmodel.TransferViewModel
import me.zhanghai.android.files.util.getActivity

class HistoryCountActivity : BaseActivity() {
    private lateinit var mAdapter: RecordDetailAdapter
    override fun initLayout(): Int {
        return R.layout.activity_history_count
    }

    val viewModel: TransferViewModel by lazy {
        ViewModelProvider(this).get(TransferViewModel::class.java)

    }

    override fun initData() {
        val id = intent.extras!!.get("id")
        val from = intent.extras!!.get("from")
        // The string form of "from" must parse as an int, or this throws.
        mAdapter = RecordDetailAdapter(this, from.toString().toInt()) {}
        val rvCount: RecyclerView? = findViewById(R.id.rv_history_count)
        rvCount?.layoutManager = LinearLayoutManager(context)
        LogUtil.e("child id" + id.toString())
        viewModel.historyItem(this, id as Long).observe {
            // This throws if data, first or resources is null.
            val list = it.data?.first?.resources!!
            mAdapter.add(list)
            val context = getActivity()
            val resources = context!!.resources
            // With three resources, this joins the summary text, "（3）" and the amount text.
            findViewById<TextView>(R.id.tv_title_count).setText(resources.getString(R.string.TaskDetailConjSummary) + "（" + list.size + "）" + resources.getString(R.string.TaskDetailConjAomunt))
        }

        rvCount?.adapter = mAdapter
    }

    override fun initView() {
        val rlTaskDetail = findViewById<RelativeLayout>(R.id.rl_count_back)
        rlTaskDetail.setOnClickListener {
            finish()
        }
    }

    override fun onClick(v: View) {

    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.e("HistoryCountActivity  onDestroy")
    }
}
