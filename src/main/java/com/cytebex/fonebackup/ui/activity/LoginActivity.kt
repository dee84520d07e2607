/*
 * Checks the typed e-mail and password, then signs in with them and this phone's identity. It
 * stores the returned token, reloads the user with it, and marks the app signed in through
 * P2PManager.isLogin before closing. Registration is started for a result and also closes this
 * screen when it reports success. Password recovery is started as a plain activity. Errors from
 * the checks and from the server share tv_login_error.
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
import com.cytebex.fonebackup.model.Device
import com.cytebex.fonebackup.model.LoginEntity
import com.cytebex.fonebackup.p2p.P2PManager
import com.cytebex.fonebackup.utils.SpUtil
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.RegexUtils
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

// Email + password sign-in; the token and the user go to SpUtil ("accessToken", "UserInfo").
class LoginActivity : BaseActivity() {
    var tipDialog: QMUITipDialog? = null

    override fun initLayout(): Int = R.layout.activity_login

    override fun initData() {
        findViewById<View>(R.id.rl_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_login_register).setOnClickListener {
            // Request code 100; onActivityResult looks only at the result code.
            startActivityForResult(Intent(this, RegisterActivity::class.java), 100)
        }
        findViewById<TextView>(R.id.tv_login_forgot).setOnClickListener {
            startActivity(Intent(this, ForgotPasswordActivity::class.java))
        }
        findViewById<TextView>(R.id.tv_login).setOnClickListener {
            val email = findViewById<EditText>(R.id.ed_login_account).text.toString().trim()
            // Unlike the e-mail, the password is not trimmed, so spaces are sent as typed.
            val password = findViewById<EditText>(R.id.ed_login_pwd).text.toString()
            // The first failed check is shown and stops the login.
            val error = when {
                email.isEmpty() -> getString(R.string.Common_EnterEmailError)
                !RegexUtils.isEmail(email) -> getString(R.string.Login_InvalidEmail)
                password.isEmpty() -> getString(R.string.Login_PleaseEnterPassword)
                // Connectivity is checked last, so input errors are reported even when offline.
                !NetworkUtils.isConnected() -> getString(R.string.AMNetworkError)
                else -> null
            }
            if (error != null) showError(error) else login(email, password)
        }
    }

    private fun login(email: String, password: String) {
        findViewById<TextView>(R.id.tv_login_error).visibility = View.GONE
        tipDialog = loadingTip(getString(R.string.Subscription_GetLoading))
        // The phone is identified by DeviceUtils' unique device ID and its model name.
        val device = Device(DeviceUtils.getUniqueDeviceId(), DeviceUtils.getModel())
        RetrofitHandler.getInstance().getAPIService()
            .login(jsonBody(mapOf("email" to email, "password" to password, "device" to device, "appType" to 1)))
            .compose(RxTransformerHelper.observableIO2Main(this))
            .subscribe(object : BaseObserver<BaseResponseEntity<LoginEntity>>() {
                override fun onSuccess(t: BaseResponseEntity<LoginEntity>) {
                    // The token must be stored before fetchUser, because fetchUser reads
                    // accessToken from SpUtil for its request.
                    SpUtil.setString("accessToken", t.data.accessToken)
                    // fetchUser calls back after a failed reload too, so a successful login always
                    // sets isLogin and closes, even without a fresh UserInfo.
                    fetchUser {
                        tipDialog?.dismiss()
                        P2PManager.isLogin.value = true
                        finish()
                    }
                }

                // The screen stays open with the error so the user can retry.
                override fun onFailure(msg: String?) {
                    tipDialog?.dismiss()
                    showError(requestError(msg))
                }
            })
    }

    private fun showError(text: String?) {
        findViewById<TextView>(R.id.tv_login_error).text = text
        findViewById<TextView>(R.id.tv_login_error).visibility = View.VISIBLE
    }

    // RegisterActivity answers 200 once the new account is signed in.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not compared, so any activity started for a result that answers 200
        // closes this screen.
        if (resultCode == 200) {
            P2PManager.isLogin.value = true
            finish()
        }
    }

    // Leaves the way it came in from the Me page, towards the bottom.
    override fun finish() {
        super.finish()
        // Applied to every finish() here, including those after login and registration: no enter
        // animation, and the exit slides down.
        overridePendingTransition(0, R.anim.slide_out_bottom)
    }

    override fun initView() {
    }

    override fun onClick(v: View?) {
    }
}
