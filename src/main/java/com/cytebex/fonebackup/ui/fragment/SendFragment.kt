/*
 * Runs the send page: an animated header, a list of past send records and a live card for the
 * current transfer. setting() loads histories from TransferViewModel into RecordAdapter and
 * reloads them on each "finishTask" event. It then binds FileService and registers this fragment
 * as the service's state listener. The service calls invoke with each State, which updates both
 * the adapter and the card. onDestroyView unbinds and clears the listener only if it still points
 * here.
 */
package com.cytebex.fonebackup.ui.fragment

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.drawable.AnimationDrawable
import android.os.IBinder
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.adapter.RecordAdapter
import com.cytebex.fonebackup.base.AppFragment
import com.cytebex.fonebackup.io.state.FaildState
import com.cytebex.fonebackup.io.state.ProcessState
import com.cytebex.fonebackup.io.state.State
import com.cytebex.fonebackup.io.state.SuccessState
import com.cytebex.fonebackup.io.state.parseFile
import com.cytebex.fonebackup.model.TaskRecord
import com.cytebex.fonebackup.service.BinderImpl
import com.cytebex.fonebackup.service.FileService
import com.cytebex.fonebackup.viewmodel.TransferViewModel
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * Implementing Function1<State, Unit> lets the fragment itself be assigned to
 * FileService.mFileChangeListener.
 */
class SendFragment : AppFragment(), Function1<State, Unit> {

    /**
     * Created on first use and scoped to this fragment through ViewModelProvider(this).
     */
    val viewModel by lazy {
        ViewModelProvider(this).get(TransferViewModel::class.java)
    }

    private lateinit var mAdapter: RecordAdapter
    /**
     * Kept so the same connection object can be passed to unbindService in onDestroyView.
     */
    private var mConntect: ServiceConnection? = null
    /**
     * Stays null until onServiceConnected runs, and also when the binder is null.
     */
    private var mFileService: FileService? = null

    override fun getLayout(): Int
        = R.layout.fragment_send

    override fun setting() {
        super.setting()

        requireView().findViewById<ImageView>(R.id.img_history_title).setImageResource(R.drawable.send_amin)
        val anim = requireView().findViewById<ImageView>(R.id.img_history_title).drawable as AnimationDrawable

        anim.start()

        mAdapter = RecordAdapter { item ->
            viewModel.rename(requireContext(), item)
        }
        requireView().findViewById<SwipeRecyclerView>(R.id.rv_send_history)?.layoutManager = LinearLayoutManager(context)
        requireView().findViewById<SwipeRecyclerView>(R.id.rv_send_history)?.adapter = mAdapter
        observe(viewModel.typeHistories(activity)) { list ->
            val histories = mutableListOf<Pair<TaskRecord, State>>()
            // Only records without a recorded duration are shown, newest first
            for (history in list.data!!) {
                // For example, durations [0, 5, 0] keep the first and third records, and the
                // reverse then puts the third first; list.data!! throws when data is null.
                if (history.first.duration > 0) {
                    continue;
                }
                histories.add(history)
            }
            histories.reverse()
            mAdapter.add(histories)
        }
        // A task that ends joins the history, read again the same way.
        LiveEventBus.get("finishTask", Int::class.java).observe(viewLifecycleOwner) {
            // Clearing first makes the reload replace the list instead of appending to it.
            observe(viewModel.typeHistories(activity)) { list -> mAdapter.clear(); mAdapter.add(list.data.orEmpty().filter { it.first.duration <= 0 }.reversed()) }
        }

        val intent = Intent(activity, FileService::class.java)
        mConntect = object : ServiceConnection {
            override fun onServiceDisconnected(name: ComponentName?) {

            }

            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                // A null binder gives a null service, so no listener is set and mFileService stays
                // null.
                val fileService = (service as BinderImpl?)?.mService as FileService?
                fileService?.mFileChangeListener = this@SendFragment
                mFileService = fileService
            }

        }
        // BIND_AUTO_CREATE creates the service if needed; startService keeps it running after the
        // unbind in onDestroyView.
        activity?.bindService(intent, mConntect!!, Context.BIND_AUTO_CREATE)
        activity?.startService(intent)


    }

    // Called by FileService whenever a transfer changes state
    override fun invoke(state: State) {
        // States that parseFile cannot turn into a record are ignored.
        val record = parseFile(state, 0) ?: return
        // A callback that arrives after the view is gone stops here, before any requireView call
        // can throw.
        if (view?.findViewById<LinearLayout>(R.id.ll_send_empty_data) == null) return
        mAdapter.update(state, record)
        // Every call first resets the card to 0%, and the branches below then overwrite it for
        // progress or success.
        requireView().findViewById<LinearLayout>(R.id.ll_send_empty_data).setVisibility(View.GONE)
        requireView().findViewById<ProgressBar>(R.id.progress_history).setProgress(0)
        requireView().findViewById<TextView>(R.id.tv_file_name).setText(record.name)
        requireView().findViewById<TextView>(R.id.tv_speed).setText("0%")
        requireView().findViewById<LinearLayout>(R.id.ll_transfer_item).setVisibility(View.VISIBLE)
        // For example, a percentage of 42.7 sets the bar to 42 and the text to "42%".
        if (state is ProcessState) {
            requireView().findViewById<ProgressBar>(R.id.progress_history)
                .setProgress(state.percentage().toInt())
            requireView().findViewById<TextView>(R.id.tv_file_name).setText(record.name)
            requireView().findViewById<TextView>(R.id.tv_speed).setText("${state.percentage().toInt()}%")
        } else if (state is SuccessState) {
            requireView().findViewById<ProgressBar>(R.id.progress_history).setProgress(100)
            requireView().findViewById<TextView>(R.id.tv_file_name).setText(record.name)
            requireView().findViewById<TextView>(R.id.tv_speed).setText("100%")
        } else if (state is FaildState) {
            // On failure the bar keeps the 0 from the reset, and the failure label replaces the
            // file name.
            requireView().findViewById<TextView>(R.id.tv_file_name).setText("失败")

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The next view binds again in setting(); the service keeps running, without this page.
        mConntect?.let { activity?.unbindService(it) }
        // The check avoids dropping a listener that another fragment set in the meantime.
        if (mFileService?.mFileChangeListener == this) mFileService?.mFileChangeListener = null
    }

}
