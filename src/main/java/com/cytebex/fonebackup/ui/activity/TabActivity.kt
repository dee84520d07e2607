/*
 * Hosts a three-tab pager with a bottom navigation bar, records a device name at start-up, and
 * serves a desktop client over ZeroMQ sockets. zeroMqServer is the request loop on port 56823: it
 * matches the request text by substring and answers with JSON for device and app information,
 * album metrics and lists, music, video, contact and SMS manifests, file pulls, backups and
 * restore acknowledgements. Bulk data goes over separate sockets: a JPEG thumbnail is pushed on
 * 56820, file chunks with metadata frames on 56821, and getPCFile pulls incoming chunks on 56822.
 * The albums field is shared state: the AssetMetrics branch fills it and the Album branch reads
 * it. Tab selection and start-up also prompt for location and Wi-Fi through dialogs.
 */
package com.cytebex.fonebackup.ui.activity

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.ContentUris
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.location.LocationManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.base.BaseActivity
import com.cytebex.fonebackup.common.GlobalConstant
import com.cytebex.fonebackup.model.AMCommandType
import com.cytebex.fonebackup.model.pcbean.AlbumEntity
import com.cytebex.fonebackup.model.pcbean.AlbumInfo
import com.cytebex.fonebackup.model.pcbean.ApiResponse
import com.cytebex.fonebackup.model.pcbean.ApiResponseApp
import com.cytebex.fonebackup.model.pcbean.ApiResponseAssetMetrics
import com.cytebex.fonebackup.model.pcbean.AppInformation
import com.cytebex.fonebackup.model.pcbean.AssetManifestMusicResponse
import com.cytebex.fonebackup.model.pcbean.AssetManifestResponse
import com.cytebex.fonebackup.model.pcbean.AssetMetrics
import com.cytebex.fonebackup.model.pcbean.AuthorizationStatus
import com.cytebex.fonebackup.model.pcbean.DeviceInformation
import com.cytebex.fonebackup.model.pcbean.DiskSpace
import com.cytebex.fonebackup.model.pcbean.GetValueRequest
import com.cytebex.fonebackup.p2p.P2PManager
import com.cytebex.fonebackup.repository.pc.PcStorageDataSource
import com.cytebex.fonebackup.service.IOSFileService
import com.cytebex.fonebackup.service.IOSMessageService
import com.cytebex.fonebackup.ui.fragment.ConnectFragment
import com.cytebex.fonebackup.ui.fragment.MyDeviceFragment
import com.cytebex.fonebackup.ui.fragment.TransferFragment
import com.cytebex.fonebackup.utils.LogUtil
import com.cytebex.fonebackup.utils.PhotoUtil
import com.cytebex.fonebackup.view.OpenWifiDialog
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.google.gson.Gson
import com.next.easynavigation.adapter.ViewPagerAdapter
import com.next.easynavigation.view.EasyNavigationBar
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.StandardCharsets
import kotlinx.android.synthetic.main.activity_tab.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import me.zhanghai.android.files.util.activity
import org.json.JSONException
import org.json.JSONObject
import org.zeromq.SocketType
import org.zeromq.ZMQ
import org.zeromq.ZMsg

open class TabActivity : BaseActivity() {

    var navigationBar: EasyNavigationBar? = null

    /**
     * Taken from connectFragment in initData rather than created here.
     */
    var mIOSMessageService: IOSMessageService? = null
    var mIOSFileService: IOSFileService? = null

    var connectFragment: ConnectFragment? = null
    var transferFragment: TransferFragment? = null
    var sock: ZMQ.Socket? = null
    /**
     * A message is sent on this when the connect tab is selected, and onDestroy closes it together
     * with pushContext.
     */
    var pushSock: ZMQ.Socket? = null
    var pushContext: ZMQ.Context? = null


    //未选中icon
    private val normalIcon = intArrayOf(R.mipmap.icon_transfer_default, R.mipmap.icon_connected_default, R.mipmap.icon_my_device_default)

    //选中时icon
    private val selectIcon = intArrayOf(R.mipmap.icon_transfer_selected, R.mipmap.icon_connected_selected, R.mipmap.icon_my_device_selected)

    //fragment
    private val fragments = ArrayList<Fragment>()

    /**
     * Port text placed in the PullAssetFile and backup replies; it equals the port
     * zeroMqThumbnailPusher binds, so a client that connects to it after a PullAssetFile reply
     * reaches the thumbnail stream.
     */
    var actualPort = "56820"

    /**
     * Album snapshot shared between requests: the AssetMetrics branch refreshes it from PhotoUtil
     * and the Album branch only reads it, so an Album request that arrives before any AssetMetrics
     * request gets an empty manifest.
     */
    private var albums: List<AlbumEntity> = ArrayList()

    override fun initLayout(): Int {

        // Any P2P connection is stopped before this screen's layout is set up.
        P2PManager.stopConnect()
        val res: Resources = activity!!.resources
        // Titles come from string resources in the order transfer, connect, me, which matches the
        // fragment and icon order used in initData.
        tabText = arrayOf(
            res.getString(R.string.TabTransfer),
            res.getString(R.string.TabConnect),
            res.getString(R.string.TabMe)
        )
        return R.layout.activity_tab
    }

    /**
     * Default titles, used unless initLayout has replaced them with the resource strings.
     */
    private var tabText = arrayOf("文件快传", "连接设备", "我")


    override fun initData() {
        navigationBar = findViewById<EasyNavigationBar>(R.id.ly_nav)


        // The order of adds fixes each tab's index: 0 transfer, 1 connect, 2 device. The casts
        // below, the position check in the tab listener, and the icon and title arrays all depend
        // on this order.
        fragments.add(TransferFragment())
        fragments.add(ConnectFragment())
        fragments.add(MyDeviceFragment())
        // A limit of 3 keeps all three pages alive when the user switches tabs.
        vp_home.offscreenPageLimit = 3
        vp_home.adapter =
            ViewPagerAdapter(supportFragmentManager, fragments)

        navigationBar!!.setupWithViewPager(vp_home)
        val permission = android.Manifest.permission.BLUETOOTH_CONNECT


        // From Android 12 the adapter name needs BLUETOOTH_CONNECT at runtime; without that
        // permission, or when there is no adapter, the device model is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // Android 12
            if (ContextCompat.checkSelfPermission(
                    this,
                    permission
                )
                == PackageManager.PERMISSION_GRANTED
            ) {
                val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                GlobalConstant.deviceName = bluetoothAdapter?.name ?: DeviceUtils.getModel()
            } else {
                GlobalConstant.deviceName = DeviceUtils.getModel()
            }
        } else {
            // Before Android 12 the name is read from the secure setting, which returns null when
            // the setting is absent.
            GlobalConstant.deviceName =
                Settings.Secure.getString(this.contentResolver, "bluetooth_name");
        }
        // Fragments are taken by index, so these casts rely on the add order above.
        transferFragment = fragments[0] as TransferFragment?
        connectFragment = fragments[1] as ConnectFragment?
        mIOSMessageService = connectFragment?.mIOSMessageService
        mIOSFileService = connectFragment?.mIOSFileService
        LogUtil.i("AMCommandLocalSync" + AMCommandType.AMCommandSendTaskList.value)
        // Both socket setups run in separate coroutines on IO threads, so neither runs on the main
        // thread and they may finish in either order.
        GlobalScope.async {
            withContext(Dispatchers.IO) {
                initSock()
            }
        }
        GlobalScope.async {
            withContext(Dispatchers.IO) {
                initPushSock()
            }
        }

        navigationBar!!.titleItems(tabText)
            .normalIconItems(normalIcon)
            .iconSize(25f)
            .selectIconItems(selectIcon)
            .navigationHeight(50)
            .tabTextSize(11)
            .scaleType(ImageView.ScaleType.FIT_XY)
            .normalTextColor(ContextCompat.getColor(context!!, R.color.nav_normal))
            .selectTextColor(ContextCompat.getColor(context!!, R.color.nav_selected))
            .build()

        navigationBar!!.setOnTabClickListener(object : EasyNavigationBar.OnTabClickListener {
            override fun onTabSelectEvent(view: View, position: Int): Boolean {
                // Selecting the connect tab (index 1) sends a message on pushSock if it exists and
                // then checks location. A missing permission shows the app-settings dialog; a
                // granted permission with location services off shows the location-settings
                // dialog.
                if (position == 1) {
                    // 发送消息
                    pushSock?.send("roater 发送了一条消息")
                    val locationPermission = ContextCompat.checkSelfPermission(
                        this@TabActivity,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    );
                    if (locationPermission == PackageManager.PERMISSION_GRANTED) {
                        val isLocationEnabled: Boolean = isLocationEnabled();
                        if (!isLocationEnabled) {
                            showLocationEnableDialog();
                        }
                    } else {
                        showLocationPermissionEnableDialog();
                    }
                }

                return false
            }

            override fun onTabReSelectEvent(view: View, position: Int): Boolean {
                return false
            }
        })
        // wifiManager is lateinit and must be assigned here before isWifiEnabled reads it on the
        // next line.
        wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        if (!isWifiEnabled) {
            showWifiEnableDialog();

        }

    }

    // 创建一个ZeroMQ Pusher套接字
    fun zeroMqThumbnailPusher(fileId: Long) {
        // Each call creates its own context and binds port 56820 again; the finally block closes
        // both, which frees the port for the next call.
        val context = ZMQ.context(1) // 创建ZeroMQ上下文
        val pusher = context.socket(SocketType.PUSH) // 创建Push套接字
        // If getImgThnm returns null, the !! throws and the catch logs it, so nothing is sent. A
        // PUSH send can wait until a peer connects, so the caller stays here until the desktop
        // pulls the image.
        try {
            LogUtil.e("bind  pusher start")
            pusher.bind("tcp://*:56820");
            LogUtil.e("bind  pusher end")
            // 获取图片的Bitmap格式
            val imageData = convertBitmapToByteArray(getImgThnm(fileId)!!)
            // 发送图片数据到PULL套接字
            pusher.send(imageData, 0)
            LogUtil.e("发送imageData");
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        } finally {
            // 关闭套接字和上下文
            pusher.close()
            context.close()
        }

    }

    /**
     * Test reply server on port 56823, the same port zeroMqServer binds, so only one of the two
     * can hold it at a time. For each non-empty request it waits one second and then answers with
     * one five-part reply.
     */
    @Throws(InterruptedException::class)
    fun zeroMqServerTest() {
        val context = ZMQ.context(1)
        val responder = context.socket(SocketType.REP)
        Log.e("======", "启动服务端:ZeroMQServer ")

        responder.bind("tcp://*:56823")
        while (!Thread.currentThread().isInterrupted) {
            val request = responder.recv(0)
            if (request.size != 0) {
                Thread.sleep(1000)
                for (i in 0 until 5) {
                    val message = "Message $i from REP 服务端"
                    responder.send(message.toByteArray(), if (i < 4) ZMQ.SNDMORE else 0) // one reply of five frames
                }
            }
            // 将字节数组转换为字符串
            val stringValue = String(request)

            Log.e("======", "run:ZeroMQServer ${stringValue}")
        }
        responder.close()
        context.close()
        Log.e("======", "关闭:ZeroMQServer ")
    }

    /**
     * Main request loop: it blocks on the reply socket, picks a branch by substring match on the
     * request text, and each branch sends one reply, as REP requires. Branches are tested from top
     * to bottom and the first match wins, so reordering them changes which branch handles text
     * that holds several keys. The socket it returns has already been closed.
     */
    suspend fun zeroMqServer(): ZMQ.Socket {
        val context = ZMQ.context(1)
        val responder = context.socket(SocketType.REP)
        Log.e("======", "启动服务端:ZeroMQServer ")


        responder.bind("tcp://*:56823")
        responder.receiveTimeOut = 500 // wakes the loop so it ends (and frees the port) once this activity is destroyed
        while (!Thread.currentThread().isInterrupted && !isDestroyed) {
            val request = responder.recv(0) ?: continue
            val stringValue = String(request, StandardCharsets.UTF_8)
            LogUtil.e("=====S=", "run:ZeroMQServer ${stringValue}")
            when {
                stringValue.contains("DeviceInformation") -> {
                    // 要检查的最大长度
                    val maxLength = 20
                    // 要处理的原始字符串
                    val originalString = GlobalConstant.deviceName
                    // Names over 20 characters keep their first 16 and last 4 characters around
                    // "...". For example, a 25-character name becomes 16 + 3 + 4 = 23 characters.
                    // Names of 20 or fewer characters pass unchanged.
                    val ellipsizedString: String = if (originalString.length > maxLength) {
                        // 获取字符串的前16个字符和最后4个字符
                        val startString = originalString.substring(0, 16)
                        val endString = originalString.substring(originalString.length - 4)
                        // 组合字符串，中间用省略号连接
                        "$startString...$endString"
                    } else {
                        // 如果没有超过最大长度，直接使用原字符串
                        originalString
                    }


                    // Sizes come from the shared storage volume as block count times block size.
                    // For example, 1,000,000 blocks of 4096 bytes gives 4,096,000,000 bytes in
                    // total; used space is total minus available.
                    val stat: StatFs = StatFs(Environment.getExternalStorageDirectory().path);
                    var blockSize: Long;
                    var totalBlocks: Long;
                    var availableBlocks: Long;

                    // The Long getters exist from API 18; older releases use the Int versions,
                    // which are widened before multiplying.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        blockSize = stat.getBlockSizeLong();
                        totalBlocks = stat.getBlockCountLong();
                        availableBlocks = stat.getAvailableBlocksLong();
                    } else {
                        blockSize = stat.getBlockSize().toLong();
                        totalBlocks = stat.getBlockCount().toLong();
                        availableBlocks = stat.getAvailableBlocks().toLong();
                    }
                    val totalSpace: Long = totalBlocks * blockSize; //总容量
                    val freeSpace: Long = availableBlocks * blockSize; //剩余容量
                    val usedSpace: Long = totalSpace - freeSpace; //已使用容量
                    var diskSpace = DiskSpace(totalSpace, usedSpace);
                    var deviceInfo = DeviceInformation(
                        DeviceUtils.getUniqueDeviceId(), ellipsizedString, DeviceUtils.getModel(),
                        DeviceUtils.getManufacturer(), DeviceUtils.getSDKVersionName(), DeviceUtils.getAndroidID(),
                        diskSpace
                    );

                    // 发送基本信息
                    var rep = ApiResponse("GetValue", "DeviceInformation", deviceInfo);
                    val gson = Gson();
                    val info = gson.toJson(rep);
                    responder.send(info.toByteArray())
                    LogUtil.e("发送了基本信息=====${info}")
                }

                stringValue.contains("AppInformation") -> {
                    // All five authorization flags are reported as true; they are fixed values,
                    // not permission checks.
                    var authorizationStatus = AuthorizationStatus(true, true, true, true, true);
                    val versionName =  AppUtils.getAppVersionName();
                    var appInfo = AppInformation(
                       versionName, authorizationStatus
                    );
                    //发送app基本信息
                    var rep = ApiResponseApp("GetValue", "AppInformation", appInfo);
                    val gson = Gson();
                    val appinfo = gson.toJson(rep);

                    responder.send(appinfo.toByteArray())
                    LogUtil.e("发送了app信息=====${appinfo}")
                }

                stringValue.contains("AssetMetrics") -> {
                    // Refreshes the shared albums list, then sums size and photo count over every
                    // album; an empty list reports 0 and 0.
                    albums = PhotoUtil.getAllAlbums(this.application)
                    //发送相簿信息
                    var total = 0L;
                    var countNum = 0L;
                    for (i in albums.indices) {
                        total += albums[i].totalSize
                        countNum += albums[i].photoNum
                    }

                    val gson = Gson();

                    // 将json文件转成对象
                    val getValueReq: GetValueRequest = gson.fromJson(String(request), GetValueRequest::class.java);

                    // 构建发送数据对象
                    var assetMetrics = AssetMetrics(total, countNum);
                    var apiResponseAssetMetrics =
                        ApiResponseAssetMetrics("AssetMetrics", getValueReq.assetClass, assetMetrics)
                    val albumListInfo = gson.toJson(apiResponseAssetMetrics);

                    responder.send(albumListInfo.toByteArray())
                    LogUtil.e("发送了相簿信息=====${albumListInfo}")

                }

                stringValue.contains("Album") -> {
                    //发送相簿列表信息
                    val gson = Gson();
                    // Albums are keyed by id, so two entries with the same id leave only the later
                    // one. totalSize is narrowed to Int here, so values above Int.MAX_VALUE wrap.
                    val assets = mutableMapOf<String, AlbumInfo>()
                    if (albums.isNotEmpty()) {
                        for (i in albums.indices) {
                            val albumInfo = AlbumInfo(
                                albums[i].totalSize.toInt(), albums[i].name,
                                albums[i].coverImageId, albums[i].assetIds
                            )
                            assets[albums[i].id] = albumInfo
                        }
                    }

                    // The count and the map both come from the list last stored by the
                    // AssetMetrics branch.
                    var assetManifestResponse = AssetManifestResponse(
                        "AssetManifest", "Album", 0, albums.size, assets
                    );
                    val albumListInfo = gson.toJson(assetManifestResponse);
                    responder.send(albumListInfo.toByteArray())
                    LogUtil.e("发送了相簿列表信息=====")
                }

                stringValue.contains("Music") || stringValue.contains("Video") -> {
                    //发送音乐或视频文件信息
                    val gson = Gson()

                    // records is indexed by kind: 1 music, 2 video, 3 contacts, 4 SMS, as the
                    // branches below use it. A request naming both Music and Video fetches both
                    // but replies with video, because the second fetch replaces dataSource and
                    // sets pos to 2.
                    var dataSource = PcStorageDataSource()
                    var pos = 0

                    // 根据请求类型加载音乐或视频记录
                    runBlocking {
                        val requestString = String(request)
                        if (requestString.contains("Music")) {
                            dataSource = PcStorageDataSource()
                            dataSource.fetch(this@TabActivity, 1);
                            pos = 1;
                        }
                        if (requestString.contains("Video")) {
                            dataSource = PcStorageDataSource()
                            dataSource.fetch(this@TabActivity, 2);
                            pos = 2;
                        }
                    }
                    // runBlocking holds this thread while fetch is called, then a fixed 2-second
                    // delay passes before records are read. Whatever the list holds at that point
                    // is what gets sent.
                    delay(2000)

                    val records = dataSource.records[pos]

                    // 构建发送数据对象
                    val classString = if (pos == 1) "Music" else "Video"

                    // 发送
                    val songFileInfo = gson.toJson(
                        AssetManifestMusicResponse(
                            "AssetManifest",
                            classString,
                            0,
                            records.size,
                            records
                        )
                    )
                    responder.send(songFileInfo.toByteArray())
                }

                stringValue.contains("Contact") -> {
                    //发送联系人
                    val gson = Gson()
                    // Contacts wait a fixed 60 seconds after fetch before records are read, and
                    // during that time the loop answers no other request.
                    val pos = 3
                    val dataSource = PcStorageDataSource()
                    dataSource.fetch(this.application, 3);
                    LogUtil.e("获取通讯录")
                    delay(60000)

                    val records = dataSource.records[pos]
                    // 构建发送数据对象
                    // 发送
                    val contactFileInfo = gson.toJson(
                        AssetManifestMusicResponse(
                            "AssetManifest",
                            "Contact",
                            0,
                            records.size,
                            records
                        )
                    )

                    responder.send(contactFileInfo.toByteArray())
                    LogUtil.e("contactFileInfo.toString() ${contactFileInfo.length > 0}")


                }

                stringValue.contains("Sms") -> {
                    //发送短信
                    val gson = Gson()
                    // SMS uses index 4 and the same 2-second wait as music and video.
                    val pos = 4
                    LogUtil.e("获取短信")

                    val dataSource = PcStorageDataSource()
                    dataSource.fetch(this.application, 4);
                    delay(2000)

                    LogUtil.e("获取短信 dataSource.records[pos]${dataSource.records[pos].size}")
                    val records = dataSource.records[pos]
                    val smsFileInfo = gson.toJson(
                        AssetManifestMusicResponse(
                            "AssetManifest",
                            "Sms",
                            0,
                            records.size,
                            records
                        )
                    )

                    responder.send(smsFileInfo.toByteArray())
                    LogUtil.e("smsFileInfo.toString() ${smsFileInfo.length > 0}")


                }

                stringValue.contains("PullAssetFile") -> {
                    // Preview requests carry an AssetId that must parse as a Long MediaStore id,
                    // or toLong throws. The port reply goes out before the push, because the
                    // client learns the port from it and the push can wait until that client
                    // connects. A finished notice only gets the same port reply.
                    if(!stringValue.contains("PullAssetFileFinshed")){
                        // 预览的视频与照片触发
                        val jsonObject = JSONObject(stringValue);

                        val assetId:String = jsonObject.getString("AssetId");
                        val printString = "{  \"Respond\": \"PullAssetFile\",  \"Service\": {      \"Port\": " + "\"" + actualPort + "\"" + "  }}";
                        LogUtil.e("PullAssetFile=======start=====" + this@TabActivity.actualPort)
                        responder.send(printString.toByteArray());
                        LogUtil.e("PullAssetFile=====end=======" + this@TabActivity.actualPort)
                        val assetIdLong = assetId.toLong()
                        this@TabActivity.zeroMqThumbnailPusher(assetIdLong)
                    }else{
                        val printString = "{  \"Respond\": \"PullAssetFile\",  \"Service\": {      \"Port\": " + "\"" + actualPort + "\"" + "  }}";
                        responder.send(printString.toByteArray());
                    }

                }

                stringValue.contains("backup") -> {
                    LogUtil.e("进入了备份数据");
                    val jsonObject = JSONObject(stringValue);

                    val assetId:String = jsonObject.getString("Path");
                    LogUtil.e("进入了备份数据 Path $assetId");
                    val printString = "{  \"Respond\": \"PullAssetFile\",  \"Service\": {      \"Port\": " + "\"" + actualPort + "\"" + "  }}";
                    // The canonical path must lie below shared storage. The trailing separator
                    // stops a sibling such as "/storage/emulated/0x" from matching. If the root is
                    // "/storage/emulated/0", then "/storage/emulated/0/../../data/x" canonicalizes
                    // to "/storage/data/x" and is rejected. Rejected paths get an empty reply.
                    if (!File(assetId).canonicalPath.startsWith(Environment.getExternalStorageDirectory().canonicalPath + File.separator)) {
                        responder.send(ByteArray(0)) // only files of the shared storage are backed up
                    } else if (stringValue.contains("video")){
                        responder.send(printString)
                        withContext(Dispatchers.IO) {
                            zeroMqPusher(assetId)
                            LogUtil.e("备份视频文件，完成");
                        }
                    }else{
                        // The whole file is read into memory, so the reply is as large as the
                        // file.
                        val photoByte = readFileToByteArray(assetId)
                        responder.send(photoByte)
                    }


                }

                stringValue.contains("RestoreSet") -> {
                    LogUtil.e("RestoreSet s");
                    val jsonObject = JSONObject(stringValue);
                    val service = jsonObject.getJSONObject("Service");
                    // Service.Port must be present; otherwise getJSONObject or getInt throws
                    // JSONException, and the exception leaves this loop.
                    val port = service.getInt("Port");
                    LogUtil.e("RestoreSet e");

                    val printStr =
                        "{        \"Respond\"  : \"RestoreSet\"             }";
                    responder.send(printStr.toByteArray(), 0)
                }

                else -> responder.send(ByteArray(0)) // a REP socket must answer before it can receive again
            }
            LogUtil.e("======", "run:ZeroMQServer ${String(request)}")
        }

        // Reached only after the activity is destroyed or the thread is interrupted; closing the
        // socket and then the context releases port 56823.
        responder.close()
        context.close()

        Log.e("======", "关闭:ZeroMQServer ")
        return responder
    }

    // 创建一个ZeroMQ Pusher套接字
    fun zeroMqPusher(filePath: String) {
        // Streams a file over a PUSH socket on port 56821 as two-part messages: a JSON metadata
        // frame, then up to 32 KB of data. For a 70,000-byte file the chunks are Index 0 Length
        // 32768, Index 32768 Length 32768, and Index 65536 Length 4464, each with TotalSize 70000.
        val context = ZMQ.context(1) // 创建ZeroMQ上下文
        val pusher = context.socket(SocketType.PUSH) // 创建Push套接字
        pusher.bind("tcp://*:56821");
        val bufferSize = 32768 // 设置缓冲区大小为 32KB
        val file = File(filePath)
        var fileInputStream: FileInputStream? = null
        try {
            // The existence check only prints; a missing file still reaches FileInputStream, which
            // throws FileNotFoundException into the catch below.
            if (file.exists()) {
                println("Path is valid.")
            } else {
                println("Path is not valid.")
            }
            // 创建一个输入流
            fileInputStream = FileInputStream(file)
            // 创建一个缓冲区
            val buffer = ByteArray(bufferSize)
            var bytesRead: Int
            var totalBytesRead = 0
            Log.e("===inputStream e====", "fileInputStream ")
            // read returns -1 at end of file, so the loop ends after the last chunk.
            while (fileInputStream.read(buffer).also { bytesRead = it } > 0) {
                LogUtil.e("开始", "fileInputStream ")


                // The file size is read again for every chunk, so a file that grows while
                // streaming reports its new size in later chunks.
                var fileSize = getFileSize(filePath);

                // 构建元信息
                var metaData =
                    "{ \"AssetId\": \"" + filePath + "\", \"Index\": " + totalBytesRead + ", \"Length\": " + bytesRead + ", \"TotalSize\":" + fileSize + " }";

                // 发送元信息
                LogUtil.e("开始", "发送元信息 ")

                pusher.sendMore(metaData.toByteArray());

                LogUtil.e("开始", "发送文件数据: ")
                // The copy trims the final chunk to bytesRead, so bytes left over from the
                // previous read are not sent.
                val  buffer =  buffer.copyOfRange(  0,bytesRead);
                // 发送文件数据
                pusher.send(buffer, 0);

                totalBytesRead += bytesRead;
                LogUtil.e("fileInputStream", "zeroMqPusher==== ${totalBytesRead}====TotalSize${getFileSize(filePath)}" );
            }

        } catch (e: FileNotFoundException) {
            // 处理异常
            println("File not found: ${e.message}")
        } catch (e: IOException) {
            // 处理异常
            println("IOException: ${e.message}")
        } finally {
            fileInputStream?.close()
        }

        // Closing the socket and context frees port 56821 for the next stream.
        pusher.close()
        context.close()
    }

    // 创建一个ZeroMQ Dealer套接字并循环接收消息
    fun  phoneRouterServer(port: String):ZMQ.Socket {
        // Binds a DEALER socket on localhost port 56855 and logs every incoming message until the
        // thread is interrupted; the socket is returned, still open, only after the loop ends.
        LogUtil.e("phoneClient}56855");

        val context = ZMQ.context(1) // 创建ZeroMQ上下文
        val socket = context.socket(SocketType.DEALER) // 创建Dealer套接字
        socket.bind("tcp://localhost:56855");
        while (!Thread.currentThread().isInterrupted) {
            val request = socket.recv(0)

            // 将字节数组转换为字符串
            val stringValue = String(request)
            Log.e("======", "run:ZeroMQServer ${stringValue}")
        }

        return socket;
    }

    /**
     * Receives a file pushed by the desktop on port 56822 and writes it to outputFile. Each
     * message carries the metadata JSON as its first frame and the data as its last. If one
     * message's data is shorter than Length, further messages are read and their last frames
     * written until Length bytes are in. The loop stops once the running total reaches TotalSize;
     * for example, chunks of 32768, 32768 and 4464 against a TotalSize of 70000 end after the
     * third.
     */
    @Throws(JSONException::class)
    fun getPCFile( filePath: String,outputFile: String) {

        var totalBytesRead = 0
        val context = ZMQ.context(1) // 创建ZeroMQ上下文
        val receiver =  context.socket(SocketType.PULL) // 创建Pull套接字
        receiver.bind("tcp://*:56822"); // the desktop connects and pushes, as on the other ports


        val file = File(outputFile);
        try {
            // 创建一个输出流
            val fos = FileOutputStream(file)
            while (!Thread.currentThread().isInterrupted) {

                // 接收多部分消息
                val metaMessage = ZMsg.recvMsg(receiver)
                val metaJson = metaMessage.first.data;
                var fileData: ByteArray = metaMessage.last.data;
                // 解析元信息
                val metaData =  String(metaJson);
                val metaObject = JSONObject(metaData)
                val length = metaObject.getInt("Length")
                var bytesRead = 0;
                   while (bytesRead<length) {
                       if (bytesRead>0){
                           val receivedMetaMessage = ZMsg.recvMsg(receiver)
                           fileData = receivedMetaMessage.last.data;
                       }
                       fos.write(fileData, 0, fileData.size)
                       bytesRead +=fileData.size
                   }
                totalBytesRead += length;
                if (totalBytesRead >= metaObject.getLong("TotalSize")) break // the whole file is here
            }
            fos.close()

        } catch (e: FileNotFoundException) {
            // 处理异常
            println("File not found: ${e.message}")
        } catch (e: IOException) {
            // 处理异常
            println("IOException: ${e.message}")
        }
        receiver.close()
        context.close()
    }

    /**
     * Returns 0 for a missing path, as File.length does.
     */
    fun getFileSize(filePath: String): Long {
        val file = File(filePath)
        return file.length()
    }


    /**
     * 获取缩略图
     */
    @Throws(IOException::class)
    private fun getImgThnm(fileId: Long): Bitmap? {
        // From Android 10 the thumbnail is loaded at up to 400 by 400; earlier releases use the
        // MINI_KIND thumbnail, which can be null.
        val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileId)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) applicationContext.contentResolver.loadThumbnail(uri, Size(400, 400), null)
            else MediaStore.Images.Thumbnails.getThumbnail(applicationContext.contentResolver, fileId, MediaStore.Images.Thumbnails.MINI_KIND, null)
    }


    /**
     * Reads the contents of a file into a byte array.
     *
     * @param filePath The path of the file to read.
     * @return A byte array containing the contents of the file, or null if an error occurred.
     */
    private fun readFileToByteArray(filePath: String): ByteArray? {

        val file = File(filePath)
        return try {
            // Any IOException is printed and turned into a null result.
            file.readBytes()
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 把图片转成数组。
     */
    private fun convertBitmapToByteArray(bitmap: Bitmap): ByteArray {
        // The result is the full JPEG-encoded image, which zeroMqThumbnailPusher sends as one
        // frame.
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream) // 100 是压缩质量，你可以根据你的需要调整
        return stream.toByteArray()
    }

    /**
     * Looks up a manifest meta-data value for this package. A missing metaData bundle makes the
     * assignment throw, and the catch turns that into null. A missing key yields the text "null",
     * because toString on a null value returns that string.
     */
    open fun getApplicationMetadata(context: Context,metaDataKey: String?): String? {
        try {
            val packageManager = context.packageManager
            val applicationInfo = packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            val bundle: Bundle = applicationInfo.metaData



            return bundle.get(metaDataKey).toString()

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
    private lateinit var wifiManager: WifiManager

    /**
     * 检查WiFi是否开启。
     */
    private val isWifiEnabled: Boolean
        get() = wifiManager.isWifiEnabled

    /**
     * Opens this app's details page in system settings, where the user can grant the location
     * permission; the permission dialog calls it.
     */
    fun openSetting() {
        val aimIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", context?.packageName, null)
        aimIntent.setData(uri)
        startActivityForResult(aimIntent, 200)
    }

    /**
     * 弹出打开WiFi弹窗。
     */
    private fun showWifiEnableDialog() {
        // Only a true result from the dialog opens Wi-Fi settings; taps outside the dialog don't
        // dismiss it.
        OpenWifiDialog(this) { if (it) openWifiSettings() }
            .setOutSideDismiss(false)
            .showPopupWindow()
    }

    /**
     * Non-cancelable dialog: confirm opens the app settings, and cancel just closes it.
     */
    private fun showLocationPermissionEnableDialog() {
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this)
        alertDialog.setTitle(getString(R.string.Dialog_Local_Title))
        alertDialog.setMessage(getString(R.string.Dialog_Local_Pre_Tip))
        alertDialog.setPositiveButton(
            getString(R.string.DialogConfirm),
            DialogInterface.OnClickListener() { _, _ ->
                openSetting()
            })
        alertDialog.setNegativeButton(
            getString(R.string.DialogCancel),
            DialogInterface.OnClickListener() { _, _ ->
            })
        alertDialog.setCancelable(false)
        alertDialog.show()
    }
    /**
     * Same layout as the permission dialog, but confirm opens the location source settings.
     */
    private fun showLocationEnableDialog() {
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this)
        alertDialog.setTitle(getString(R.string.Dialog_Local_Title))
        alertDialog.setMessage(getString(R.string.Dialog_Local_Service_Tip))
        alertDialog.setPositiveButton(
            getString(R.string.DialogConfirm),
            DialogInterface.OnClickListener() { _, _ ->
                openLocationSettings()
            })
        alertDialog.setNegativeButton(
            getString(R.string.DialogCancel),
            DialogInterface.OnClickListener() { _, _ ->
            })
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    fun openWifiSettings() {
        startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
    }

    /**
     * True when either the GPS provider or the network provider is enabled.
     */
    fun isLocationEnabled(): Boolean {
        val locationManager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    fun openLocationSettings() {
         val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
         context?.startActivity(intent)
    }

    override fun initView() {
    }

    override fun onClick(v: View?) {
    }

    /**
     * Only the push socket and its context are closed here. The socket is closed first because
     * terminating a ZeroMQ context waits for its sockets. The request loop ends by itself once
     * isDestroyed becomes true.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.i("tabactivity", "onDestroy: ")
        pushSock?.close()
        pushContext?.close()
    }
}
