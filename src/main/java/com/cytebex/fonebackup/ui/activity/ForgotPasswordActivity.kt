/*
 * Runs a password-reset screen: the user enters an email, requests a verification code, types a
 * new password twice and submits. initData attaches click handlers that check the fields in a
 * fixed order and write the first problem into the shared error row (ll_forget_error /
 * tv_forget_error), while initView's text watchers hide that row on every edit and restyle the
 * send-code button. sendEmailCode posts the email and, on success, starts countDownTimer, whose
 * ticks go through updateSeconds; updateSeconds sets isCountDown, which blocks further send-code
 * taps until the count reaches zero. forgetPass posts email, password and code, closes the screen
 * on success and maps GlobalConstant.code to an error message on failure.
 */
package com.cytebex.fonebackup.ui.activity

import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.base.BaseActivity
import com.cytebex.fonebackup.common.GlobalConstant
import com.cytebex.fonebackup.http.BaseObserver
import com.cytebex.fonebackup.http.RetrofitHandler
import com.cytebex.fonebackup.http.RxTransformerHelper
import com.cytebex.fonebackup.model.BaseResponseEntity
import com.cytebex.fonebackup.utils.LogUtil
import com.cytebex.fonebackup.utils.SpUtil
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.RegexUtils
import com.google.gson.Gson
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ForgotPasswordActivity  : BaseActivity() {
    /**
     * Set only by editClick: true when all four inputs are non-empty, otherwise false.
     */
    var isClick =false
    /**
     * False means the next tap on the matching eye icon reveals the text, true means the next tap
     * masks it again; isConfirmShow works the same way for the confirm field.
     */
    var isInputShow = false
    var isConfirmShow = false
    /**
     * True from the first countdown tick until updateSeconds(0); while true, send-code taps are
     * ignored and the email watcher leaves the button's label and background alone.
     */
    var isCountDown = false

    /**
     * Holds the dialog last built by tip(); it stays null until forgetPass calls tip, so the
     * ?.dismiss() calls in sendEmailCode's callbacks do nothing before that.
     */
    var tipDialog :QMUITipDialog?=null
    /**
     * 60000 ms total with a tick every 1000 ms; started only from sendEmailCode's success callback
     * and cancelled in onDestroy.
     */
    val countDownTimer = object : CountDownTimer(60000, 1000) { // 60秒，每秒触发一次
        override fun onTick(millisUntilFinished: Long) {
            // 在这里处理倒计时播放的逻辑
            val seconds = millisUntilFinished / 1000
            updateSeconds(seconds)
        }

        override fun onFinish() {
            // Passing 0 makes updateSeconds clear isCountDown and restore the button.
            updateSeconds(0)
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_forgotpassword
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks so updateSeconds does not run after the activity is destroyed.
        countDownTimer.cancel()
    }

    override fun initData() {
        findViewById<RelativeLayout>(R.id.rl_back).setOnClickListener {
            finish()
        }
        //发送邮箱验证码
        findViewById<TextView>(R.id.tv_email_vcode).setOnClickListener {
            // An empty email ends the tap silently, with no error shown.
            val isEmailExist = findViewById<EditText>(R.id.ed_forgot_account).text.isNotEmpty()
            if(!isEmailExist){
                return@setOnClickListener
            }
            val isCorrect = RegexUtils.isEmail(findViewById<EditText>(R.id.ed_forgot_account).text)
            if(!isCorrect){
                findViewById<LinearLayout>(R.id.ll_forget_error).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_forget_error).text = getString(R.string.Login_InvalidEmail)
                return@setOnClickListener
            }
            // The countdown check comes after the format check, so an invalid email still shows
            // its error during a countdown.
            if(isCountDown)return@setOnClickListener
            val isEmailEntered = findViewById<EditText>(R.id.ed_forgot_account).text.isNotEmpty()
            if(!isEmailEntered)return@setOnClickListener
            // Offline, only the network toast is shown and no request is sent.
            val isNetworkConnect = NetworkUtils.isConnected()
            if(isNetworkConnect){
                sendEmailCode()
            }else{
                netWorkError()
            }
        }
        //重置密码
        findViewById<TextView>(R.id.tv_reset_pwd).setOnClickListener {
            // Computed up front, but acted on only after the email, code and password-empty checks
            // have passed.
            val isNumberOrLetter = isAlphanumericCombination(findViewById<EditText>(R.id.ed_forgot_pwd).text.toString())
            val isEmpty = findViewById<EditText>(R.id.ed_forgot_account).text.isEmpty()
            // Checks run as: email empty, email format, code empty, password empty, password
            // format, confirm empty, mismatch; only the first failure is displayed, each time in
            // the same error row.
            if(isEmpty){//邮箱为空
                findViewById<LinearLayout>(R.id.ll_forget_error).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_forget_error).text = getString(R.string.Common_EnterEmailError)
                return@setOnClickListener
            }
            val isCorrectEmail = RegexUtils.isEmail(findViewById<EditText>(R.id.ed_forgot_account).text)
            if(!isCorrectEmail){
                findViewById<LinearLayout>(R.id.ll_forget_error).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_forget_error).text = getString(R.string.Login_InvalidEmail)
                return@setOnClickListener
            }
            val isVcodeEmpty = findViewById<EditText>(R.id.ed_forgot_vcode).text.isEmpty()
            if(isVcodeEmpty){
                findViewById<LinearLayout>(R.id.ll_forget_error).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_forget_error).text = getString(R.string.Register_VerificationCodePlaceholder)
                return@setOnClickListener
            }
            val isPwdEmpty = findViewById<EditText>(R.id.ed_forgot_pwd).text.isEmpty()
            if(isPwdEmpty){
                findViewById<LinearLayout>(R.id.ll_forget_error).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_forget_error).text = getString(R.string.Login_PleaseEnterPassword)
                return@setOnClickListener
            }
            if(!isNumberOrLetter){
                findViewById<LinearLayout>(R.id.ll_forget_error).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_forget_error).text = getString(R.string.AMInputRemind_PassFormat)
                return@setOnClickListener
            }
            val isConfirmEmpty = findViewById<EditText>(R.id.ed_forgot_query_pwd).text.isEmpty()
            if(isConfirmEmpty){
                findViewById<LinearLayout>(R.id.ll_forget_error).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_forget_error).text = getString(R.string.AMForget_ConfirmPassword)
                return@setOnClickListener
            }
            // Exact, case-sensitive string comparison; "Abc12345" and "abc12345" count as a
            // mismatch.
            val isTheSame = findViewById<EditText>(R.id.ed_forgot_pwd).text.toString() == findViewById<EditText>(R.id.ed_forgot_query_pwd).text.toString()
            if(!isTheSame){
                findViewById<LinearLayout>(R.id.ll_forget_error).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_forget_error).text = getString(R.string.AMForget_PasswordMismatch)
                return@setOnClickListener
            }
            val isNetworkConnect = NetworkUtils.isConnected()
            if(isNetworkConnect){
                forgetPass()
            }else{
               netWorkError()
            }
        }
        //显示密码
        findViewById<android.widget.ImageView>(R.id.img_input_forgot_pwd).setOnClickListener {
            // Swapping the transformation method and then calling setSelection with the text
            // length keeps the cursor after the last character.
            isInputShow = if(!isInputShow){
                findViewById<EditText>(R.id.ed_forgot_pwd).transformationMethod = HideReturnsTransformationMethod.getInstance()
                findViewById<android.widget.ImageView>(R.id.img_input_forgot_pwd).setImageResource(R.mipmap.icon_box_show_normal)
                findViewById<EditText>(R.id.ed_forgot_pwd).setSelection(findViewById<EditText>(R.id.ed_forgot_pwd).text.length)
                true
            }else{
                findViewById<EditText>(R.id.ed_forgot_pwd).transformationMethod = PasswordTransformationMethod.getInstance()
                findViewById<android.widget.ImageView>(R.id.img_input_forgot_pwd).setImageResource(R.mipmap.icon_box_hide_normal)
                findViewById<EditText>(R.id.ed_forgot_pwd).setSelection(findViewById<EditText>(R.id.ed_forgot_pwd).text.length)
                false
            }
        }
        //显示确认密码
        findViewById<android.widget.ImageView>(R.id.img_confirm_forgot_pwd).setOnClickListener {
            isConfirmShow = if(!isConfirmShow){
                findViewById<EditText>(R.id.ed_forgot_query_pwd).transformationMethod = HideReturnsTransformationMethod.getInstance()
                findViewById<android.widget.ImageView>(R.id.img_confirm_forgot_pwd).setImageResource(R.mipmap.icon_box_show_normal)
                findViewById<EditText>(R.id.ed_forgot_query_pwd).setSelection(findViewById<EditText>(R.id.ed_forgot_query_pwd).text.length)
                true
            }else{
                findViewById<EditText>(R.id.ed_forgot_query_pwd).transformationMethod= PasswordTransformationMethod.getInstance()
                findViewById<android.widget.ImageView>(R.id.img_confirm_forgot_pwd).setImageResource(R.mipmap.icon_box_hide_normal)
                findViewById<EditText>(R.id.ed_forgot_query_pwd).setSelection(findViewById<EditText>(R.id.ed_forgot_query_pwd).text.length)
                false
            }
        }
    }
    fun isAlphanumericCombination(input: String): Boolean {
        // The lookaheads need at least one ASCII letter and one digit, and the class allows only
        // ASCII letters and digits, 8 to 20 of them: "abc12345" passes, "abcdefgh" fails for lack
        // of a digit, "abc1234!" fails on the "!".
        val regex = "^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{8,20}$".toRegex()
        return regex.matches(input)
    }
    override fun initView() {
        findViewById<EditText>(R.id.ed_forgot_account).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Any edit hides the error row, so a message stays visible only until the user changes
            // the input.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<LinearLayout>(R.id.ll_forget_error).visibility = View.INVISIBLE
                val emailLength = s!!.length
                // With text and no countdown the button gets the active background; with empty
                // text and no countdown it gets the inactive one; during a countdown both branches
                // are skipped so the timer label stays.
                if(emailLength > 0 && !isCountDown){
                    findViewById<TextView>(R.id.tv_email_vcode).setBackgroundResource(R.drawable.shape_click_vcode)
                    findViewById<TextView>(R.id.tv_email_vcode).text = getString(R.string.AMForget_SendVerificationCode)
                    return
                }
                if(s.isNotEmpty())return
                if(isCountDown)return
                findViewById<TextView>(R.id.tv_email_vcode).setBackgroundResource(R.drawable.shape_vcode)
                findViewById<TextView>(R.id.tv_email_vcode).text = getString(R.string.AMForget_SendVerificationCode)
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        findViewById<EditText>(R.id.ed_forgot_vcode).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Typing in the code field only hides the error row.
                findViewById<LinearLayout>(R.id.ll_forget_error).visibility = View.INVISIBLE
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        findViewById<EditText>(R.id.ed_forgot_pwd).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<LinearLayout>(R.id.ll_forget_error).visibility = View.INVISIBLE
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        findViewById<EditText>(R.id.ed_forgot_query_pwd).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<LinearLayout>(R.id.ll_forget_error).visibility = View.INVISIBLE
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
    }

    /**
     * Left empty; every click handler is attached directly in initData.
     */
    override fun onClick(v: View) {

    }


    /**
     * Greys the reset button unless email, code, password and confirmation are all non-empty, in
     * which case it uses shape_bt_start and sets isClick; in every case it hides the error row.
     */
    fun editClick() {
        //邮箱不为空
        if (findViewById<EditText>(R.id.ed_forgot_account).text.toString().isEmpty()) {
            findViewById<TextView>(R.id.tv_reset_pwd).setBackgroundResource(R.drawable.shape_bt_grey)
            isClick = false
        } else {
            //验证码不为空
            if (findViewById<EditText>(R.id.ed_forgot_vcode).text.toString().isEmpty()) {
                findViewById<TextView>(R.id.tv_reset_pwd).setBackgroundResource(R.drawable.shape_bt_grey)
                isClick = false
            } else {//密码不为空
                if (findViewById<EditText>(R.id.ed_forgot_pwd).text.toString().isEmpty()) {
                    findViewById<TextView>(R.id.tv_reset_pwd).setBackgroundResource(R.drawable.shape_bt_grey)
                    isClick = false
                } else {
                    //确认密码不为空
                    if (findViewById<EditText>(R.id.ed_forgot_query_pwd).text.toString()
                            .isNotEmpty()
                    ) {
                        findViewById<TextView>(R.id.tv_reset_pwd).setBackgroundResource(R.drawable.shape_bt_start)
                        isClick = true
                    } else {
                        findViewById<TextView>(R.id.tv_reset_pwd).setBackgroundResource(R.drawable.shape_bt_grey)
                        isClick = false
                    }
                }
            }
        }
        findViewById<LinearLayout>(R.id.ll_forget_error).visibility = View.INVISIBLE
    }
    //更新验证码按钮
    fun updateSeconds(seconds: Long) {
        // 在这里更新界面，显示剩余秒数
        findViewById<TextView>(R.id.tv_email_vcode).text = "$seconds ${getString(R.string.Register_Countdown)}"
        // Set on every call, including the final one, where the zero check below clears it again.
        isCountDown = true
        // At zero the button is restyled by the same rule the email watcher uses: active if the
        // email field has text, inactive if it is empty.
        if(seconds == 0L){
            isCountDown = false
            if(findViewById<EditText>(R.id.ed_forgot_account).text.isNotEmpty()){
                findViewById<TextView>(R.id.tv_email_vcode).setBackgroundResource(R.drawable.shape_click_vcode)
                findViewById<TextView>(R.id.tv_email_vcode).text = getString(R.string.AMForget_SendVerificationCode)
            }else{
                findViewById<TextView>(R.id.tv_email_vcode).setBackgroundResource(R.drawable.shape_vcode)
                findViewById<TextView>(R.id.tv_email_vcode).text = getString(R.string.AMForget_SendVerificationCode)
            }
        }
    }


    /**
     * 发送邮箱验证码
     */
    private fun sendEmailCode(){
        // Switches to the inactive background as soon as the request starts, before any reply
        // arrives.
        findViewById<TextView>(R.id.tv_email_vcode).setBackgroundResource(R.drawable.shape_vcode)
        // A stored languageIndex of 0 selects "cn"; any other value selects "en".
        val isZH = SpUtil.getInt("languageIndex") == 0
        val urlLang = if (isZH) {
            "cn"
        } else {
            "en"
        }
        // Mixed String and Int values serialise through Gson into one JSON object.
        val params = mapOf(
            "email" to findViewById<EditText>(R.id.ed_forgot_account).text.toString(),
            "type" to "reset",
            "system" to "Android ${DeviceUtils.getSDKVersionName()}",
            "language" to urlLang,
            "appType" to 1
        )
        val gson = Gson()
        val jsonString = gson.toJson(params)
        // The JSON text is sent as a text/plain request body rather than as form fields.
        val requestBody: RequestBody = MultipartBody.create(MediaType.parse("text/plain"), jsonString)
        val observable = RetrofitHandler.getInstance().apiService.emailCode(requestBody)
        // The callbacks below change views, so they rely on this transformer delivering results
        // where view access is allowed.
        val transform = RxTransformerHelper.observableIO2Main<BaseResponseEntity<*>>(this)
        observable.compose(transform)
            .subscribe(object : BaseObserver<BaseResponseEntity<*>>() {
                override fun onSuccess(tBaseEntity: BaseResponseEntity<*>) {
                    tipDialog?.dismiss()
                    findViewById<TextView>(R.id.tv_email_vcode).setBackgroundResource(R.drawable.shape_unclick_vcode)
                    // The countdown starts only after the server accepts the request, so a failed
                    // send leaves the button usable.
                    countDownTimer.start()
                }

                override fun onFailure(errorMessage: String?) {
                    LogUtil.e("获取到邮件发送失败$errorMessage")
                    tipDialog?.dismiss()
                    findViewById<TextView>(R.id.tv_email_vcode).setBackgroundResource(R.drawable.shape_click_vcode)
                    // The branch is chosen from the value found in GlobalConstant.code, not from
                    // errorMessage.
                    when (GlobalConstant.code) {
                        600005 -> {//账号不存在
                            findViewById<LinearLayout>(R.id.ll_forget_error).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_forget_error).text = getString(R.string.Login_AccountDoesNotExist)
                        }
                        else -> {
                            // Besides code 600005, only a message containing "timeout" produces
                            // visible feedback, a toast with the error row hidden; other failures
                            // just restore the button background.
                            if(errorMessage!!.contains("timeout")){
                                findViewById<LinearLayout>(R.id.ll_forget_error).visibility = View.INVISIBLE
                                netWorkError()
                            }
                        }
                    }
                }
            })
    }

    //请求网络重置密码
    private fun forgetPass(){
        // The loading dialog is stored in tipDialog so that both callbacks can dismiss it.
        tip(getString(R.string.AMForget_Sending), QMUITipDialog.Builder.ICON_TYPE_LOADING)
        // Only the first password field is sent; the confirmation exists solely for the mismatch
        // check in initData.
        val params = mapOf(
            "email" to findViewById<EditText>(R.id.ed_forgot_account).text.toString(),
            "password" to findViewById<EditText>(R.id.ed_forgot_pwd).text.toString(),
            "vcode" to findViewById<EditText>(R.id.ed_forgot_vcode).text.toString(),
            )
        val gson = Gson()
        val jsonString = gson.toJson(params)
        val requestBody: RequestBody = MultipartBody.create(MediaType.parse("text/plain"), jsonString)
        val observable = RetrofitHandler.getInstance().apiService.forget(requestBody)
        val transform = RxTransformerHelper.observableIO2Main<BaseResponseEntity<*>>(this)
        observable.compose(transform)
            .subscribe(object : BaseObserver<BaseResponseEntity<*>>() {
                override fun onSuccess(tBaseEntity: BaseResponseEntity<*>) {
                    tipDialog?.dismiss()
                    // On success the screen closes and returns to the one that opened it.
                    finish()
                }

                override fun onFailure(errorMessage: String?) {
                    // Known codes map to fixed strings; any other code falls back to the text in
                    // GlobalConstant.errorTip.
                    when (GlobalConstant.code) {
                        600005 -> {//账号不存在
                            findViewById<TextView>(R.id.tv_forget_error).text = getString(R.string.AMAccountNotExist)
                        }
                        100008->{//验证码过期
                            findViewById<TextView>(R.id.tv_forget_error).text = getString(R.string.AMVCodeExpired)
                        }
                        100009->{//验证码错误
                            findViewById<TextView>(R.id.tv_forget_error).text = getString(R.string.AMVCodeError)
                        }
                        else -> {
                            findViewById<TextView>(R.id.tv_forget_error).text = GlobalConstant.errorTip
                        }
                    }
                    // The row is shown after its text is set, then hidden again below if the
                    // message mentions a timeout.
                    findViewById<LinearLayout>(R.id.ll_forget_error).visibility = View.VISIBLE
                    tipDialog?.dismiss()
                    // On timeout the toast replaces the inline message.
                    if(errorMessage!!.contains("timeout")){
                        findViewById<LinearLayout>(R.id.ll_forget_error).visibility = View.INVISIBLE
                        netWorkError()
                    }
                }
            })
    }
    //弹窗提示
    fun tip(tip: String, type: Int) {
        // Each call replaces the stored reference without dismissing a dialog that is already
        // shown.
        tipDialog = QMUITipDialog.Builder(context)
            .setIconType(type)
            .setTipWord(tip)
            .create()
        tipDialog?.show()
    }
    //网络异常提示

    private fun netWorkError() {
        // The custom layout is inflated without a parent and used as the toast's view, shown
        // centred for the short duration.
        val inflater = this.layoutInflater
        val layout: View = inflater.inflate(R.layout.custom_toast_layout, null)
        val tv_toast = layout.findViewById<TextView>(R.id.tv_toast)
        tv_toast.text = this.getString(R.string.AMNetworkError)
        val toast = Toast(applicationContext)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = Toast.LENGTH_SHORT
        toast.view = layout
        toast.show()
    }

}
