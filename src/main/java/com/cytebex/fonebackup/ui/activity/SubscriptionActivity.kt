/*
 * Shows the signed-in user's current subscription and lets them cancel auto-renewal. On start it
 * parses the stored "UserInfo" JSON and, by its platformType, fetches either the Google Play or
 * the App Store subscription record, then fills in the product name, price, renewal date and
 * cancel-button label. Every request follows the same path: show a loading tip, post a text/plain
 * JSON body with the stored access token through RetrofitHandler, compose with
 * RxTransformerHelper.observableIO2Main, and update views in BaseObserver callbacks. The tipDialog
 * field is shared by all requests, and subscriptionId links the Google Play fetch to the later
 * cancel request.
 */
package com.cytebex.fonebackup.ui.activity

import android.annotation.SuppressLint
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.base.BaseActivity
import com.cytebex.fonebackup.http.BaseObserver
import com.cytebex.fonebackup.http.RetrofitHandler
import com.cytebex.fonebackup.http.RxTransformerHelper
import com.cytebex.fonebackup.model.BaseResponseEntity
import com.cytebex.fonebackup.model.Root
import com.cytebex.fonebackup.model.SubscriptionBean
import com.cytebex.fonebackup.model.SubscriptionResponse
import com.cytebex.fonebackup.utils.SpUtil
import com.cytebex.fonebackup.view.IOSSubscriptionTipDialog
import com.cytebex.fonebackup.view.SubscriptionDialog
import com.google.gson.Gson
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import java.text.SimpleDateFormat
import java.util.Date

import okhttp3.MediaType
import okhttp3.MultipartBody

/**
 * Overrides the BaseActivity hooks: initLayout supplies the layout, initView shows the nickname,
 * and initData wires the buttons and starts the subscription fetch.
 */
class SubscriptionActivity : BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_subscription
    }

    override fun initData() {
        findViewById<RelativeLayout>(R.id.rl_back).setOnClickListener {
            finish()
        }

        // The cancel label only acts after the SubscriptionDialog callback reports isOk and a
        // stored UserInfo exists. For platformType 1 it only shows IOSSubscriptionTipDialog, whose
        // callback is empty, and sends no request. For platformType 2 it calls cancelSubscription.
        // Any other platformType does nothing.
        findViewById<TextView>(R.id.tv_cancel_sub).setOnClickListener {
            var subTip = SubscriptionDialog(this@SubscriptionActivity){isOk ->
                if (isOk){
                    if (SpUtil.getString("UserInfo").isNotEmpty()){
                        val userInfo = Gson().fromJson(SpUtil.getString("UserInfo"), Root::class.java)
                        if (userInfo.user.platformType == 1){//从App Store订阅
                            val subTip = IOSSubscriptionTipDialog(this@SubscriptionActivity){
                            }
                            subTip.showPopupWindow()
                        }else if (userInfo.user.platformType == 2){//从Google Play订阅
                                cancelSubscription()
                        }else{
                        }
                    }
                }
            }
            subTip.showPopupWindow()
        }

        // Picks the fetch from platformType: 1 runs iOSSubscription and 2 runs subscription. Any
        // other value, or an empty "UserInfo", sends no request and leaves the layout's default
        // texts. UserInfo is parsed again here rather than kept in a field.
        if (SpUtil.getString("UserInfo").isNotEmpty()){
            val userInfo = Gson().fromJson(SpUtil.getString("UserInfo"), Root::class.java)
            if (userInfo.user.platformType == 1){//从App Store订阅
                iOSSubscription()
            }else if (userInfo.user.platformType == 2){//从Google Play订阅
                subscription()
            }else{
            }
        }
    }

    override fun initView() {
        // The nickname is set only when a stored UserInfo exists; otherwise tv_username keeps its
        // layout text.
        if (SpUtil.getString("UserInfo").isNotEmpty()){
            val userInfo = Gson().fromJson(SpUtil.getString("UserInfo"), Root::class.java)
            findViewById<TextView>(R.id.tv_username).text = userInfo.user.nickname
        }
    }

    override fun onClick(v: View?) {
    }

    /**
     * One loading dialog shared by all three requests. tip() replaces the reference, and each
     * callback dismisses whichever dialog the field holds at that moment.
     */
    var tipDialog : QMUITipDialog? = null
    /**
     * Stays empty until a Google Play fetch succeeds for a user with type 1 and activate 1.
     * cancelSubscription sends whatever value is held here at the time it runs.
     */
    var subscriptionId = ""
    @SuppressLint("SimpleDateFormat", "SetTextI18n")
    private fun subscription(){
        try {
            val loading = getString(R.string.Subscription_GetLoading)
            tip(loading, QMUITipDialog.Builder.ICON_TYPE_LOADING)
            val hashMap = mapOf(
                "platform" to 2,
                "appType" to 1
            )
            val json = Gson().toJson(hashMap)
            // The body is the Gson text of the map sent as a text/plain RequestBody, for example
            // {"platform":2,"appType":1}.
            val body = MultipartBody.create(MediaType.parse("text/plain"), json)
            val observable = RetrofitHandler.getInstance().getAPIService().subscription(SpUtil.getString("accessToken"),body)
            val observable1 = observable.compose(RxTransformerHelper.observableIO2Main(context))
            observable1.subscribe(object : BaseObserver<BaseResponseEntity<SubscriptionBean>>(){
                @SuppressLint("SetTextI18n")
                override fun onSuccess(t: BaseResponseEntity<SubscriptionBean>) {
                    tipDialog?.dismiss()
                    // A languageIndex of 5 puts "VIP" first in the title. A languageIndex of 0
                    // selects yuan prices. Every other index uses the "FoneBackup VIP (" title and
                    // dollar prices.
                    val isFrench = SpUtil.getInt("languageIndex") == 5
                    val isChinese = SpUtil.getInt("languageIndex") == 0
                    if (t.data.subscription != null){
                        var tempTitle = "FoneBackup VIP ("
                        if (isFrench){
                            tempTitle = "VIP FoneBackup ("
                        }
                        // The plan is decided by the first item's productId, converted to Long.
                        // The id 262562 gets the quarterly label and ¥68 or $9.95; any other id
                        // gets the yearly label and ¥148 or $19.95. For example, with
                        // languageIndex 5 and id 262562 the name becomes "VIP FoneBackup (" plus
                        // the quarterly string plus ")".
                        if (t.data.subscription.subscription.items[0].productId.toLong() == 262562.toLong()){
                            findViewById<TextView>(R.id.tv_product_name).text = tempTitle+getString(R.string.Subscription_PackageQuarterly)+")"
                            if (isChinese){
                                findViewById<TextView>(R.id.tv_sub_price).text = "¥68"
                            }else{
                                findViewById<TextView>(R.id.tv_sub_price).text = "$9.95"
                            }
                        }else{
                            findViewById<TextView>(R.id.tv_product_name).text = tempTitle+getString(R.string.Subscription_PackageYearly)+")"
                            if (isChinese){
                                findViewById<TextView>(R.id.tv_sub_price).text = "¥148"
                            }else{
                                findViewById<TextView>(R.id.tv_sub_price).text = "$19.95"
                            }
                        }
                        // Renewal details show only when the user's type is 1 and activate is 1.
                        // In every other case the name reverts to plain "FoneBackup VIP" and the
                        // price, date and cancel label are blanked, so there is no cancel text to
                        // tap.
                        val userInfo = Gson().fromJson(SpUtil.getString("UserInfo"), Root::class.java)
                        if (userInfo.user.type == 1){//会员
                            if (userInfo.user.activate == 1){//自动续订
                                findViewById<TextView>(R.id.tv_cancel_sub).text = getString(R.string.Subscription_CancelAutoRenew)
                                val givenDate = t.data.subscription.subscription.nextBillingDate

                                // nextBillingDate is parsed with this six-fraction-digit pattern
                                // and only its year-month-day part is displayed. SimpleDateFormat
                                // uses the device's default time zone for both parsing and output.
                                val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS")
                                val outputFormat = SimpleDateFormat("yyyy-MM-dd")

                                val parsedDate = inputFormat.parse(givenDate)
                                val formattedDate = outputFormat.format(parsedDate)
                                findViewById<TextView>(R.id.tv_sub_time).text = formattedDate
                                // This is the only place subscriptionId is assigned; it is the
                                // value cancelSubscription later posts.
                                subscriptionId = t.data.subscription.subscription.items[0].subscriptionId.toString()
                            }else{
                                findViewById<TextView>(R.id.tv_product_name).text = "FoneBackup VIP"
                                findViewById<TextView>(R.id.tv_sub_price).text = ""
                                findViewById<TextView>(R.id.tv_sub_time).text = ""
                                findViewById<TextView>(R.id.tv_cancel_sub).text = ""
                            }
                        }else{
                            findViewById<TextView>(R.id.tv_product_name).text = "FoneBackup VIP"
                            findViewById<TextView>(R.id.tv_sub_price).text = ""
                            findViewById<TextView>(R.id.tv_sub_time).text = ""
                            findViewById<TextView>(R.id.tv_cancel_sub).text = ""
                        }
                    }else{
                    }
                }

                // On failure the price, date and cancel label are blanked, but the product name
                // keeps its current text. The timeout check adds no further handling.
                override fun onFailure(errorMsg: String?) {
                    tipDialog?.dismiss()
                    findViewById<TextView>(R.id.tv_sub_price).text = ""
                    findViewById<TextView>(R.id.tv_sub_time).text = ""
                    findViewById<TextView>(R.id.tv_cancel_sub).text = ""
                    if (errorMsg!!.contains("timeout")){
                    }
                }
            })
        }catch (e : Exception){
            e.printStackTrace()
        }
    }

    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    private fun iOSSubscription(){
        val loading = getString(R.string.Subscription_GetLoading)
        tip(loading, QMUITipDialog.Builder.ICON_TYPE_LOADING)
        val hashMap = mapOf(
            "platform" to 1,
            "appType" to 1
        )
        val json = Gson().toJson(hashMap)
        val body = MultipartBody.create(MediaType.parse("text/plain"), json)
        val observable = RetrofitHandler.getInstance().getAPIService().iosSubscription(SpUtil.getString("accessToken"),body)
        val observable1 = observable.compose(RxTransformerHelper.observableIO2Main(context))
        observable1.subscribe(object : BaseObserver<BaseResponseEntity<SubscriptionResponse>>(){
            @SuppressLint("SetTextI18n")
            override fun onSuccess(t: BaseResponseEntity<SubscriptionResponse>) {
                tipDialog?.dismiss()
                val isFrench = SpUtil.getInt("languageIndex") == 5
                val isChinese = SpUtil.getInt("languageIndex") == 0
                if (t.data.subscription != null){
                    var tempTitle = "FoneBackup VIP ("
                    if (isFrench){
                        tempTitle = "VIP FoneBackup ("
                    }
                    // Here the plan comes from the last entry of lastTransactions. A renewal
                    // productId of "fb_year_001" is treated as yearly and any other value as
                    // quarterly, which is the reverse default of the Google Play path.
                    if (t.data.subscription.lastTransactions.last().renewalInfo.productId == "fb_year_001"){
                        findViewById<TextView>(R.id.tv_product_name).text = tempTitle+getString(R.string.Subscription_PackageYearly)+")"
                        if (isChinese){
                            findViewById<TextView>(R.id.tv_sub_price).text = "¥148"
                        }else{
                            findViewById<TextView>(R.id.tv_sub_price).text = "$19.95"
                        }
                    }else{
                        findViewById<TextView>(R.id.tv_product_name).text = tempTitle+getString(R.string.Subscription_PackageQuarterly)+")"
                        if (isChinese){
                            findViewById<TextView>(R.id.tv_sub_price).text = "¥68"
                        }else{
                            findViewById<TextView>(R.id.tv_sub_price).text = "$9.95"
                        }
                    }
                    // Unlike the Google Play path, user.type is not checked here. Details require
                    // activate 1 and an autoRenewStatus of 1 on the last transaction. If UserInfo
                    // is empty, the product name and price set above remain and the date and
                    // cancel label are left untouched. subscriptionId is never set on this path.
                    if (SpUtil.getString("UserInfo").isNotEmpty()){
                        val userInfo = Gson().fromJson(SpUtil.getString("UserInfo"), Root::class.java)
                        if (userInfo.user.activate == 1){//会员
                            if (t.data.subscription.lastTransactions.last().renewalInfo.autoRenewStatus == 1){//自动续订
                                findViewById<TextView>(R.id.tv_cancel_sub).text = getString(R.string.Subscription_CancelAutoRenew)
                                val givenDate = t.data.subscription.lastTransactions.last().transactionInfo.expiresDate

                                // The last transaction's expiresDate is wrapped in a Date and
                                // formatted as yyyy-MM-dd in the default time zone.
                                val date = Date(givenDate)
                                val outputFormat = SimpleDateFormat("yyyy-MM-dd")

                                val formattedDate = outputFormat.format(date)
                                findViewById<TextView>(R.id.tv_sub_time).text = formattedDate
                            }else{
                                findViewById<TextView>(R.id.tv_product_name).text = "FoneBackup VIP"
                                findViewById<TextView>(R.id.tv_sub_price).text = ""
                                findViewById<TextView>(R.id.tv_sub_time).text = ""
                                findViewById<TextView>(R.id.tv_cancel_sub).text = ""
                            }
                        }else{
                            findViewById<TextView>(R.id.tv_product_name).text = "FoneBackup VIP"
                            findViewById<TextView>(R.id.tv_sub_price).text = ""
                            findViewById<TextView>(R.id.tv_sub_time).text = ""
                            findViewById<TextView>(R.id.tv_cancel_sub).text = ""
                        }
                    }
                }else{
                }
            }

            override fun onFailure(errorMsg: String?) {
                tipDialog?.dismiss()
                findViewById<TextView>(R.id.tv_sub_price).text = ""
                findViewById<TextView>(R.id.tv_sub_time).text = ""
                findViewById<TextView>(R.id.tv_cancel_sub).text = ""
                if (errorMsg!!.contains("timeout")){
                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun cancelSubscription(){
        val cancel = getString(R.string.Subscription_Cancel)
        tip(cancel, QMUITipDialog.Builder.ICON_TYPE_LOADING)
        val hashMap = mapOf(
            "subscriptionId" to subscriptionId
        )
        val json = Gson().toJson(hashMap)
        val body = MultipartBody.create(MediaType.parse("text/plain"), json)
        val observable = RetrofitHandler.getInstance().getAPIService().cancelSubscription(SpUtil.getString("accessToken"),body)
        val observable1 = observable.compose(RxTransformerHelper.observableIO2Main(context))
        observable1.subscribe(object : BaseObserver<BaseResponseEntity<*>>(){
            @SuppressLint("SetTextI18n")
            override fun onSuccess(t: BaseResponseEntity<*>) {
                tipDialog?.dismiss()
                // finish() only requests closing and does not return, so the label resets below
                // still run on the closing activity's views.
                finish()

                findViewById<TextView>(R.id.tv_product_name).text = "FoneBackup VIP"
                findViewById<TextView>(R.id.tv_sub_price).text = ""
                findViewById<TextView>(R.id.tv_sub_time).text = ""
                findViewById<TextView>(R.id.tv_cancel_sub).text = ""
            }

            // On failure only the loading tip is dismissed; the page and its labels stay as they
            // were.
            override fun onFailure(errorMsg: String?) {
                tipDialog?.dismiss()
                if (errorMsg!!.contains("timeout")){
                }
            }
        })
    }
    /**
     * Builds a new QMUITipDialog with the given word and icon type, such as ICON_TYPE_LOADING,
     * stores it in tipDialog so callbacks can dismiss it, and shows it.
     */
    fun tip(tip: String, type: Int) {
        tipDialog = QMUITipDialog.Builder(context)
            .setIconType(type)
            .setTipWord(tip)
            .create()
        tipDialog?.show()
    }
}
