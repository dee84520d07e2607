/*
 * Fetches a code for the signed-in account once on creation and shows it both as text and as a QR
 * bitmap. It also lists the account's bound desktops each time the screen resumes. Every list
 * request, whether a plain read or an unbind, goes through showDevices. showDevices numbers each
 * request with asked, so a slow older answer cannot overwrite a newer list. Each row's unbind
 * button sends that device's uniqueDeviceId and redraws the list from the answer.
 */
package com.cytebex.fonebackup.ui.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.base.BaseActivity
import com.cytebex.fonebackup.http.BaseObserver
import com.cytebex.fonebackup.http.RetrofitHandler
import com.cytebex.fonebackup.http.RxTransformerHelper
import com.cytebex.fonebackup.model.BaseResponseEntity
import com.cytebex.fonebackup.model.BindDeviceEntity
import com.cytebex.fonebackup.model.generateCode
import com.cytebex.fonebackup.utils.QRCode
import com.cytebex.fonebackup.utils.SpUtil
import io.reactivex.Observable

// Shows the code (text and QR) the desktop client takes to install under this account, and the bound desktops.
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
                    // The same string feeds the label and QRCode.createQRCode, so the two always
                    // match.
                    codeView.text = t.data.code
                    findViewById<ImageView>(R.id.img_desktop_qr).setImageBitmap(QRCode.createQRCode(t.data.code))
                }

                override fun onFailure(msg: String?) {
                    // On failure the code label shows the error text instead of a code, and no QR
                    // image is set.
                    codeView.text = requestError(msg)
                }
            })
    }

    // The list is read again whenever the screen comes back, so a desktop bound meanwhile shows up.
    override fun onResume() {
        super.onResume()
        showDevices(RetrofitHandler.getInstance().getAPIService().devices(SpUtil.getString("accessToken"), jsonBody(emptyMap())))
    }

    /**
     * Count of list requests sent so far; only the answer numbered with the current value is
     * drawn.
     */
    private var asked = 0

    // Both devices and unbind answer the account's bound desktops; only the answer to the latest request is shown.
    private fun showDevices(call: Observable<BaseResponseEntity<List<BindDeviceEntity>>>) {
        // Example: onResume sends request 1, then an unbind tap sends request 2 before 1 answers.
        // When 1 arrives, ask is 1 and asked is 2, so that answer is dropped.
        val ask = ++asked
        call.compose(RxTransformerHelper.observableIO2Main(this))
            .subscribe(object : BaseObserver<BaseResponseEntity<List<BindDeviceEntity>>>() {
                override fun onSuccess(t: BaseResponseEntity<List<BindDeviceEntity>>) {
                    if (ask != asked) return
                    val list = findViewById<LinearLayout>(R.id.ll_desktops)
                    // Old rows are removed first, so each answer replaces the list rather than
                    // appending to it.
                    list.removeAllViews()
                    for (device in t.data) {
                        val row = layoutInflater.inflate(R.layout.item_desktop, list, false)
                        row.findViewById<TextView>(R.id.tv_desktop_name).text = device.deviceName
                        row.findViewById<View>(R.id.tv_desktop_unbind).setOnClickListener {
                            showDevices(RetrofitHandler.getInstance().getAPIService().unbind(SpUtil.getString("accessToken"),
                                jsonBody(mapOf("uniqueDeviceId" to device.uniqueDeviceId))))
                        }
                        list.addView(row)
                    }
                }

                // Failures are not checked against asked, so an outdated request can still show a
                // toast.
                override fun onFailure(msg: String?) {
                    Toast.makeText(this@DesktopCodeActivity, requestError(msg), Toast.LENGTH_SHORT).show()
                }
            })
    }

    override fun initView() {
    }

    override fun onClick(v: View?) {
    }
}
