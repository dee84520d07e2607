package com.cytebex.fonebackup.ui.activity

import android.view.View
import android.widget.TextView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.base.BaseActivity
import com.cytebex.fonebackup.http.BaseObserver
import com.cytebex.fonebackup.http.RetrofitHandler
import com.cytebex.fonebackup.http.RxTransformerHelper
import com.cytebex.fonebackup.model.BaseResponseEntity
import com.cytebex.fonebackup.model.Root
import com.cytebex.fonebackup.p2p.P2PManager
import com.cytebex.fonebackup.utils.SpUtil
import com.google.gson.Gson

// Shows the cached user and signs out.
class UserInfoActivity : BaseActivity() {
    override fun initLayout(): Int = R.layout.activity_user_info

    override fun initData() {
        findViewById<View>(R.id.rl_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_logout).setOnClickListener { logout() }
        if (SpUtil.getString("UserInfo").isNotEmpty()) {
            val userInfo = Gson().fromJson(SpUtil.getString("UserInfo"), Root::class.java)
            findViewById<TextView>(R.id.tv_username).text = userInfo.user.nickname
            findViewById<TextView>(R.id.tv_user_type).text = if (userInfo.user.type == 0) "FREE" else "VIP"
        }
    }

    // The session ends here whatever the server answers.
    private fun logout() {
        val signOut = {
            SpUtil.setString("accessToken", "")
            SpUtil.setString("UserInfo", "")
            P2PManager.isLogin.value = false
            finish()
        }
        RetrofitHandler.getInstance().getAPIService().logout(SpUtil.getString("accessToken"), jsonBody(emptyMap()))
            .compose(RxTransformerHelper.observableIO2Main(this))
            .subscribe(object : BaseObserver<BaseResponseEntity<Root>>() {
                override fun onSuccess(t: BaseResponseEntity<Root>) = signOut()
                override fun onFailure(msg: String?) = signOut()
            })
    }

    override fun initView() {
    }

    override fun onClick(v: View?) {
    }
}
