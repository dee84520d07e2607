/*
 * Shows the account card and device facts on one page and opens other screens from its rows.
 * setting() subscribes to P2PManager.isLogin, wires the click listeners and fills in the device
 * name, model, Android version and storage figures. onResume draws the card from the "UserInfo"
 * JSON and "accessToken" held in SpUtil, then calls getUser. getUser's success handler redraws the
 * same views from the server answer and writes that answer back as "UserInfo", so the next
 * onResume starts from the newest data. Most navigation listeners share the mButtonClicked flag,
 * so a tap on one row blocks taps on every guarded row until the flag is reset.
 */
package com.cytebex.fonebackup.ui.fragment

import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Handler
import android.os.storage.StorageManager
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.base.AppFragment
import com.cytebex.fonebackup.common.GlobalConstant
import com.cytebex.fonebackup.http.RetrofitHandler
import com.cytebex.fonebackup.http.RxTransformerHelper
import com.cytebex.fonebackup.model.Root
import com.cytebex.fonebackup.p2p.P2PManager
import com.cytebex.fonebackup.ui.activity.AboutActivity
import com.cytebex.fonebackup.ui.activity.ActivateActivity
import com.cytebex.fonebackup.ui.activity.DesktopCodeActivity
import com.cytebex.fonebackup.ui.activity.DeviceInfoActivity
import com.cytebex.fonebackup.ui.activity.LanguageActivity
import com.cytebex.fonebackup.ui.activity.LoginActivity
import com.cytebex.fonebackup.ui.activity.ProblemActivity
import com.cytebex.fonebackup.ui.activity.PurchaseActivity
import com.cytebex.fonebackup.ui.activity.SendEmailActivity
import com.cytebex.fonebackup.ui.activity.SubscriptionActivity
import com.cytebex.fonebackup.ui.activity.TestActivity
import com.cytebex.fonebackup.ui.activity.UserInfoActivity
import com.cytebex.fonebackup.utils.LogUtil
import com.cytebex.fonebackup.utils.formatSizeThousand
import com.cytebex.fonebackup.utils.SpUtil
import com.cytebex.fonebackup.view.CacheDialog
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.TimeUtils
import com.google.gson.Gson
import com.makeramen.roundedimageview.RoundedImageView

import java.text.SimpleDateFormat
import java.util.Date

import okhttp3.MediaType
import okhttp3.MultipartBody

import com.cytebex.fonebackup.http.BaseObserver
import com.cytebex.fonebackup.model.BaseResponseEntity

class MyDeviceFragment : AppFragment(){


    /**
     * Shared by every guarded click listener. A listener that sees true returns at once. A
     * listener that starts an activity sets it to true and posts a runnable on mHandler that
     * clears it after CLICK_DELAY_TIME.
     */
    private var mButtonClicked = false
    /**
     * Lockout window in milliseconds. A second tap 1500 ms after the first is ignored; a tap at
     * 2100 ms goes through.
     */
    private val CLICK_DELAY_TIME: Long = 2000

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * the flag-reset runnables run there.
     */
    private val mHandler = Handler()
    override fun getLayout(): Int {
        return R.layout.fragment_my_device
    }

    override fun setting() {
        super.setting()
        // A null value is ignored and true changes nothing. On false, the card is reset to its
        // logged-out look only when no accessToken is stored, so a stored token keeps whatever
        // onResume drew.
        observe(P2PManager.isLogin) {
            if (it==null)
                return@observe
            if (it == true) {

            } else {
                val isLoggedIn: Boolean = SpUtil.getString("accessToken").isNotEmpty()
                if (isLoggedIn){
                    return@observe
                }else{
                    requireView().findViewById<RoundedImageView>(R.id.img_user).setBackgroundResource(R.mipmap.img_user_default)
                    requireView().findViewById<LinearLayout>(R.id.ll_device_login).setBackgroundResource(R.drawable.shape_my_device_login)
                    val res = requireActivity().getResources()
                    requireView().findViewById<TextView>(R.id.tv_username).setText(res.getString(R.string.LoginPanel_LogginLabel))
                    // A literal label, not a string resource, so it stays "FREE" in every
                    // language.
                    requireView().findViewById<TextView>(R.id.tv_user_type).setText("FREE")
                    requireView().findViewById<TextView>(R.id.tv_user_tip).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ll_vip_logo).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_bind_code).visibility = View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.rl_update_vip).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_expire_time).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_sub_manager).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_username).setTextColor(resources.getColor(R.color.black))
                }
            }
        }

        // Every guarded listener follows the same order: check the flag, start the activity, set
        // the flag, post the reset. The flag is set only after startActivity, and a tap that
        // returns early never reposts the reset.
        requireView().findViewById<Button>(R.id.bt_into).setOnClickListener{
            if (mButtonClicked) {
                return@setOnClickListener
            }
            val intent: Intent = Intent(activity, TestActivity::class.java)
            startActivity(intent)
            mButtonClicked=true
            mHandler.postDelayed(Runnable { mButtonClicked = false }, CLICK_DELAY_TIME)
        }

        requireView().findViewById<RelativeLayout>(R.id.rl_install_pc).setOnClickListener{
            if (mButtonClicked) {
                return@setOnClickListener
            }
            val intent: Intent = Intent(activity, SendEmailActivity::class.java)
            // Passes the extra "flag" with the value 0 to SendEmailActivity.
            intent.putExtra("flag",0)
            startActivity(intent)
            mButtonClicked=true
            mHandler.postDelayed(Runnable { mButtonClicked = false }, CLICK_DELAY_TIME)
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_problem).setOnClickListener {
            if (mButtonClicked) {
                return@setOnClickListener
            }
            val intent: Intent = Intent(activity, ProblemActivity::class.java)
            startActivity(intent)
            mButtonClicked=true
            mHandler.postDelayed(Runnable { mButtonClicked = false }, CLICK_DELAY_TIME)
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_about).setOnClickListener {
            if (mButtonClicked) {
                return@setOnClickListener
            }
            val intent: Intent = Intent(activity, AboutActivity::class.java)
            startActivity(intent)
            mButtonClicked=true
            mHandler.postDelayed(Runnable { mButtonClicked = false }, CLICK_DELAY_TIME)
        }
        // This listener does not read or set mButtonClicked. res comes from mParent, so when
        // mParent is null the dialog gets a null message in both branches.
        requireView().findViewById<RelativeLayout>(R.id.rl_clean_cache).setOnClickListener {
            val res: Resources? = mParent?.getResources()
            // When GlobalConstant.isTransferClearFile is true, the dialog is given the
            // RuningDeleteMessage text; otherwise it is given null for that argument.
            if (GlobalConstant.isTransferClearFile){
                val mCacheDialog = CacheDialog(requireContext(),
                    res?.getString(R.string.RuningDeleteMessage), null, {

                    })
                mCacheDialog.showPopupWindow()
            }else{
                val mCacheDialog = CacheDialog(requireContext(),
                    null, null, {

                    })
                mCacheDialog.showPopupWindow()
            }
        }
        // A non-empty stored accessToken opens the user-info screen; an empty one opens the login
        // screen.
        requireView().findViewById<LinearLayout>(R.id.ll_device_login).setOnClickListener {
            if (mButtonClicked) {
                return@setOnClickListener
            }
            val isLoggedIn: Boolean = SpUtil.getString("accessToken").length>0
            if (isLoggedIn){
                //跳转 用户信息
                val intent: Intent = Intent(activity, UserInfoActivity::class.java)
                startActivity(intent)
            }else{
                //跳转 登录页面
                val intent: Intent = Intent(activity, LoginActivity::class.java)
                intent.putExtra("loginType",0)
                startActivity(intent)
                // overridePendingTransition applies to the activity just started, so it must
                // follow startActivity. Here it makes the login screen slide in from the bottom.
                activity?.overridePendingTransition(R.anim.slide_in_bottom,R.anim.slide_out_bottom)
            }
            mButtonClicked=true
            mHandler.postDelayed(Runnable { mButtonClicked = false }, CLICK_DELAY_TIME)
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_install_pc_code).setOnClickListener {
            if (mButtonClicked) {
                return@setOnClickListener
            }
            //跳转 电脑扫码安装页面
            val intent: Intent = Intent(activity, DesktopCodeActivity::class.java)
            startActivity(intent)
            mButtonClicked=true
            mHandler.postDelayed(Runnable { mButtonClicked = false }, CLICK_DELAY_TIME)
        }
        requireView().findViewById<TextView>(R.id.tv_vip_update).setOnClickListener {
            if (mButtonClicked) {
                return@setOnClickListener
            }
               //跳转购买VIP商城页面
               val intent: Intent = Intent(activity, PurchaseActivity::class.java)
               startActivity(intent)
            mButtonClicked=true
            mHandler.postDelayed(Runnable { mButtonClicked = false }, CLICK_DELAY_TIME)
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_device_info).setOnClickListener {
            if (mButtonClicked) {
                return@setOnClickListener
            }
            //跳转手机信息页面
            val intent: Intent = Intent(activity, DeviceInfoActivity::class.java)
            startActivity(intent)
            mButtonClicked=true
            mHandler.postDelayed(Runnable { mButtonClicked = false }, CLICK_DELAY_TIME)
        }
        // This listener checks the stored "UserInfo" before the shared flag. When "UserInfo" is
        // empty it returns without arming the flag, so other rows stay tappable.
        requireView().findViewById<TextView>(R.id.tv_sub_manager).setOnClickListener{
            val i: Boolean = SpUtil.getString("UserInfo").length>0
            if (i){
                if (mButtonClicked) {
                    return@setOnClickListener
                }
                //跳转订阅管理
                val intent: Intent = Intent(activity, SubscriptionActivity::class.java)
                startActivity(intent)
            }else{
               return@setOnClickListener
            }
            mButtonClicked=true
            mHandler.postDelayed(Runnable { mButtonClicked = false }, CLICK_DELAY_TIME)
        }

        requireView().findViewById<RelativeLayout>(R.id.rl_language).setOnClickListener {
            if (mButtonClicked) {
                return@setOnClickListener
            }
            val intent: Intent = Intent(activity, LanguageActivity::class.java)
            startActivity(intent)
            mButtonClicked=true
            mHandler.postDelayed(Runnable { mButtonClicked = false }, CLICK_DELAY_TIME)
        }

        // Position in this array must match the stored "languageIndex". Index 5 is "Français", the
        // value tested where the auto-renew label is placed before the date.
        val languages = arrayOf(
            "简体中文", "English", "Deutsch", "繁體中文",
            "日本語", "Français", "Italiano", "Español"
        )
        requireView().findViewById<TextView>(R.id.tv_language_local).setText(languages[SpUtil.getInt("languageIndex")])
        // Wrapping the text in <u> tags makes Html.fromHtml return underlined text for the
        // subscription-manager link.
        val underlinedTip  = "<u>"+getString(R.string.Subscription_Tips)+"</u>"
        requireView().findViewById<TextView>(R.id.tv_sub_manager).setText(Html.fromHtml(underlinedTip))


        // This listener does not use mButtonClicked, so quick repeated taps can each start
        // ActivateActivity.
        requireView().findViewById<TextView>(R.id.tv_bind_code).setOnClickListener {
            val intent: Intent = Intent(activity, ActivateActivity::class.java)
            startActivity(intent)
        }

        // StorageStatsManager and StorageManager.UUID_DEFAULT together give the size and free
        // space of the primary internal volume.
        val statsManager = context?.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager

        val uuid = StorageManager.UUID_DEFAULT

        val totalSpace = statsManager.getTotalBytes(uuid)

        val freeSpace = statsManager.getFreeBytes(uuid)
        val deviceName = GlobalConstant.deviceName
        // Names longer than 20 characters keep their first 16 and last 4. A 25-character name
        // "ABCDEFGHIJKLMNOPQRSTUVWXY" becomes "ABCDEFGHIJKLMNOP...VWXY", 23 characters. A name of
        // exactly 20 characters is shown whole.
        val maxLength = 20
        // 设备名过长时保留前16位和后4位
        val result = if (deviceName.length > maxLength) {
            deviceName.substring(0, 16) + "..." + deviceName.substring(deviceName.length - 4)
        } else {
            deviceName
        }
        requireView().findViewById<TextView>(R.id.tv_android_name).setText(result)
        requireView().findViewById<TextView>(R.id.tv_device_name).setText(DeviceUtils.getModel())
        // tv_device_version and tv_android_version get the same text.
        requireView().findViewById<TextView>(R.id.tv_device_version).setText("Android ${ DeviceUtils.getSDKVersionName()}")
        requireView().findViewById<TextView>(R.id.tv_android_version).setText("Android ${ DeviceUtils.getSDKVersionName()}")
        // Free space comes first, then total, each formatted by formatSizeThousand and joined with
        // fixed labels.
        requireView().findViewById<TextView>(R.id.tv_space).setText(freeSpace.formatSizeThousand()+" 空闲/"+totalSpace.formatSizeThousand()+" 总量")

    }

    /**
     * There are three cases. Stored "UserInfo" and token both present: draw from the cached JSON.
     * "UserInfo" present but no token: clear "UserInfo" and show the logged-out card. No
     * "UserInfo": show the same logged-out card. getUser is called in all three.
     */
    override fun onResume() {

        super.onResume()
        LogUtil.e("执行了  my deivce onResume")
        //登录状态 执行更新
        if((SpUtil.getString("UserInfo").length>0))
        {
            val i: Boolean = SpUtil.getString("accessToken").length>0
            if (i){
                // The cached JSON is the Root that getUser's success handler saved. user.type 0
                // takes the free styling; any other value takes the VIP styling.
                val useInfo = Gson().fromJson(SpUtil.getString("UserInfo"),Root::class.java)
                requireView().findViewById<TextView>(R.id.tv_username).setText(useInfo.user.nickname)
                LogUtil.e("UserInfo 不为空"+useInfo.user.type)
                if (useInfo.user.type==0){
                    requireView().findViewById<TextView>(R.id.tv_username).setTextColor(resources.getColor(R.color.black))
                    requireView().findViewById<TextView>(R.id.tv_user_type).setText("FREE")
                    requireView().findViewById<RoundedImageView>(R.id.img_user).setBackgroundResource(R.mipmap.icon_avatar_free)
                    requireView().findViewById<LinearLayout>(R.id.ll_vip_logo).setBackgroundResource(R.drawable.shape_user_free)
                    requireView().findViewById<ImageView>(R.id.img_user_type).setImageResource(R.mipmap.icon_label_diamond_free)
                    requireView().findViewById<LinearLayout>(R.id.ll_device_login).setBackgroundResource(R.drawable.shape_my_device_login)
                    requireView().findViewById<RelativeLayout>(R.id.rl_update_vip).visibility = View.VISIBLE
                    // Free users see the bind-code link; it is hidden for VIP and logged-out
                    // cards.
                    requireView().findViewById<TextView>(R.id.tv_bind_code).visibility = View.VISIBLE//显示
                    requireView().findViewById<TextView>(R.id.tv_sub_manager).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_expire_time).visibility = View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.rl_install_pc_code).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.img_login_arrow).setImageResource(R.mipmap.icon_arrow_right)
                }else{
                    requireView().findViewById<TextView>(R.id.tv_username).setTextColor(resources.getColor(R.color.white))
                    requireView().findViewById<LinearLayout>(R.id.ll_vip_logo).setBackgroundResource(R.drawable.shape_vip_yellow)
                    requireView().findViewById<RoundedImageView>(R.id.img_user).setBackgroundResource(R.mipmap.icon_avatar_vip)
                    requireView().findViewById<ImageView>(R.id.img_user_type).setImageResource(R.mipmap.icon_label_diamond_vip)
                    requireView().findViewById<LinearLayout>(R.id.ll_device_login).setBackgroundResource(R.drawable.shape_vip_black)
                    requireView().findViewById<RelativeLayout>(R.id.rl_update_vip).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_user_type).setText("VIP")
                    // Made visible here, but it is hidden again below when expireTime is not
                    // positive.
                    requireView().findViewById<TextView>(R.id.tv_expire_time).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_bind_code).visibility = View.GONE
                    // With activate 1 the subscription-manager link is shown; with any other value
                    // it is hidden.
                    if (useInfo.user.activate==1)
                    {
                        requireView().findViewById<TextView>(R.id.tv_sub_manager).visibility = View.VISIBLE
                    }else{
                        requireView().findViewById<TextView>(R.id.tv_sub_manager).visibility = View.GONE
                    }
                    requireView().findViewById<RelativeLayout>(R.id.rl_install_pc_code).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.img_login_arrow).setImageResource(R.mipmap.icon_user_arrow_vip)
                    LogUtil.e("time"+TimeUtils.millis2String(useInfo.user.expireTime))
                    // Date(long) reads expireTime as milliseconds since the epoch.
                    // SimpleDateFormat formats it in the device's default time zone.
                    val timestamp: Long = useInfo.user.expireTime
                    val date = Date(timestamp) // 创建Date对象

                    // 创建SimpleDateFormat对象来定义日期格式
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd")

                    // 格式化Date对象为字符串
                    val formattedDate = dateFormat.format(date)
                    val res = requireActivity().getResources()
                    // An expireTime of 0 or less hides the expiry line. Otherwise activate 0 gives
                    // the "lose VIP" label and any other value gives the auto-renew label.
                    if (timestamp>0){
                        if (useInfo.user.activate==0){
                            requireView().findViewById<TextView>(R.id.tv_expire_time).setText(formattedDate+" "+res.getString(R.string.LoginPanel_ExpireLabel_LoseVip))
                        }else{
                            // Only languageIndex 5 puts the auto-renew label before the date;
                            // every other language puts it after.
                            val isFr = SpUtil.getInt("languageIndex") ==5
                            if (isFr){
                                requireView().findViewById<TextView>(R.id.tv_expire_time).setText(res.getString(R.string.LoginPanel_ExpireLabel_AutoRenew)+" "+formattedDate)
                            }else{
                                requireView().findViewById<TextView>(R.id.tv_expire_time).setText(formattedDate+" "+res.getString(R.string.LoginPanel_ExpireLabel_AutoRenew))
                            }
                        }
                    }else{
                        requireView().findViewById<TextView>(R.id.tv_expire_time).visibility = View.GONE
                    }

                }
                // Both type branches end with the tip hidden and the type badge shown.
                requireView().findViewById<TextView>(R.id.tv_user_tip).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_vip_logo).visibility = View.VISIBLE
                // The card is first drawn from the cache and then refreshed from the server, so
                // the page shows data without waiting for the request.
                getUser()
            }else
            {
                LogUtil.e("UserInfo 为空")
                // Clearing "UserInfo" sends later onResume calls to the outer else branch until
                // getUser stores fresh data.
                SpUtil.setString("UserInfo","")
                requireView().findViewById<RoundedImageView>(R.id.img_user).setBackgroundResource(R.mipmap.img_user_default)
                requireView().findViewById<LinearLayout>(R.id.ll_device_login).setBackgroundResource(R.drawable.shape_my_device_login)
                val res = requireActivity().getResources()
                requireView().findViewById<TextView>(R.id.tv_username).setText(res.getString(R.string.LoginPanel_LogginLabel))
                requireView().findViewById<TextView>(R.id.tv_user_type).setText("FREE")
                requireView().findViewById<TextView>(R.id.tv_user_tip).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ll_vip_logo).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_bind_code).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rl_update_vip).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_expire_time).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_sub_manager).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rl_install_pc_code).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.img_login_arrow).setImageResource(R.mipmap.icon_arrow_right)
                requireView().findViewById<TextView>(R.id.tv_username).setTextColor(resources.getColor(R.color.black))
                // Still requests details with the stored token value, which is empty on this path.
                // The card changes only if that request succeeds.
                getUser()
            }
        }else{
            LogUtil.e("UserInfo 为空")
            // Rewrites an already empty "UserInfo" with "", then draws the same logged-out card as
            // the branch above.
            SpUtil.setString("UserInfo","")
            requireView().findViewById<RoundedImageView>(R.id.img_user).setBackgroundResource(R.mipmap.img_user_default)
            requireView().findViewById<LinearLayout>(R.id.ll_device_login).setBackgroundResource(R.drawable.shape_my_device_login)
            val res = requireActivity().getResources()
            requireView().findViewById<TextView>(R.id.tv_username).setText(res.getString(R.string.LoginPanel_LogginLabel))
            requireView().findViewById<TextView>(R.id.tv_user_type).setText("FREE")
            requireView().findViewById<TextView>(R.id.tv_user_tip).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_vip_logo).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_bind_code).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rl_update_vip).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_expire_time).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_sub_manager).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rl_install_pc_code).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.img_login_arrow).setImageResource(R.mipmap.icon_arrow_right)
            requireView().findViewById<TextView>(R.id.tv_username).setTextColor(resources.getColor(R.color.black))
            // Called even when nothing is cached; only a successful answer changes the card or
            // "UserInfo".
            getUser()
        }
    }

    /**
     * Sends the JSON of an empty map, "{}", as a text/plain body to the detail call, together with
     * the stored accessToken. The call passes through RxTransformerHelper.observableIO2Main with
     * the hosting activity before subscribing.
     */
    private fun getUser() {
        val params = emptyMap<String,String>()
        val gson = Gson()
        val paramsStr = gson.toJson(params)
        val body = MultipartBody.create(MediaType.parse("text/plain"), paramsStr)
        RetrofitHandler.getInstance().getAPIService().detail(SpUtil.getString("accessToken"), body)
            .compose(RxTransformerHelper.observableIO2Main(activity))
            .subscribe(object : BaseObserver<BaseResponseEntity<Root>>() {
                // Redraws the card from the fresh Root with the same rules onResume uses on cached
                // data. It then saves that Root as the new "UserInfo".
                override fun onSuccess(tBaseEntity: BaseResponseEntity<Root>) {
                    // An answer that comes after the page's view is gone has nothing to draw.
                    if (view == null) return
                    // Holds the visibility for tv_user_tip. It starts at 0, the value of
                    // View.VISIBLE, but both branches set it to View.GONE, so the tip always ends
                    // hidden.
                    var  i = 0;

                    LogUtil.e("获取到用户名"+tBaseEntity.data.user.nickname)
                    requireView().findViewById<TextView>(R.id.tv_username).setText(tBaseEntity.data.user.nickname)
                    if (tBaseEntity.data.user.type==0){
                        requireView().findViewById<TextView>(R.id.tv_username).setTextColor(resources.getColor(R.color.black))
                        requireView().findViewById<TextView>(R.id.tv_user_type).setText("FREE")
                        requireView().findViewById<RoundedImageView>(R.id.img_user).setBackgroundResource(R.mipmap.icon_avatar_free)
                        requireView().findViewById<LinearLayout>(R.id.ll_vip_logo).setBackgroundResource(R.drawable.shape_user_free)
                        requireView().findViewById<ImageView>(R.id.img_user_type).setImageResource(R.mipmap.icon_label_diamond_free)
                        requireView().findViewById<LinearLayout>(R.id.ll_device_login).setBackgroundResource(R.drawable.shape_my_device_login)
                        requireView().findViewById<RelativeLayout>(R.id.rl_update_vip).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_bind_code).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_expire_time).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tv_sub_manager).visibility = View.GONE
                        requireView().findViewById<RelativeLayout>(R.id.rl_install_pc_code).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.img_login_arrow).setImageResource(R.mipmap.icon_arrow_right)
                        i=View.GONE
                    }else{
                        requireView().findViewById<TextView>(R.id.tv_username).setTextColor(resources.getColor(R.color.white))
                        requireView().findViewById<TextView>(R.id.tv_user_type).setText("VIP")
                        requireView().findViewById<TextView>(R.id.tv_username).setTextColor(resources.getColor(R.color.white))
                        requireView().findViewById<LinearLayout>(R.id.ll_vip_logo).setBackgroundResource(R.drawable.shape_vip_yellow)
                        requireView().findViewById<RoundedImageView>(R.id.img_user).setBackgroundResource(R.mipmap.icon_avatar_vip)
                        requireView().findViewById<ImageView>(R.id.img_user_type).setImageResource(R.mipmap.icon_label_diamond_vip)
                        requireView().findViewById<LinearLayout>(R.id.ll_device_login).setBackgroundResource(R.drawable.shape_vip_black)
                        requireView().findViewById<RelativeLayout>(R.id.rl_update_vip).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tv_bind_code).visibility = View.GONE
                        // As in onResume, activate 1 shows the subscription-manager link and any
                        // other value hides it.
                        if (tBaseEntity.data.user.activate==1)
                        {
                            requireView().findViewById<TextView>(R.id.tv_sub_manager).visibility = View.VISIBLE
                        }else{
                            requireView().findViewById<TextView>(R.id.tv_sub_manager).visibility = View.GONE
                        }
                        requireView().findViewById<TextView>(R.id.tv_expire_time).visibility = View.VISIBLE
                        requireView().findViewById<RelativeLayout>(R.id.rl_install_pc_code).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.img_login_arrow).setImageResource(R.mipmap.icon_user_arrow_vip)
                        // Same expiry rules as onResume: 0 or less hides the line, activate 0
                        // gives the "lose VIP" label, and languageIndex 5 puts the auto-renew
                        // label first.
                        val timestamp: Long = tBaseEntity.data.user.expireTime
                        val date = Date(timestamp) // 创建Date对象

                        // 创建SimpleDateFormat对象来定义日期格式
                        val dateFormat = SimpleDateFormat("yyyy-MM-dd")

                        // 格式化Date对象为字符串
                        val formattedDate = dateFormat.format(date)
                        val res = requireActivity().getResources()
                        if (timestamp>0){
                            if (tBaseEntity.data.user.activate==0){
                                requireView().findViewById<TextView>(R.id.tv_expire_time).setText(formattedDate+" "+res.getString(R.string.LoginPanel_ExpireLabel_LoseVip))
                            }else{
                                val isFr = SpUtil.getInt("languageIndex") ==5
                                if (isFr){
                                    requireView().findViewById<TextView>(R.id.tv_expire_time).setText(res.getString(R.string.LoginPanel_ExpireLabel_AutoRenew)+" "+formattedDate)
                                }else{
                                    requireView().findViewById<TextView>(R.id.tv_expire_time).setText(formattedDate+" "+res.getString(R.string.LoginPanel_ExpireLabel_AutoRenew))
                                }
                            }
                        }else{
                            requireView().findViewById<TextView>(R.id.tv_expire_time).visibility = View.GONE
                        }

                        i=View.GONE
                    }
                    // Applied once after either branch, so the tip's final state is set in one
                    // place.
                    requireView().findViewById<TextView>(R.id.tv_user_tip).setVisibility(i)
                    requireView().findViewById<LinearLayout>(R.id.ll_vip_logo).visibility = View.VISIBLE
                    // The card is drawn before the save. The JSON written here is what onResume
                    // parses into Root the next time the page resumes.
                    val gson = Gson()
                    val jsonData = gson.toJson(tBaseEntity.data)
                    SpUtil.setString("UserInfo",jsonData)

                }

                // Only logs the message. Both branches are empty, so on failure the card and the
                // cached "UserInfo" keep their previous state.
                override fun onFailure(errorMessage: String?) {
                    LogUtil.e("获取到错误的信息"+errorMessage)
                    if (errorMessage!!.contains("timeout")) {


                    } else {

                    }
                }

            })
    }


    /**
     * Adds nothing beyond the superclass call. Reset runnables already posted to mHandler only
     * touch mButtonClicked and need no view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
