/*
 * A test screen for picking one image from the gallery. initData makes the system bars white and
 * makes the bt_dialog button open a Matisse image picker with request code 200. When the picker
 * returns successfully, onActivityResult wraps the result in a SelectorResult and passes it to
 * onSelectFinish. onSelectFinish logs the result and makes the status bar translucent.
 */
package com.cytebex.fonebackup.ui.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.base.BaseActivity
import com.cytebex.fonebackup.repository.DataBaseDataSource
import com.cytebex.fonebackup.utils.LogUtil
import com.luck.picture.lib.basic.IBridgePictureBehavior
import com.luck.picture.lib.basic.PictureCommonFragment
import com.luck.picture.lib.immersive.ImmersiveManager
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionHelper
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine

/**
 * Implements IBridgePictureBehavior so that picker results reach the screen through
 * onSelectFinish.
 */
class TestActivity : BaseActivity(), IBridgePictureBehavior {
    private var rfaButton: RapidFloatingActionButton? = null
    private var rfaLayout: RapidFloatingActionLayout? = null
    private var rfabHelper: RapidFloatingActionHelper? = null
    override fun initLayout(): Int {
        return R.layout.activity_test
    }

    private var mNormalPopup: QMUIPopup? = null

    override fun initData() {
        val color = ContextCompat.getColor(this, R.color.app_color_white)
        // The same white colour is used for both bar colour arguments, so the bars match the white
        // screen.
        ImmersiveManager.immersiveAboveAPI23(this, color, color, true)
        findViewById<Button>(R.id.bt_dialog).setOnClickListener {
            // The picker shows images only, allows one selection, and shows no preview. Its answer
            // comes back through onActivityResult, which accepts only request code 200, so the two
            // numbers must stay equal.
            Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(false)
                .maxSelectable(1)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(GlideEngine())
                .showPreview(false)
                .forResult(200)

        }
    }

    /**
     * iconType goes straight to setIconType, so it must be one of the tip dialog's icon-type
     * constants.
     */
    private fun txTipDialog(msg: String, iconType: Int) {
        LogUtil.i("点击到了 弹出弹窗")
        // A new dialog is built and shown on every call, and no reference to it is kept.
        val tipDialog: QMUITipDialog = QMUITipDialog.Builder(context)
            .setIconType(iconType)
            .setTipWord(msg)
            .create()
        tipDialog.show()
    }

    override fun initView() {

    }

    var runnable: Runnable? = null
    var list = arrayListOf<String>()


    override fun onClick(v: View) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker's answer to the dialog button (request code 200) goes to onSelectFinish.
        if (requestCode == 200 && resultCode == RESULT_OK) onSelectFinish(PictureCommonFragment.SelectorResult(resultCode, data))
    }

    override fun onSelectFinish(result: PictureCommonFragment.SelectorResult) {
        // Logs the result's string form, which is built from the result code and the returned
        // Intent.
        LogUtil.e("获取到了选择结果${result
        }")
        // Runs only after a successful pick and changes the white status bar from initData to
        // translucent.
        setTranslucentStatusBar();
    }

    private fun setTranslucentStatusBar() {
        ImmersiveManager.translucentStatusBar(this, true)
    }
    /**
     * Built on first access, so the screen creates no data source if this is never read.
     */
    val database: DataBaseDataSource by lazy { DataBaseDataSource() }

    /**
     * Anything posted to this handler runs on the main thread.
     */
    val handler = Handler(Looper.getMainLooper())

}
