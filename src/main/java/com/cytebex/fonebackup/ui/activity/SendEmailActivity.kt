/*
 * Validates an e-mail address and asks the member server, through sendData at SEND_DATA_URL, to
 * send it the item selected by the "flag" extra. The request also carries a description of this
 * phone and the app version. Success shows a toast and closes the screen. A validation or request
 * error is shown under the field, and the screen stays open for another try.
 */
package com.cytebex.fonebackup.ui.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.cytebex.fonebackup.BuildConfig
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.base.BaseActivity
import com.cytebex.fonebackup.http.BaseObserver
import com.cytebex.fonebackup.http.RetrofitHandler
import com.cytebex.fonebackup.http.RxTransformerHelper
import com.cytebex.fonebackup.model.BaseResponseEntity
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.RegexUtils

// Has the member server e-mail the address the desktop download ("flag" 0: install on computer).
class SendEmailActivity : BaseActivity() {
    override fun initLayout(): Int = R.layout.activity_send_email

    override fun initData() {
        findViewById<View>(R.id.rl_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_send_email).setOnClickListener {
            // Trimmed so spaces around a pasted address do not fail the e-mail check.
            val address = findViewById<EditText>(R.id.ed_email).text.toString().trim()
            // The e-mail checks of RegisterActivity, first failure shown.
            when {
                address.isEmpty() -> showError(getString(R.string.Common_EnterEmailError))
                !RegexUtils.isEmail(address) -> showError(getString(R.string.Login_InvalidEmail))
                else -> send(address)
            }
        }
    }

    private fun send(address: String) {
        // Clears an earlier error before the new attempt.
        findViewById<TextView>(R.id.tv_send_email_error).visibility = View.GONE
        // Local to this send, so each request's dialog is dismissed by its own observer.
        val tipDialog = loadingTip(getString(R.string.AMForget_Sending))
        RetrofitHandler.getInstance().getAPIService()
            .sendData(SEND_DATA_URL, intent.getIntExtra("flag", 0), "Android ${DeviceUtils.getSDKVersionName()} ${DeviceUtils.getModel()}",
                address, 2, 1, 1, BuildConfig.VERSION_NAME, null)
            .compose(RxTransformerHelper.observableIO2Main(this))
            .subscribe(object : BaseObserver<BaseResponseEntity<*>>() {
                override fun onSuccess(t: BaseResponseEntity<*>) {
                    tipDialog.dismiss()
                    Toast.makeText(this@SendEmailActivity, R.string.SendEmail_Success, Toast.LENGTH_SHORT).show()
                    finish()
                }

                override fun onFailure(msg: String?) {
                    tipDialog.dismiss()
                    showError(requestError(msg))
                }
            })
    }

    private fun showError(text: String?) {
        findViewById<TextView>(R.id.tv_send_email_error).text = text
        findViewById<TextView>(R.id.tv_send_email_error).visibility = View.VISIBLE
    }

    override fun initView() {
    }

    override fun onClick(v: View?) {
    }

    companion object {
        /** sendData's path on the member server, relative to the configured base URL. */
        const val SEND_DATA_URL = "usercenter/v1/sendData"
    }
}
