/*
 * Help menu screen whose two rows open PDFActivity. Each row passes a different integer "flag"
 * extra so the viewer knows which document to show, and the back row closes the screen.
 */
package com.cytebex.fonebackup.ui.activity

import android.content.Intent
import android.view.View
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.base.BaseActivity

// Help: the tutorial (PDF flag 2) and the FAQ (flag 3).
class ProblemActivity : BaseActivity() {
    override fun initLayout(): Int = R.layout.activity_problem

    override fun initData() {
        findViewById<View>(R.id.rl_back).setOnClickListener { finish() }
        findViewById<View>(R.id.rl_tutorial).setOnClickListener {
            startActivity(Intent(this, PDFActivity::class.java).putExtra("flag", 2))
        }
        findViewById<View>(R.id.rl_faq).setOnClickListener {
            startActivity(Intent(this, PDFActivity::class.java).putExtra("flag", 3))
        }
    }

    override fun initView() {
    }

    override fun onClick(v: View?) {
    }
}
