/*
 * Sends a typed activation code to the member server for the signed-in account, then reloads the
 * stored user before closing. A click trims the code and ignores it when empty. A user with no
 * stored accessToken is sent to LoginActivity instead, and the code is not kept, so they must tap
 * again after signing in. Errors stay on screen in tv_activate_error.
 */
package com.cytebex.fonebackup.ui.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.base.BaseActivity
import com.cytebex.fonebackup.http.BaseObserver
import com.cytebex.fonebackup.http.RetrofitHandler
import com.cytebex.fonebackup.http.RxTransformerHelper
import com.cytebex.fonebackup.model.BaseResponseEntity
import com.cytebex.fonebackup.model.SubscriptionBean
import com.cytebex.fonebackup.utils.SpUtil
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

// Binds an activation code to the signed-in account; only the server's answer grants anything.
class ActivateActivity : BaseActivity() {
    /**
     * Loading dialog of the latest activate call; each call replaces it.
     */
    var tipDialog: QMUITipDialog? = null

    override fun initLayout(): Int = R.layout.activity_activate

    override fun initData() {
        findViewById<View>(R.id.rl_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_activate).setOnClickListener {
            val code = findViewById<EditText>(R.id.ed_activate_code).text.toString().trim()
            if (code.isEmpty()) return@setOnClickListener
            // activate is sent with the stored accessToken, so an empty token leads to sign-in
            // first.
            if (SpUtil.getString("accessToken").isEmpty()) {
                startActivity(Intent(this, LoginActivity::class.java).putExtra("loginType", 0))
            } else {
                activate(code)
            }
        }
    }

    private fun activate(code: String) {
        val error = findViewById<TextView>(R.id.tv_activate_error)
        // Hides any error left from an earlier attempt before the new request.
        error.visibility = View.GONE
        tipDialog = loadingTip(getString(R.string.Subscription_GetLoading))
        RetrofitHandler.getInstance().getAPIService()
            .activate(SpUtil.getString("accessToken"), jsonBody(mapOf("code" to code)))
            .compose(RxTransformerHelper.observableIO2Main(this))
            .subscribe(object : BaseObserver<BaseResponseEntity<SubscriptionBean>>() {
                // The new membership is read back from the server before closing.
                override fun onSuccess(t: BaseResponseEntity<SubscriptionBean>) {
                    // fetchUser calls back after a failed reload too, so the dialog closes and the
                    // screen finishes even if the refreshed user could not be read.
                    fetchUser {
                        tipDialog?.dismiss()
                        finish()
                    }
                }

                // The screen stays open so the code can be corrected and sent again.
                override fun onFailure(msg: String?) {
                    tipDialog?.dismiss()
                    error.text = requestError(msg)
                    error.visibility = View.VISIBLE
                }
            })
    }

    override fun initView() {
    }

    override fun onClick(v: View?) {
    }
}
