package com.cytebex.fonebackup.ui.activity

import android.media.MediaPlayer
import android.view.View
import android.widget.TextView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.base.BaseActivity
import com.cytebex.fonebackup.model.Record
import com.cytebex.fonebackup.utils.LogUtil

// Plays extras "records" (ArrayList<Record>) from "position"; prev/next wrap around the list.
class MusicPlayActivity : BaseActivity() {
    private var player: MediaPlayer? = null
    private var records: List<Record> = emptyList()
    private var position = 0

    override fun initLayout(): Int = R.layout.activity_music_play

    @Suppress("UNCHECKED_CAST")
    override fun initData() {
        records = intent.getSerializableExtra("records") as? ArrayList<Record> ?: arrayListOf()
        findViewById<View>(R.id.rl_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_music_play).setOnClickListener {
            player?.let { if (it.isPlaying) it.pause() else it.start() }
        }
        findViewById<View>(R.id.tv_music_prev).setOnClickListener { play(position - 1) }
        findViewById<View>(R.id.tv_music_next).setOnClickListener { play(position + 1) }
        play(intent.getIntExtra("position", 0))
    }

    private fun play(index: Int) {
        if (records.isEmpty()) return
        position = Math.floorMod(index, records.size)
        val record = records[position]
        findViewById<TextView>(R.id.tv_music_name).text = record.name
        player?.release()
        player = MediaPlayer()
        try {
            player?.setDataSource(record.path)
            player?.setOnCompletionListener { if (position + 1 < records.size) play(position + 1) }
            player?.prepare()
            player?.start()
        } catch (e: Exception) {
            LogUtil.e("music play fail " + e.message)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.release()
        player = null
    }

    override fun initView() {
    }

    override fun onClick(v: View?) {
    }
}
