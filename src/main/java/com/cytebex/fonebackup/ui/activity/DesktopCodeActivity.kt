package com.cytebex.fonebackup.ui.activity

import android.view.View
import android.widget.TextView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.base.BaseActivity
import com.cytebex.fonebackup.http.BaseObserver
import com.cytebex.fonebackup.http.RetrofitHandler
import com.cytebex.fonebackup.http.RxTransformerHelper
import com.cytebex.fonebackup.model.BaseResponseEntity
import com.cytebex.fonebackup.model.generateCode
import com.cytebex.fonebackup.utils.SpUtil

// Shows the code the desktop client takes to install under this account.
class DesktopCodeActivity : BaseActivity() {
    override fun initLayout(): Int = R.layout.activity_desktop_code

    override fun initData() {
        findViewById<View>(R.id.rl_back).setOnClickListener { finish() }
        val codeView = findViewById<TextView>(R.id.tv_desktop_code)
        RetrofitHandler.getInstance().getAPIService()
            .generateCode(SpUtil.getString("accessToken"), jsonBody(emptyMap()))
            .compose(RxTransformerHelper.observableIO2Main(this))
            .subscribe(object : BaseObserver<BaseResponseEntity<generateCode>>() {
                override fun onSuccess(t: BaseResponseEntity<generateCode>) {
                    codeView.text = t.data.code
                }

                override fun onFailure(msg: String?) {
                    codeView.text = requestError(msg)
                }
            })
    }

    override fun initView() {
    }

    override fun onClick(v: View?) {
    }
}
