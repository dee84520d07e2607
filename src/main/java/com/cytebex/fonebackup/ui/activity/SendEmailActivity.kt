package com.cytebex.fonebackup.ui.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.base.BaseActivity
import com.cytebex.fonebackup.utils.LogUtil
import com.blankj.utilcode.util.RegexUtils

// Hands an email (address, text) to the phone's mail app.
class SendEmailActivity : BaseActivity() {
    override fun initLayout(): Int = R.layout.activity_send_email

    override fun initData() {
        findViewById<View>(R.id.rl_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_send_email).setOnClickListener {
            val address = findViewById<EditText>(R.id.ed_email).text.toString().trim()
            if (!RegexUtils.isEmail(address)) {
                Toast.makeText(this, R.string.Login_InvalidEmail, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$address"))
                .putExtra(Intent.EXTRA_SUBJECT, "FoneBackup")
                .putExtra(Intent.EXTRA_TEXT, findViewById<EditText>(R.id.ed_email_content).text.toString())
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                LogUtil.e("no mail app " + e.message)
            }
        }
    }

    override fun initView() {
    }

    override fun onClick(v: View?) {
    }
}
