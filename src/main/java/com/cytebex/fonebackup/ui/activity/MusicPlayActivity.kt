/*
 * Loads the record list and start index from the intent, plays them through PlayerManager, and
 * stops playback when the screen is destroyed. The prev and next buttons wrap at either end. When
 * a song ends on its own, the next one plays only if the finished song was not the last entry.
 */
package com.cytebex.fonebackup.ui.activity

import android.view.View
import android.widget.TextView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.base.BaseActivity
import com.cytebex.fonebackup.model.Record
import com.cytebex.fonebackup.notification.PlayerManager

// Plays extras "records" (ArrayList<Record>) from "position" through the app's PlayerManager;
// prev/next wrap around the list.
class MusicPlayActivity : BaseActivity() {
    private var records: List<Record> = emptyList()
    private var position = 0
    /** Whether the current song could be prepared; play/pause does nothing otherwise. */
    private var prepared = false

    override fun initLayout(): Int = R.layout.activity_music_play

    @Suppress("UNCHECKED_CAST")
    override fun initData() {
        // An absent or differently typed extra leaves an empty list, and play then returns without
        // doing anything.
        records = intent.getSerializableExtra("records") as? ArrayList<Record> ?: arrayListOf()
        findViewById<View>(R.id.rl_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_music_play).setOnClickListener {
            if (prepared) PlayerManager.getInstance().toggle()
        }
        findViewById<View>(R.id.tv_music_prev).setOnClickListener { play(position - 1) }
        findViewById<View>(R.id.tv_music_next).setOnClickListener { play(position + 1) }
        play(intent.getIntExtra("position", 0))
    }

    private fun play(index: Int) {
        if (records.isEmpty()) return
        // floorMod keeps the index in range in both directions: with 3 records, -1 becomes 2 and 3
        // becomes 0.
        position = Math.floorMod(index, records.size)
        val record = records[position]
        findViewById<TextView>(R.id.tv_music_name).text = record.name
        prepared = PlayerManager.getInstance().play(record.path, record.name) { if (position + 1 < records.size) play(position + 1) }
    }

    override fun onDestroy() {
        super.onDestroy()
        PlayerManager.getInstance().stop()
    }

    override fun initView() {
    }

    override fun onClick(v: View?) {
    }
}
