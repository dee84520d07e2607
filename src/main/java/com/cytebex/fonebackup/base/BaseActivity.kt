/*
 * Serves as the shared parent of the app's screens. On creation it asks for a fixed set of
 * network, location, storage, contact, settings and Bluetooth permissions, sets the
 * pull-to-refresh header texts, inflates the layout from initLayout, then calls initData and
 * initView in that order. Before creation, attachBaseContext picks a locale from stored flags or
 * from the system language and records its index under languageIndex. Small helpers bind LiveData
 * to this activity's lifecycle and fetch view models scoped to it.
 */
package com.cytebex.fonebackup.base

import android.Manifest
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.ui.activity.TabActivity
import com.cytebex.fonebackup.utils.LogUtil
import com.cytebex.fonebackup.utils.MyContextWrapper
import com.cytebex.fonebackup.utils.SpUtil
import com.cytebex.fonebackup.viewmodel.AppViewModel
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LanguageUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.permissionx.guolindev.PermissionX
import com.scwang.smart.refresh.header.ClassicsHeader
import com.simplemobiletools.commons.extensions.baseConfig

abstract class BaseActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Uses the runtime subclass's simple name, so each subclass logs under its own name.
     */
    protected val TAG = javaClass.simpleName
    private val isShowTitle = true
    /**
     * Set to this in onCreate and null before that point.
     */
    var context: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        // The request runs asynchronously. The callback ignores the granted and denied lists and
        // only signals subscribers on the permission channel.
        PermissionX.init(this)
            .permissions(
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.BLUETOOTH_CONNECT
            )
            .request { allGranted, grantedList, deniedList ->
                LogUtil.e("获取到权限更新")
                try {
                    Log.i(
                        "baseActivity",
                        "onDestroy: $context===是否存在===" + ActivityUtils.isActivityAlive(context)
                    )
                    // The cast throws for any activity that is not a TabActivity, so the post
                    // below is reached only from TabActivity. For other activities the exception
                    // is caught and printed.
                    val tabActivity = context as TabActivity
                    LiveEventBus.get("permission", Int::class.java)
                        .post(0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        // These static fields are shared by every ClassicsHeader. They are assigned before
        // setContentView, so headers inflated from the layout pick up these localized texts. The
        // update text appends the date pattern M-d HH:mm to the resource string.
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.MJRefreshHeaderIdleText)
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.MJRefreshHeaderPullingText)
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.MJRefreshHeaderRefreshingText)
        ClassicsHeader.REFRESH_HEADER_UPDATE = getString(R.string.MJRefreshHeaderLastTimeText) + "M-d HH:mm"
        ClassicsHeader.REFRESH_HEADER_FINISH = ""
        // initData runs after the layout is set and before initView, and every subclass must
        // provide all three.
        setContentView(initLayout())
        initData()
        initView()

    }

    protected abstract fun initLayout(): Int


    /**
     * Runs before onCreate. Stored flags are checked in a fixed precedence: useEnglish, then ES,
     * DE, FR, IT, JP, TW and ZH. The first flag that is set wraps the context in that locale and
     * stores its index, as zh 0, en 1, de 2, zh_TW 3, ja 4, fr 5, it 6 and es 7.
     */
    override fun attachBaseContext(newBase: Context) {
        Log.e("APP", "attachBaseContext: baseConfig.useEnglish" + LanguageUtils.getSystemLanguage())
        // The Locale's string form is matched by substring in the branches below.
        val systemLanguage = LanguageUtils.getSystemLanguage().toString()

        if (newBase.baseConfig.useEnglish) {
            SpUtil.setInt("languageIndex", 1)
            super.attachBaseContext(MyContextWrapper(newBase).wrap(newBase, "en"))
        } else if (SpUtil.getBoolean("isES")) {
            SpUtil.setInt("languageIndex", 7)
            super.attachBaseContext(MyContextWrapper(newBase).wrap(newBase, "es"))
        } else if (SpUtil.getBoolean("isDE")) {
            LogUtil.e("选择de")
            SpUtil.setInt("languageIndex", 2)
            super.attachBaseContext(MyContextWrapper(newBase).wrap(newBase, "de"))
        } else if (SpUtil.getBoolean("isFR")) {
            SpUtil.setInt("languageIndex", 5)
            super.attachBaseContext(MyContextWrapper(newBase).wrap(newBase, "fr"))
        } else if (SpUtil.getBoolean("isIT")) {
            SpUtil.setInt("languageIndex", 6)
            super.attachBaseContext(MyContextWrapper(newBase).wrap(newBase, "it"))
        } else if (SpUtil.getBoolean("isJP")) {
            SpUtil.setInt("languageIndex", 4)
            super.attachBaseContext(MyContextWrapper(newBase).wrap(newBase, "ja"))
        } else if (SpUtil.getBoolean("isTW")) {
            SpUtil.setInt("languageIndex", 3)
            super.attachBaseContext(MyContextWrapper(newBase).wrap(newBase, "zh_TW"))
        } else if (SpUtil.getBoolean("isZH")) {
            SpUtil.setInt("languageIndex", 0)

            super.attachBaseContext(MyContextWrapper(newBase).wrap(newBase, "zh"))
        } else {
            // With no stored choice, only the index is recorded from the system language, and the
            // context is wrapped only in the final fallback. For example, fr_FR matches none of
            // en, es or de, reaches fr and stores 5. zh_TW matches its own branch before the
            // broader zh test and stores 3.
            if (systemLanguage.contains("en")) {
                SpUtil.setInt("languageIndex", 1)
            } else if (systemLanguage.contains("es")) {
                SpUtil.setInt("languageIndex", 7)
            } else if (systemLanguage.contains("de")) {
                SpUtil.setInt("languageIndex", 2)
            } else if (systemLanguage.contains("fr")) {
                SpUtil.setInt("languageIndex", 5)
            } else if (systemLanguage.contains("it")) {
                SpUtil.setInt("languageIndex", 6)
            } else if (systemLanguage.contains("ja")) {
                SpUtil.setInt("languageIndex", 4)
            } else if (systemLanguage.contains("zh_TW")) {
                SpUtil.setInt("languageIndex", 3)
            } else if (systemLanguage.contains("zh")) {
                SpUtil.setInt("languageIndex", 0)
            } else {
                // Unrecognized system languages fall back to English and also persist useEnglish,
                // so later launches take the first branch.
                SpUtil.setInt("languageIndex", 1)
                newBase.baseConfig.useEnglish = true
                super.attachBaseContext(MyContextWrapper(newBase).wrap(newBase, "en"))
            }
            // getBaseContext is null until super.attachBaseContext has run. So this attaches the
            // plain context for every matched system language and is skipped after the English
            // fallback has already attached one.
            if (baseContext == null) super.attachBaseContext(newBase)
        }
    }

    protected abstract fun initData()
    protected abstract fun initView()

    protected fun onLongClick(v: View): Boolean {
        return false
    }

    fun requestPermission() {
        return
    }

    protected fun onClick2(v: View) {}


    override fun onDestroy() {
        // Logs whether the activity is still reported alive before the framework tears it down.
        try {
            Log.i(
                "baseActivity",
                "onDestroy: $context===是否存在===" + ActivityUtils.isActivityAlive(context)
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /*
    * 重写这个方法，清理 savedInstanceState数据
    * */
    override fun onSaveInstanceState(outState: Bundle) {
        // The framework writes its state into a throwaway Bundle, so outState stays as given and
        // nothing saved by super is restored after recreation.
        super.onSaveInstanceState(Bundle())
    }

    override fun createConfigurationContext(overrideConfiguration: Configuration): Context {
        return super.createConfigurationContext(overrideConfiguration)
    }

    fun <D : Any> LiveData<D>.observe(action: (D) -> Unit) {
        // Uses this activity as the LifecycleOwner, so the action runs only while the activity is
        // at least started, and the observer is dropped when it is destroyed.
        observe(this@BaseActivity) { action(it) }
    }

    /**
     * Both this and activityViewModel use a provider over this activity, so for the same class
     * they return the same instance, kept across configuration changes.
     */
    inline fun <reified D : AppViewModel> viewModel(): D =
        ViewModelProvider(this).get(D::class.java)

    inline fun <reified D : AppViewModel> activityViewModel(): D =
        ViewModelProvider(this).get(D::class.java)
}
