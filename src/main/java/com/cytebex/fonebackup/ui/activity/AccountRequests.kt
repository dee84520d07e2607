package com.cytebex.fonebackup.ui.activity

import android.app.Activity
import android.content.Context
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.common.GlobalConstant
import com.cytebex.fonebackup.http.BaseObserver
import com.cytebex.fonebackup.http.RetrofitHandler
import com.cytebex.fonebackup.http.RxTransformerHelper
import com.cytebex.fonebackup.model.BaseResponseEntity
import com.cytebex.fonebackup.model.Root
import com.cytebex.fonebackup.utils.LogUtil
import com.cytebex.fonebackup.utils.SpUtil
import com.google.gson.Gson
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import okhttp3.MediaType
import okhttp3.RequestBody

// Helpers shared by the account screens (login, user info, activation, desktop code, purchase).
internal fun jsonBody(params: Map<String, Any>): RequestBody =
    RequestBody.create(MediaType.parse("text/plain"), Gson().toJson(params))

internal fun Context.loadingTip(tip: String): QMUITipDialog = QMUITipDialog.Builder(this)
    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord(tip).create().also { it.show() }

// A timeout shows the network message; any other failure the server's tip.
internal fun Context.requestError(msg: String?) =
    if (msg?.contains("timeout") == true) getString(R.string.AMNetworkError) else GlobalConstant.errorTip

// Reloads the signed-in user with the stored accessToken into "UserInfo", then runs done either way.
internal fun Activity.fetchUser(done: () -> Unit) {
    RetrofitHandler.getInstance().getAPIService().detail(SpUtil.getString("accessToken"), jsonBody(emptyMap()))
        .compose(RxTransformerHelper.observableIO2Main(this))
        .subscribe(object : BaseObserver<BaseResponseEntity<Root>>() {
            override fun onSuccess(t: BaseResponseEntity<Root>) {
                SpUtil.setString("UserInfo", Gson().toJson(t.data))
                done()
            }

            override fun onFailure(msg: String?) {
                LogUtil.e("获取到错误的信息$msg")
                done()
            }
        })
}
