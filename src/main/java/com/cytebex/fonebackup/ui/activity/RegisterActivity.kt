/*
 * Runs the account registration screen: it validates the form, requests an email verification
 * code, submits the registration, then fetches the new user's profile before closing. The submit
 * path goes through the tv_register handler, then register(), which on success saves the access
 * token in SpUtil and calls getUserInfo(). That call reads the token back, stores the profile JSON
 * and finishes with result 200. The send-code path goes through sendEmailCode(), which starts
 * countDownTimer. The timer drives updateSeconds(), and the isCountDown flag blocks repeat sends
 * and button restyling while a countdown runs. Error text is shown inline in ll_register_error,
 * and any edit to a field hides it again.
 */
package com.cytebex.fonebackup.ui.activity

import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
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
import com.cytebex.fonebackup.model.Device
import com.cytebex.fonebackup.model.LoginEntity
import com.cytebex.fonebackup.model.RegisterRequestEntity
import com.cytebex.fonebackup.model.Root
import com.cytebex.fonebackup.utils.LogUtil
import com.cytebex.fonebackup.utils.SpUtil
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.RegexUtils
import com.google.gson.Gson
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import me.zhanghai.android.files.util.getActivity

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Every request here sends JSON as a text/plain body. Failures are decoded through the shared
 * GlobalConstant.code and GlobalConstant.errorTip values, not through the errorMessage argument.
 */
class RegisterActivity : BaseActivity() {
    /**
     * True while the password field shows plain text; each tap on img_input_register_pwd flips it
     * and the field's transformation together.
     */
    var isInputShow = false;
    /**
     * Same as isInputShow, but for the confirm-password field and its eye icon.
     */
    var isConfirmShow = false;
    /**
     * Set only by editClick(): true when all five fields are non-empty, false otherwise.
     */
    var isClick = false;
    /**
     * Holds the most recent dialog built by tip(). Every dismiss in the network callbacks goes
     * through this reference, so only the latest dialog can be closed.
     */
    var tipDialog: QMUITipDialog? = null

    override fun initLayout(): Int {
        return R.layout.activity_register
    }

    /**
     * Sets up the language-specific agreement panels and registers the click handlers for back,
     * submit, send code, login, the password eye icons and the agreement link.
     */
    override fun initData() {

        // The stored languageIndex picks the layout: 5 sets isFr, 2 sets isDe and 0 sets isZH. Any
        // other value keeps ll_lang_normal_show and its own agreement link.
        var isFr = SpUtil.getInt("languageIndex") == 5

        var isDe = SpUtil.getInt("languageIndex") == 2
        var isZH = SpUtil.getInt("languageIndex") == 0

        if (isFr) {

            findViewById<LinearLayout>(R.id.ll_lang_fr_show).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_lang_normal_show).visibility = View.GONE
            findViewById<TextView>(R.id.tv_fr_user_agreement).setOnClickListener {
                var intent = Intent(
                    getActivity(),
                    PDFActivity::class.java
                )
                intent.putExtra("flag",0)
                startActivity(intent)
            }
        }

        if (isDe) {

            findViewById<LinearLayout>(R.id.ll_lang_de_show).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_lang_normal_show).visibility = View.GONE

            findViewById<TextView>(R.id.tv_de_user_agreement).setOnClickListener {
                var intent = Intent(
                    getActivity(),
                    PDFActivity::class.java
                )
                intent.putExtra("flag",0)
                startActivity(intent)
            }
        }

        // For any index other than 0 the link texts get a leading space, so they do not run into
        // the preceding label text. For example, index 2 gets " " plus Register_ProtocolLink.
        if (!isZH) {
            findViewById<TextView>(R.id.tv_user_agreement).text =
                " " + getString(R.string.Register_ProtocolLink)
        }

        if (!isZH) {
            findViewById<TextView>(R.id.tv_push_login).text =
                " " + getString(R.string.Common_LoginButton)

        }

        findViewById<RelativeLayout>(R.id.rl_back).setOnClickListener {
            finish()
        }

        // The checks run in a fixed order and stop at the first failure, so only one message shows
        // at a time. With a valid email, a name, password "abcdefgh" and an empty confirm field,
        // the password-format error wins because it is checked before the confirm field.
        findViewById<TextView>(R.id.tv_register).setOnClickListener {
            val isPasswordValid = isAlphanumericCombination(findViewById<EditText>(R.id.ed_register_pwd).text.toString())

            // Every error branch makes ll_register_error visible and sets its text. The field
            // watchers in initView() make it invisible again on the next edit.
            if (findViewById<EditText>(R.id.ed_register_account).text.isEmpty()) {
                findViewById<LinearLayout>(R.id.ll_register_error).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_register_error).text =
                    getString(R.string.Common_EnterEmailError)
                return@setOnClickListener
            }

            if (!RegexUtils.isEmail(findViewById<EditText>(R.id.ed_register_account).text)) {
                findViewById<LinearLayout>(R.id.ll_register_error).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_register_error).text =
                    getString(R.string.Login_InvalidEmail)
                return@setOnClickListener
            }

            if (findViewById<EditText>(R.id.ed_register_name).text.isEmpty()) {
                findViewById<LinearLayout>(R.id.ll_register_error).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_register_error).text =
                    getString(R.string.UserProfile_ChangeNicknameAlertPlaceholder)
                return@setOnClickListener
            }

            if (findViewById<EditText>(R.id.ed_register_pwd).text.isEmpty()) {
                findViewById<LinearLayout>(R.id.ll_register_error).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_register_error).text =
                    getString(R.string.Login_PleaseEnterPassword)
                return@setOnClickListener
            }

            // isPasswordValid is computed before the empty check, but the empty check runs first. An
            // empty password therefore gets the "enter password" message, not the format one.
            if (!isPasswordValid) {
                findViewById<LinearLayout>(R.id.ll_register_error).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_register_error).text =
                    getString(R.string.AMInputRemind_PassFormat)
                return@setOnClickListener
            }

            if (findViewById<EditText>(R.id.ed_register_query_pwd).text.isEmpty()) {
                findViewById<LinearLayout>(R.id.ll_register_error).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_register_error).text =
                    getString(R.string.AMForget_ConfirmPassword)
                return@setOnClickListener
            }

            if (findViewById<EditText>(R.id.ed_register_pwd).text.toString() != findViewById<EditText>(
                    R.id.ed_register_query_pwd

                ).text.toString()
            ) {
                findViewById<LinearLayout>(R.id.ll_register_error).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_register_error).text =
                    getString(R.string.AMForget_PasswordMismatch)
                return@setOnClickListener
            }

            if (findViewById<EditText>(R.id.ed_register_vcode).text.isEmpty()) {
                findViewById<LinearLayout>(R.id.ll_register_error).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_register_error).text =
                    getString(R.string.Register_VerificationCodePlaceholder)
                return@setOnClickListener
            }

            // Connectivity is checked last, so form errors are reported even when offline. Only a
            // fully valid form reaches register().
            if (!NetworkUtils.isConnected()) {
                netWorkError()
                return@setOnClickListener
            }

            register()

        }

        // With an empty account field a tap does nothing at all, and no error is shown. With a
        // malformed email the inline error shows. A send happens only when no countdown is running
        // and the network is connected.
        findViewById<TextView>(R.id.tv_email_vcode).setOnClickListener {
            if (findViewById<EditText>(R.id.ed_register_account).text.isNotEmpty()) {
                if (!RegexUtils.isEmail(findViewById<EditText>(R.id.ed_register_account).text)) {
                    findViewById<LinearLayout>(R.id.ll_register_error).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_register_error).text =
                        getString(R.string.Login_InvalidEmail)
                } else {
                    //倒计时
                    if (!isCountDown) {
                        // isCountDown stays true from the first tick until updateSeconds(0). Taps
                        // during the 60 seconds after a successful send are therefore ignored.
                        if (findViewById<EditText>(R.id.ed_register_account).text.isNotEmpty()) {
                            if (NetworkUtils.isConnected()) {
                                sendEmailCode()
                            } else {
                                netWorkError()
                            }
                        }
                    }
                }
            }
        }

        findViewById<TextView>(R.id.tv_push_login).setOnClickListener {
            finish()
        }

        // Switching between HideReturnsTransformationMethod (plain text) and
        // PasswordTransformationMethod (masked) also swaps the icon, so the icon always matches
        // isInputShow.
        findViewById<ImageView>(R.id.img_input_register_pwd).setOnClickListener {
            if (!isInputShow) {
                findViewById<EditText>(R.id.ed_register_pwd).transformationMethod =
                    HideReturnsTransformationMethod.getInstance();
                findViewById<ImageView>(R.id.img_input_register_pwd).setImageResource(R.mipmap.icon_box_show_normal)
                // Moves the cursor back to the end of the text after the transformation changes,
                // so the user keeps typing at the end.
                findViewById<EditText>(R.id.ed_register_pwd).setSelection(
                    findViewById<EditText>(
                        R.id.ed_register_pwd
                    ).text.length
                );
                isInputShow = true;
            } else {
                findViewById<EditText>(R.id.ed_register_pwd).transformationMethod =
                    PasswordTransformationMethod.getInstance();
                findViewById<ImageView>(R.id.img_input_register_pwd).setImageResource(R.mipmap.icon_box_hide_normal)
                findViewById<EditText>(R.id.ed_register_pwd).setSelection(
                    findViewById<EditText>(
                        R.id.ed_register_pwd
                    ).text.length
                );
                isInputShow = false
            }
        }

        findViewById<ImageView>(R.id.img_input_query_register_pwd).setOnClickListener {
            if (!isConfirmShow) {
                findViewById<EditText>(R.id.ed_register_query_pwd).transformationMethod =
                    HideReturnsTransformationMethod.getInstance();
                findViewById<ImageView>(R.id.img_input_query_register_pwd).setImageResource(R.mipmap.icon_box_show_normal)
                findViewById<EditText>(R.id.ed_register_query_pwd).setSelection(
                    findViewById<EditText>(
                        R.id.ed_register_query_pwd
                    ).text.length
                );
                isConfirmShow = true;
            } else {

                findViewById<EditText>(R.id.ed_register_query_pwd).transformationMethod =
                    PasswordTransformationMethod.getInstance();
                findViewById<ImageView>(R.id.img_input_query_register_pwd).setImageResource(R.mipmap.icon_box_hide_normal)
                findViewById<EditText>(R.id.ed_register_query_pwd).setSelection(
                    findViewById<EditText>(
                        R.id.ed_register_query_pwd
                    ).text.length
                );
                isConfirmShow = false
            }
        }

        findViewById<TextView>(R.id.tv_user_agreement).setOnClickListener {
            var intent = Intent(
                getActivity(),
                PDFActivity::class.java
            )
            intent.putExtra("flag",0)
            startActivity(intent)
        }

    }

    /**
     * The password must be 8 to 20 characters, only ASCII letters and digits, with at least one of
     * each. "abc12345" passes. "abcdefgh" fails for having no digit, "abc_1234" fails on the
     * underscore, and "a1b2" fails for being too short.
     */
    private fun isAlphanumericCombination(input: String): Boolean {
        val pattern = Regex("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{8,20}\$")

        return pattern.matches(input)
    }

    /**
     * Counts 60 seconds in 1-second steps. It starts only from sendEmailCode()'s success callback
     * and is cancelled in onDestroy().
     */
    val countDownTimer = object : CountDownTimer(60 * 1000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Integer division floors the value: a tick at 59,400 ms remaining shows 59. onFinish
            // then supplies the final 0.
            val secondsRemaining = millisUntilFinished / 1000
            updateSeconds(secondsRemaining)
        }

        override fun onFinish() {
            updateSeconds(0)
        }
    }
    /**
     * Gates both the send-code tap and the account watcher's button restyling. Only
     * updateSeconds() changes it.
     */
    var isCountDown = false

    /**
     * Each call sets isCountDown and writes the seconds-plus-label text onto tv_email_vcode.
     */
    fun updateSeconds(seconds: Long) {
        isCountDown = true

        findViewById<TextView>(R.id.tv_email_vcode).text =
            seconds.toString() + " " + getString(R.string.Register_Countdown)
        // At zero the countdown is over: the flag clears and the button text resets. The
        // background depends on whether the account field still has text, matching the style the
        // account watcher would give it.
        if (seconds == 0L) {
            isCountDown = false
            var accountText = findViewById<EditText>(R.id.ed_register_account).text;
            if (accountText.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_email_vcode).setBackgroundResource(R.drawable.shape_click_vcode)
                findViewById<TextView>(R.id.tv_email_vcode).text =
                    getString(R.string.AMForget_SendVerificationCode)
            } else {
                findViewById<TextView>(R.id.tv_email_vcode).setBackgroundResource(R.drawable.shape_vcode)
                findViewById<TextView>(R.id.tv_email_vcode).text =
                    getString(R.string.AMForget_SendVerificationCode)
            }

        }
    }

    /**
     * Attaches a watcher to every input so that any edit hides the inline error. The account
     * watcher also restyles the send-code button and fills in the name field.
     */
    override fun initView() {

        // The send-code button style follows the account text only while no countdown runs. During
        // a countdown, updateSeconds() owns the button text.
        findViewById<EditText>(R.id.ed_register_account).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<LinearLayout>(R.id.ll_register_error).visibility = View.INVISIBLE;
                if (s!!.isNotEmpty() && !isCountDown) {
                    findViewById<TextView>(R.id.tv_email_vcode).setBackgroundResource(R.drawable.shape_click_vcode)
                    findViewById<TextView>(R.id.tv_email_vcode).text =
                        getString(R.string.AMForget_SendVerificationCode)
                } else if (s.isEmpty() && !isCountDown) {
                    findViewById<TextView>(R.id.tv_email_vcode).setBackgroundResource(R.drawable.shape_vcode)
                    findViewById<TextView>(R.id.tv_email_vcode).text =
                        getString(R.string.AMForget_SendVerificationCode)
                }
            }

            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.contains("@")) {
                    findViewById<EditText>(R.id.ed_register_name).setText(s.toString().substring(0, s.indexOf("@")))
                }
            }
        })
        // These four watchers only hide the inline error. The name field's watcher also fires when
        // the account watcher rewrites that field.
        findViewById<EditText>(R.id.ed_register_pwd).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<LinearLayout>(R.id.ll_register_error).visibility = View.INVISIBLE;
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        findViewById<EditText>(R.id.ed_register_query_pwd).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<LinearLayout>(R.id.ll_register_error).visibility = View.INVISIBLE;
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        findViewById<EditText>(R.id.ed_register_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<LinearLayout>(R.id.ll_register_error).visibility = View.INVISIBLE;
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        findViewById<EditText>(R.id.ed_register_vcode).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<LinearLayout>(R.id.ll_register_error).visibility = View.INVISIBLE;
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    override fun onClick(p0: View?) {}

    /**
     * Cancelling the timer stops further ticks from reaching updateSeconds() and its view lookups
     * after the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer.cancel()
    }

    /**
     * Checks the same five fields as the submit handler, but only for emptiness. It then switches
     * the register button between the shape_bt_start and shape_bt_grey backgrounds.
     */
    fun editClick() {
        if (!findViewById<EditText>(R.id.ed_register_account).text.toString()
                .isNullOrEmpty() && !findViewById<EditText>(R.id.ed_register_name).text.toString()
                .isNullOrEmpty() && !findViewById<EditText>(R.id.ed_register_pwd).text.toString()
                .isNullOrEmpty() && !findViewById<EditText>(
                R.id.ed_register_query_pwd
            ).text.toString().isNullOrEmpty() && !findViewById<EditText>(R.id.ed_register_vcode).text.toString()
                .isNullOrEmpty()
        ) {
            findViewById<TextView>(R.id.tv_register).setBackgroundResource(R.drawable.shape_bt_start)
            isClick = true
        } else {
            findViewById<TextView>(R.id.tv_register).setBackgroundResource(R.drawable.shape_bt_grey)
            isClick = false
        }
    }

    /**
     * Shows a loading dialog, builds a RegisterRequestEntity from the form, and posts it. The
     * dialog stays open on success until getUserInfo() finishes; on failure it is dismissed here.
     */
    fun register() {
        tip(getString(R.string.Register_Loading), QMUITipDialog.Builder.ICON_TYPE_LOADING)

        val gson = Gson()

        val device = Device(DeviceUtils.getUniqueDeviceId(), DeviceUtils.getModel())


        // Falls back to the account email when the name field is empty. The submit handler already
        // rejects an empty name before calling this.
        var userName = "";
        if (findViewById<EditText>(R.id.ed_register_name).text.isNullOrEmpty()) {
            userName = findViewById<EditText>(R.id.ed_register_account).text.toString()
        } else {
            userName = findViewById<EditText>(R.id.ed_register_name).text.toString()
        }

        // Only languageIndex 0 sends "cn". Every other index, including those for the French and
        // German panels, sends "en".
        var lang = "en"
        if (SpUtil.getInt("languageIndex") == 0) {
            lang = "cn"
        }

        // The fields are passed in the order account, password, name, verification code, device,
        // language and the constant 1. The device is built from DeviceUtils' unique id and model.
        val body = gson.toJson(
            RegisterRequestEntity(
                findViewById<EditText>(R.id.ed_register_account).text.toString(),
                findViewById<EditText>(R.id.ed_register_pwd).text.toString(),
                userName,
                findViewById<EditText>(R.id.ed_register_vcode).text.toString(),
                device,
                lang,
                1
            )
        )
        // The JSON string is wrapped as a text/plain request body rather than sent as form fields.
        val requestBody = MultipartBody.create(MediaType.parse("text/plain"), body);
        RetrofitHandler.getInstance()
            .getAPIService()
            .register(requestBody)
            .compose(RxTransformerHelper.observableIO2Main(this))
            .subscribe(object : BaseObserver<BaseResponseEntity<LoginEntity>>() {
                // The token is saved before getUserInfo() runs because getUserInfo() reads it back from
                // SpUtil to authorise the detail request.
                override fun onSuccess(tBaseEntity: BaseResponseEntity<LoginEntity>) {
                    SpUtil.setString("accessToken", tBaseEntity.data.accessToken);
                    getUserInfo()
                }

                override fun onFailure(errorMessage: String?) {
                    findViewById<LinearLayout>(R.id.ll_register_error).visibility = View.VISIBLE;
                    // Known codes map to localized strings: 600006 to Register_Already, 100008 to
                    // AMVCodeExpired and 100009 to AMVCodeError. Any other code shows the server's
                    // errorTip as it is.
                    if (GlobalConstant.code == 600006) {
                        findViewById<TextView>(R.id.tv_register_error).text =
                            getString(R.string.Register_Already)
                    } else if (GlobalConstant.code == 100008) {
                        findViewById<TextView>(R.id.tv_register_error).text =
                            getString(R.string.AMVCodeExpired)
                    } else if (GlobalConstant.code == 100009) {
                        findViewById<TextView>(R.id.tv_register_error).text =
                            getString(R.string.AMVCodeError)
                    } else {
                        findViewById<TextView>(R.id.tv_register_error).text =
                            GlobalConstant.errorTip;

                    }
                    tipDialog?.dismiss()
                    // A message containing "timeout" overrides the text just set: the inline error
                    // is hidden again and the centered network toast shows instead.
                    if (errorMessage!!.contains("timeout")) {
                        findViewById<LinearLayout>(R.id.ll_register_error).visibility =
                            View.INVISIBLE
                        netWorkError()
                    }

                }
            })
    }

    /**
     * Loads the new user's profile, using the accessToken that register()'s success callback
     * stored just before calling this.
     */
    private fun getUserInfo() {
        // An empty map serializes to "{}", so the detail request carries an empty JSON object and
        // relies on the token alone.
        val body = Gson().toJson(emptyMap<String, Any>())
        val requestBody = MultipartBody.create(MediaType.parse("text/plain"), body)
        RetrofitHandler.getInstance().getAPIService()
            .detail(SpUtil.getString("accessToken"), requestBody)
            .compose(RxTransformerHelper.observableIO2Main(this))
            .subscribe(object : BaseObserver<BaseResponseEntity<Root>>() {
                override fun onSuccess(tBaseEntity: BaseResponseEntity<Root>) {
                    tipDialog?.dismiss();
                    // The profile is kept as a JSON string under "UserInfo" in SpUtil, alongside
                    // the stored "accessToken".
                    SpUtil.setString("UserInfo", Gson().toJson(tBaseEntity.data));
                    Toast.makeText(
                        this@RegisterActivity,
                        getString(R.string.Register_Success),
                        Toast.LENGTH_SHORT
                    ).show()
                    // Result code 200 with the incoming intent tells the caller that registration
                    // went through. Both callbacks set it before finishing.
                    setResult(200, getIntent())
                    finish();
                }

                // The account is made and its token stored, so the screen still closes as
                // registered; the Me page loads the user itself when it shows again.
                override fun onFailure(errorMessage: String?) {
                    LogUtil.e("获取到错误的信息" + errorMessage);
                    if (errorMessage!!.contains("timeout")) {
                    }
                    tipDialog?.dismiss()
                    Toast.makeText(this@RegisterActivity, getString(R.string.Register_Success), Toast.LENGTH_SHORT).show()
                    setResult(200, getIntent())
                    finish()
                }
            })
    }

    /**
     * Sends the verification-code request for the typed email. On success it locks the button with
     * a 60-second countdown; on failure it re-enables the button and reports the error.
     */
    fun sendEmailCode() {
        // The background changes as soon as the request starts, before any response. The callbacks
        // then set the final style.
        findViewById<TextView>(R.id.tv_email_vcode).setBackgroundResource(R.drawable.shape_vcode)
        var lang = "en"
        if (SpUtil.getInt("languageIndex") == 0) {
            lang = "cn"
        }
        // The payload holds the email, the fixed type "register", a system string such as "Android
        // 13" built from the SDK version name, the language (chosen the same way as in register())
        // and appType 1.
        val map = mapOf(
            "email" to findViewById<EditText>(R.id.ed_register_account).text.toString(),
            "type" to "register",
            "system" to "Android " + DeviceUtils.getSDKVersionName(),
            "language" to lang,
            "appType" to 1
        );
        val body = Gson().toJson(map)
        val requestBody = MultipartBody.create(MediaType.parse("text/plain"), body);
        RetrofitHandler.getInstance()
            .getAPIService()
            .emailCode(requestBody)
            .compose(RxTransformerHelper.observableIO2Main(this))
            .subscribe(object : BaseObserver<BaseResponseEntity<*>>() {
                // Closes any tip dialog still open and then starts countDownTimer. Its first tick
                // sets isCountDown, which blocks further sends.
                override fun onSuccess(tBaseEntity: BaseResponseEntity<*>) {
                    tipDialog?.dismiss()
                    findViewById<TextView>(R.id.tv_email_vcode).setBackgroundResource(R.drawable.shape_unclick_vcode)
                    countDownTimer.start()

                }

                override fun onFailure(errorMessage: String?) {
                    tipDialog?.dismiss();
                    findViewById<TextView>(R.id.tv_email_vcode).setBackgroundResource(R.drawable.shape_click_vcode)
                    // Code 600006 is shown as an already-registered account. A timeout shows the
                    // network toast instead of the inline error; any other failure the server's tip.
                    if (GlobalConstant.code == 600006) {
                        findViewById<LinearLayout>(R.id.ll_register_error).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_register_error).text =
                            getString(R.string.Register_Already)
                    } else if (errorMessage!!.contains("timeout")) {
                        findViewById<LinearLayout>(R.id.ll_register_error).visibility =
                            View.INVISIBLE
                        netWorkError()
                    } else {
                        findViewById<LinearLayout>(R.id.ll_register_error).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_register_error).text = GlobalConstant.errorTip
                    }
                }
            })

    }

    /**
     * Builds and shows a new QMUI tip dialog with the given icon type and text. It replaces the
     * stored reference without dismissing any earlier dialog.
     */
    fun tip(tip: String, type: Int) {
        tipDialog = QMUITipDialog.Builder(context)
            .setIconType(type)
            .setTipWord(tip)
            .create()
        tipDialog?.show()
    }

    /**
     * Shows the AMNetworkError text in a short, centered toast that uses the custom_toast_layout
     * view instead of the default toast. It is used both before sending, when there is no
     * connection, and after a timeout.
     */
    private fun netWorkError() {
        val inflater = layoutInflater
        val layout = inflater.inflate(
            R.layout.custom_toast_layout,
            null
        )
        val tv_toast = layout.findViewById<TextView>(R.id.tv_toast)
        tv_toast.text = getString(R.string.AMNetworkError)
        val toast = Toast(applicationContext)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = Toast.LENGTH_SHORT
        toast.view = layout
        toast.show()
    }
}
