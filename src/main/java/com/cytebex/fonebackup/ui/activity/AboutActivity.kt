/*
 * Shows the app's version and opens the two legal documents in PDFActivity, telling it which one
 * by the integer "flag" extra. Only initData does any work; initView and onClick are empty.
 */
package com.cytebex.fonebackup.ui.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.cytebex.fonebackup.BuildConfig
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.base.BaseActivity

// App name and version plus the user agreement (PDF flag 0) and privacy policy (flag 1).
class AboutActivity : BaseActivity() {
    override fun initLayout(): Int = R.layout.activity_about

    override fun initData() {
        findViewById<View>(R.id.rl_back).setOnClickListener { finish() }
        // The build's VERSION_NAME is shown with a "V" in front and no other formatting.
        findViewById<TextView>(R.id.tv_about_version).text = "V" + BuildConfig.VERSION_NAME
        findViewById<View>(R.id.rl_about_agreement).setOnClickListener {
            startActivity(Intent(this, PDFActivity::class.java).putExtra("flag", 0))
        }
        findViewById<View>(R.id.rl_about_privacy).setOnClickListener {
            startActivity(Intent(this, PDFActivity::class.java).putExtra("flag", 1))
        }
    }

    override fun initView() {
    }

    override fun onClick(v: View?) {
    }
}
