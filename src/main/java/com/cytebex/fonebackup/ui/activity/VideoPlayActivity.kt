/*
 * Plays a video file given by intent path in a VideoView with standard controls and a back button,
 * and stops playback when the screen is destroyed.
 */
package com.cytebex.fonebackup.ui.activity

import android.view.View
import android.widget.MediaController
import android.widget.TextView
import android.widget.VideoView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.base.BaseActivity

// Plays the file of extra "videoPath" titled by extra "videoName".
class VideoPlayActivity : BaseActivity() {
    override fun initLayout(): Int = R.layout.activity_video_play

    override fun initData() {
        findViewById<View>(R.id.rl_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_video_name).text = intent.getStringExtra("videoName")
        val videoView = findViewById<VideoView>(R.id.video_view)
        videoView.setMediaController(MediaController(this))
        videoView.setVideoPath(intent.getStringExtra("videoPath"))
        videoView.start()
    }

    override fun onDestroy() {
        // Stops playback before super.onDestroy, while the view is still there to be found.
        findViewById<VideoView>(R.id.video_view).stopPlayback()
        super.onDestroy()
    }

    override fun initView() {
    }

    override fun onClick(v: View?) {
    }
}
