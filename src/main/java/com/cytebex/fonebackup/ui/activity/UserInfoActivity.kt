/*
 * Shows the profile cached as JSON under "UserInfo" and sends nickname, sign-out and delete calls
 * with the stored access token. Every call goes through request, which hands the response data to
 * one callback and the error message to another. A successful nickname change writes the returned
 * data back to the cache and redraws through show, so the screen reflects the cache rather than
 * the form. Signing out and deleting both end in signOut, which clears the token and cache, sets
 * the shared login flag to false and closes the screen.
 */
package com.cytebex.fonebackup.ui.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.base.BaseActivity
import com.cytebex.fonebackup.http.BaseObserver
import com.cytebex.fonebackup.http.RetrofitHandler
import com.cytebex.fonebackup.http.RxTransformerHelper
import com.cytebex.fonebackup.model.BaseResponseEntity
import com.cytebex.fonebackup.model.Root
import com.cytebex.fonebackup.p2p.P2PManager
import com.cytebex.fonebackup.utils.SpUtil
import com.cytebex.fonebackup.view.ConfirmDialog
import com.google.gson.Gson
import io.reactivex.Observable

// Shows the cached user; changes the nickname, signs out, deletes the account.
class UserInfoActivity : BaseActivity() {
    /**
     * A getter, so each use fetches the service from the handler instead of keeping one instance.
     */
    private val api get() = RetrofitHandler.getInstance().getAPIService()

    override fun initLayout(): Int = R.layout.activity_user_info

    override fun initData() {
        findViewById<View>(R.id.rl_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_logout).setOnClickListener {
            // The session ends here whatever the server answers.
            request(api.logout(SpUtil.getString("accessToken"), jsonBody(emptyMap())), { signOut() }) { signOut() }
        }
        findViewById<View>(R.id.ll_nickname).setOnClickListener {
            // The empty callback does nothing; the listener set on tv_dialog_ok below replaces any
            // listener the dialog had on that view.
            val dialog = ConfirmDialog(this, getString(R.string.UserProfile_ChangeNicknameAlertPlaceholder), null) {}
            val input = dialog.findViewById<EditText>(R.id.et_dialog_input)
            input.visibility = View.VISIBLE
            // Prefilled from the shown name, so pressing OK without typing resends the current
            // nickname.
            input.setText(findViewById<TextView>(R.id.tv_username).text)
            dialog.findViewById<View>(R.id.tv_dialog_ok).setOnClickListener {
                val nickname = input.text.toString().trim()
                // Blank or whitespace-only input is ignored and the dialog stays open.
                if (nickname.isEmpty()) return@setOnClickListener
                dialog.dismiss()
                request(api.edit(SpUtil.getString("accessToken"), jsonBody(mapOf("nickname" to nickname)))) {
                    // Caches the server's answer so show redraws from it rather than from the
                    // typed text.
                    SpUtil.setString("UserInfo", Gson().toJson(it))
                    show()
                }
            }
            dialog.showPopupWindow()
        }
        findViewById<TextView>(R.id.tv_delete_account).setOnClickListener {
            ConfirmDialog(this, null, getString(R.string.UserProfile_DeleteAccountMessage)) { isOk ->
                if (isOk) request(api.delete(SpUtil.getString("accessToken"), jsonBody(emptyMap()))) { signOut() }
            }.showPopupWindow()
        }
        // Fills the fields from the cache when the screen opens.
        show()
    }

    private fun show() {
        // An empty cache, as signOut leaves it, keeps the layout's default texts.
        if (SpUtil.getString("UserInfo").isNotEmpty()) {
            val userInfo = Gson().fromJson(SpUtil.getString("UserInfo"), Root::class.java)
            findViewById<TextView>(R.id.tv_username).text = userInfo.user.nickname
            findViewById<TextView>(R.id.tv_user_email).text = userInfo.user.email
            // Type 0 shows FREE; any other value shows VIP.
            findViewById<TextView>(R.id.tv_user_type).text = if (userInfo.user.type == 0) "FREE" else "VIP"
        }
    }

    // Sends one account call; done gets the answered data, failed (a message by default) the error.
    private fun request(call: Observable<BaseResponseEntity<Root>>, failed: (String?) -> Unit = {
        Toast.makeText(this, requestError(it), Toast.LENGTH_SHORT).show()
    }, done: (Root?) -> Unit) {
        call.compose(RxTransformerHelper.observableIO2Main(this))
            .subscribe(object : BaseObserver<BaseResponseEntity<Root>>() {
                // Only data is passed on, so the envelope's other fields are dropped here.
                override fun onSuccess(t: BaseResponseEntity<Root>) = done(t.data)
                override fun onFailure(msg: String?) = failed(msg)
            })
    }

    private fun signOut() {
        // Empty strings stand for the signed-out state, matching the isNotEmpty check in show.
        SpUtil.setString("accessToken", "")
        SpUtil.setString("UserInfo", "")
        // Observers of the shared login flag learn of the sign-out before the screen closes.
        P2PManager.isLogin.value = false
        finish()
    }

    override fun initView() {
    }

    override fun onClick(v: View?) {
    }
}
