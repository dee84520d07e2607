/*
 * Shows a PDF document chosen by an integer flag and a saved language index, with a matching title
 * taken from string resources. initData decides the asset name, which is kept in the pdfName
 * field, and loads it into the PDFView from the app's assets. A non-empty pdfUrl extra replaces
 * that choice with a bundled subscription PDF. A second path, downloadAndDisplayPDF, looks in the
 * public Downloads folder for a file named after the URL's last path segment. If that file is
 * missing, FileDownloader fetches it with OkHttp, then the PDF is loaded from disk on the UI
 * thread while the progress bar and PDF view swap visibility.
 */
package com.cytebex.fonebackup.ui.activity

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.base.BaseActivity
import com.cytebex.fonebackup.utils.LogUtil
import com.cytebex.fonebackup.utils.SpUtil
import com.blankj.utilcode.util.LanguageUtils
import com.github.barteksc.pdfviewer.PDFView
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import me.zhanghai.android.files.util.getActivity
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class PDFActivity : BaseActivity() {
    @SuppressLint("UseRequireInsteadOfGet")
    override fun initLayout(): Int {
        return R.layout.activity_pdf
    }

    override fun initData() {
        /**从eula-en换成eula-zh*/
        LogUtil.e("获取到当前的系统语言"+ LanguageUtils.getSystemLanguage())
        val res = getActivity(this)!!.resources
        // Only index 0 selects the zh-Hans file names; every other stored value picks the English
        // ones.
        var languageIndex = SpUtil.getInt("languageIndex")
        val flag = intent.getIntExtra("flag", 0)
        val pdfUrl = intent.getStringExtra("pdfUrl")
        val isZh= if(languageIndex == 0){
            //中文
            true
        }else{
            false
        }
        // For example, flag 2 with languageIndex 0 gives "tutorial-zh-Hans.pdf" and the help
        // tutorials title. A flag outside 0 to 3 keeps pdfName at its initial value and leaves the
        // title as it is in the layout.
        when (flag) {
            0 ->{
                //用户协议
                pdfName = if(isZh){
                    "eula-zh-Hans.pdf"
                }else{
                    "eula-en.pdf"
                }
                findViewById<TextView>(R.id.tv_pdf_title).text= res.getString(R.string.MyDeviceUserAgreement)
            }
            1 ->{
                //隐私政策
                pdfName = if(isZh){
                    "privacy-zh-Hans.pdf"
                }else{
                    "privacy-en.pdf"
                }
                findViewById<TextView>(R.id.tv_pdf_title).text= res.getString(R.string.MyDevicePrivacyPolicy)
            }
            2 ->{
                //帮助教程
                pdfName = if(isZh){
                    "tutorial-zh-Hans.pdf"
                }else{
                        "tutorial-en.pdf"
                }
                findViewById<TextView>(R.id.tv_pdf_title).text= res.getString(R.string.MyDeviceHelpTutorials)
            }
            3 -> {
                //帮助问题
                pdfName = if(isZh){
                    "faq-zh-Hans.pdf"
                }else{
                    "faq-en.pdf"
                }
                findViewById<TextView>(R.id.tv_pdf_title).text= res.getString(R.string.MyDeviceHelpQuestion)
            }
        }
        // The URL is not downloaded on this path. Its presence only switches to the bundled
        // subscription PDF and clears the title, overriding whatever the flag chose.
        if (pdfUrl.isNullOrEmpty()){

        }else{
            pdfName = if(isZh){
                "subscription-zh-Hans.pdf"
            }else{
                "subscription-en.pdf"
            }
            findViewById<TextView>(R.id.tv_pdf_title).text= ""
        }
        LogUtil.e("获取到pdf 的名称"+pdfName)

        findViewById<PDFView>(R.id.activity_main_pdf_view).visibility = View.VISIBLE
        findViewById<PDFView>(R.id.activity_main_pdf_view)
            .fromAsset(pdfName)
            .defaultPage(0)
            .enableSwipe(true)
            .spacing(15)
            .load()

    }
    /**
     * Fallback asset name, used when no flag branch matches. initData assigns it before the PDF is
     * loaded.
     */
    var pdfName = "eula-en.pdf" // assets中的PDF文件名

    override fun initView() {
        findViewById<RelativeLayout>(R.id.rl_back).setOnClickListener {
            finish()
        }
    }
    override fun onClick(v: View?) {

    }

    /**
     * If a file with the same name already exists in Downloads, it is shown without any network
     * call. Two URLs ending in the same segment therefore map to one file.
     */
    private fun downloadAndDisplayPDF(pdfUrl: String) {
        val fileName = getFileNameFromURL(pdfUrl)
        val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val pdfFile = File(downloadsDir.absolutePath, fileName)
        if (pdfFile.exists()) {
            val absolutePath = pdfFile.path
            if(absolutePath.isNotEmpty()){
                findViewById<PDFView>(R.id.activity_main_pdf_view)
                    .fromFile(pdfFile)
                    .defaultPage(0)
                    .enableSwipe(true)
                    .spacing(15)
                    .load()
            }
        } else {
            showPDF(pdfUrl, pdfFile)
        }
    }

    /**
     * The PDF view stays hidden and the progress bar shows until the download callback runs.
     */
    private fun showPDF(pdfUrl : String, downloadFile: File) {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<PDFView>(R.id.activity_main_pdf_view).visibility = View.GONE

        FileDownloader.downloadFile(pdfUrl, downloadFile) { filePath ->
            // 文件下载完成后显示PDF
            LogUtil.e("pdf下载完成")
            // The listener is called on OkHttp's worker thread, so view changes are posted to the
            // UI thread.
            runOnUiThread {
                if(filePath.isNotEmpty()){
                    findViewById<PDFView>(R.id.activity_main_pdf_view)
                        .fromFile(downloadFile)
                        .defaultPage(0)
                        .enableSwipe(true)
                        .spacing(15)
                        .load()
                }
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                findViewById<PDFView>(R.id.activity_main_pdf_view).visibility = View.VISIBLE
            }

        }
    }


    /**
     * A URL whose path is "/docs/a.pdf" splits into "", "docs" and "a.pdf", giving "a.pdf".
     * "downloaded.pdf" is returned only when the path is null; a path ending in "/" gives an empty
     * string.
     */
    fun getFileNameFromURL(url: String): String {
        val uri = Uri.parse(url)
        val path = uri.path // 获取 URL 的路径部分
        val segments = path?.split("/") // 按照斜杠分割路径

        // 取最后一个部分，表示文件名
        return segments?.lastOrNull() ?: "downloaded.pdf"
    }

    /**
     * Each call builds a new OkHttpClient and runs the request asynchronously.
     */
    object FileDownloader {
        fun downloadFile(url: String, downloadFile: File, listener: (String) -> Unit) {
            val client = OkHttpClient()
            val request = Request.Builder()
                .url(url)
                .build()

            client.newCall(request).enqueue(object : Callback {
                // Network failures end here, so the listener is never invoked.
                override fun onFailure(call: Call, e: IOException) {
                    // 下载失败时不做处理
                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful) {
                        var input: InputStream? = null
                        var output: FileOutputStream? = null
                        try {
                            input = response.body()?.byteStream()
                            output = FileOutputStream(downloadFile)

                            // The body is copied in 4 KiB chunks until read returns -1.
                            val buffer = ByteArray(4 * 1024)
                            var total = 0
                            var count: Int
                            while (input!!.read(buffer).also { count = it } != -1) {
                                total += count
                                output.write(buffer, 0, count)
                            }
                            // The listener gets the absolute path only after every byte has been
                            // written and flushed. Unsuccessful responses and IOExceptions never
                            // reach it.
                            output.flush()
                            // 下载完成后回调文件路径
                            listener.invoke(downloadFile.absolutePath)
                        } catch (e: IOException) {
                            // 忽略下载过程中的异常
                        } finally {
                            // 关闭流
                            input?.close()
                            // The finally block closes both streams whether the copy finishes or
                            // throws.
                            output?.close()
                        }
                    }
                }
            })
        }
    }
}
