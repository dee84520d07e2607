/*
 * Acts as the desktop client against the app's desktop link: each test starts TabActivity and
 * exchanges JSON requests with it over ZeroMQ on loopback. Phone data comes from one PhoneStore
 * whose in-memory SQLite database is registered under the media, contacts and SMS authorities, so
 * each test creates only the tables it reads. Files are written under a temporary folder set as
 * external storage. Replies are JSON, raw file bytes or an empty frame, and larger transfers use
 * further fixed ports (56820 to 56822) with PUSH and PULL sockets. Port 56823 is waited free
 * before and after every test, so one test's server does not collide with the next one's.
 */
package com.cytebex.fonebackup.desktop

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Build
import android.os.Environment
import com.blankj.utilcode.util.Utils
import com.cytebex.fonebackup.repository.pc.PcStorageDataSource
import com.cytebex.fonebackup.ui.activity.TabActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import org.zeromq.SocketType
import org.zeromq.ZMQ
import java.io.File
import java.net.ServerSocket

/** Stand-in for the phone's media, contacts and SMS providers: one in-memory SQLite table per kind of row. */
class PhoneStore : ContentProvider() {
    /**
     * SQLiteDatabase.create(null) opens an in-memory database that exists only as long as this
     * provider instance; tests add their tables with execSQL.
     */
    val db: SQLiteDatabase = SQLiteDatabase.create(null)
    override fun onCreate() = true
    /**
     * Chooses the table from the URI. With exactly three path segments it takes the middle one, so
     * external/images/media gives images. Otherwise it takes the last segment, so data/phones
     * gives the phones view, and with no path it takes the authority, so sms gives sms. Selection,
     * arguments and sort order go straight to SQLite, and grouping is not used.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        db.query(uri.pathSegments.let { if (it.size == 3) it[1] else it.lastOrNull() ?: uri.authority }, p, s, a, null, null, o)
    override fun getType(uri: Uri): String? = null
    /**
     * Writes are accepted and ignored, returning null or zero, so the app's calls cannot change
     * the tables.
     */
    override fun insert(uri: Uri, v: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

/** The desktop client's side of the link: a REQ socket on 127.0.0.1:56823 talking to a started TabActivity. */
@RunWith(RobolectricTestRunner::class)
class DesktopLinkTest {
    @get:Rule val tmp = TemporaryFolder()
    /**
     * A single provider instance serves all three authorities, so every query lands in the same
     * database whatever its authority.
     */
    private val db = PhoneStore().also { p -> listOf("media", "com.android.contacts", "sms").forEach { ShadowContentResolver.registerProviderInternal(it, p) } }.db
    private val zmq = ZMQ.context(1)
    /**
     * With linger 0, close() drops unsent messages at once. The 90 s receive timeout bounds how
     * long ask() waits: on timeout recv returns null and the !! fails the test.
     */
    private val req = zmq.socket(SocketType.REQ).apply { linger = 0; receiveTimeOut = 90_000 }
    private lateinit var controller: ActivityController<TabActivity>

    /**
     * Byte i of the file holds i truncated to a byte. Content therefore depends on position, and a
     * misplaced chunk changes the comparison.
     */
    private fun file(name: String, size: Int) = File(Environment.getExternalStorageDirectory(), name).apply { writeBytes(ByteArray(size) { it.toByte() }) }.path
    /**
     * A REQ socket must strictly alternate send and receive, so every request waits for its reply
     * before the next one is sent.
     */
    private fun ask(request: String): ByteArray = req.run { send(request); recv(0)!! }
    private fun json(request: String): JsonObject = JsonParser.parseString(String(ask(request))).asJsonObject
    /**
     * Tries to bind the port every 100 ms for up to 5 s. It returns silently either on success or
     * when the time runs out.
     */
    private fun waitPortFree(port: Int) {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) try { ServerSocket(port).close(); return } catch (e: Exception) { Thread.sleep(100) }
    }

    @Before
    fun start() {
        ShadowEnvironment.setExternalStorageDirectory(tmp.newFolder("storage").toPath()) // the phone's shared storage
        // BLUETOOTH_CONNECT is granted before the adapter's name is set and later read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        BluetoothAdapter.getDefaultAdapter().setName("Living room tablet of Ada")
        // Registers 100 total, 40 free and 30 available blocks for shared storage.
        // TotalDiskCapacity must then equal 100 times ShadowStatFs.BLOCK_SIZE.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 40, 30)
        Utils.init(RuntimeEnvironment.getApplication()) // what utilcodex's manifest provider does at start on a phone
        // Waits for the previous test's server to release the port before a new activity binds it.
        waitPortFree(56823)
        controller = Robolectric.buildActivity(TabActivity::class.java).setup()
        req.connect("tcp://127.0.0.1:56823")
    }

    @After
    fun stop() {
        // Sockets close before the context, because closing a ZeroMQ context waits for its open
        // sockets.
        req.close()
        zmq.close()
        controller.pause().stop().destroy()
        waitPortFree(56823)
    }

    @Test
    fun desktopClientReadsDeviceAlbumsMusicAndContacts() {
        db.execSQL("CREATE TABLE images (_id, bucket_id, bucket_display_name, _data, datetaken)")
        val (a, b, c) = listOf(file("a.jpg", 3), file("b.jpg", 5), file("c.jpg", 7))
        // Two photos fall in bucket b1 (3 and 5 bytes) and one in b2 (7 bytes). The paths are
        // bound as arguments.
        db.execSQL("INSERT INTO images VALUES (11,'b1','Camera',?,300), (12,'b1','Camera',?,200), (13,'b2','Shots',?,100)", arrayOf(a, b, c))
        db.execSQL("CREATE TABLE audio (_id, date_added, date_modified, _size, duration, _display_name, mime_type, _data, artist, composer, year, album)")
        db.execSQL("INSERT INTO audio VALUES (21, 1700000000, 1700000100, 4096, 180000, 'song.mp3', 'audio/mpeg', '/sdcard/Music/song.mp3', 'Ada', '', 2023, 'Engines')")
        db.execSQL("CREATE TABLE contacts (_id, display_name, photo_uri, contact_last_updated_timestamp)")
        db.execSQL("INSERT INTO contacts VALUES (1, 'Ada Lovelace', NULL, 1700000000000)")
        // data gets columns data1 to data15, and the phones and emails views filter it by mimetype
        // for the per-kind contact URIs.
        db.execSQL("CREATE TABLE data (contact_id INTEGER, mimetype, ${(1..15).joinToString { "data$it" }})")
        db.execSQL("INSERT INTO data (contact_id, mimetype, data1, data2, data3) VALUES (1, 'vnd.android.cursor.item/name', 'Ada Lovelace', 'Ada', 'Lovelace'), (1, 'vnd.android.cursor.item/note', 'Wrote the first program', NULL, NULL), " +
            "(1, 'vnd.android.cursor.item/phone_v2', '555-0100', '2', NULL), (1, 'vnd.android.cursor.item/contact_event', '1815-12-10', '3', NULL), (1, 'vnd.android.cursor.item/contact_event', '1835-07-08', '1', NULL)")
        db.execSQL("CREATE VIEW phones AS SELECT * FROM data WHERE mimetype = 'vnd.android.cursor.item/phone_v2'")
        db.execSQL("CREATE VIEW emails AS SELECT * FROM data WHERE mimetype = 'vnd.android.cursor.item/email_v2'")

        val dev = json("""{"Request":"GetValue","Key":"DeviceInformation"}""")["Value"].asJsonObject
        // A long name keeps its first 16 characters, three dots and its last 4 characters (here a
        // space plus three letters).
        assertEquals("Living room tabl... Ada", dev["DeviceName"].asString)
        assertEquals(listOf(Build.MODEL, Build.MANUFACTURER, Build.VERSION.RELEASE), listOf("ProductModel", "Manufacturer", "SystemVersion").map { dev[it].asString })
        assertEquals(100L * ShadowStatFs.BLOCK_SIZE, dev["DiskSpace"].asJsonObject["TotalDiskCapacity"].asLong)

        val metrics = json("""{"Request":"GetValue","Key":"AssetMetrics","AssetClass":"Photo","Index":0,"Length":0}""")
        assertEquals("Photo", metrics["AssetClass"].asString)
        // Size sums the three files, 3 + 5 + 7 = 15, and Count is 3.
        assertEquals("""{"Size":15,"Count":3}""", metrics["AssetMetrics"].toString())
        val albums = json("""{"Request":"GetValue","Key":"AssetManifest","AssetClass":"Album","Index":0,"Length":0}""")
        assertEquals(2, albums["Length"].asInt)
        // Two buckets give Length 2. KeyAssetId is a row id, while AssetIds lists the file paths a
        // and b.
        assertEquals("""{"Category":8,"Name":"Camera","KeyAssetId":"11","AssetIds":["$a","$b"]}""", albums["AssetManifest"].asJsonObject["b1"].toString())
        // A photo's place keeps its fraction of a degree.
        val place = MatrixCursor(PcStorageDataSource().columnsImages()).apply { addRow(arrayOf(11, 300, 300, 2.2945, 48.8584, 3, "a.jpg", "image/jpeg", a, null)); moveToFirst() }
        // The row follows the order of columnsImages(), in which the fourth and fifth values come
        // back as Longitude and Latitude.
        assertEquals(listOf(2.2945, 48.8584), PcStorageDataSource().readImages(place).run { listOf(Longitude, Latitude) })

        val music = json("""{"Request":"GetValue","Key":"AssetManifest","AssetClass":"Music","Index":0,"Length":0}""")
        assertEquals("Music", music["AssetClass"].asString)
        // single() fails unless exactly one song is listed.
        val song = music["AssetManifest"].asJsonArray.single().asJsonObject
        // Size and Duration come back as strings of the stored numbers.
        assertEquals(listOf("song.mp3", "/sdcard/Music/song.mp3", "Ada", "Engines", "4096", "180000"),
            listOf("Title", "FileName", "Artist", "Album", "Size", "Duration").map { song[it].asString })

        val contacts = json("""{"Request":"GetValue","Key":"AssetManifest","AssetClass":"Contact","Index":0,"Length":0}""")
        val ada = contacts["AssetManifest"].asJsonArray.single().asJsonObject
        assertEquals(listOf("Ada Lovelace", "Ada", "Lovelace"), listOf("DisplayName", "FirstName", "LastName").map { ada[it].asString })
        // Only the phone_v2 row becomes a number, and its Type is the stored data2 value kept as a
        // string.
        assertEquals("""[{"Type":"2","Value":"555-0100"}]""", ada["Numbers"].toString())
        // Each field comes from its own kind of row; one the contact lacks is empty, and event dates are midnight UTC in ms.
        assertEquals(listOf("", "", "", "Wrote the first program"), listOf("MiddleName", "NickName", "Company", "Notes").map { ada[it].asString })
        // Birthday comes from the event row of type 3, and Dates lists both event rows in row
        // order.
        assertEquals(-4861728000000, ada["Birthday"].asLong)
        assertEquals("""[{"Type":"3","Value":-4861728000000},{"Type":"1","Value":-4243968000000}]""", ada["Dates"].toString())
    }

    @Test
    fun untaggedVideoAndSongAreListedWithEmptyTagsAndServingGoesOn() {
        // Artist and album are NULL in both rows, so the test checks that they come out as empty
        // strings.
        db.execSQL("CREATE TABLE video (_id, date_added, date_modified, _size, duration, _display_name, mime_type, _data, artist, album)")
        db.execSQL("INSERT INTO video VALUES (31, 1700000000, 1700000100, 2048, 5000, 'clip.mp4', 'video/mp4', '/sdcard/Movies/clip.mp4', NULL, NULL)")
        db.execSQL("CREATE TABLE audio (_id, date_added, date_modified, _size, duration, _display_name, mime_type, _data, artist, composer, year, album)")
        db.execSQL("INSERT INTO audio VALUES (22, 1700000000, 1700000100, 4096, 180000, 'memo.mp3', 'audio/mpeg', '/sdcard/Music/memo.mp3', NULL, NULL, NULL, NULL)")
        for ((kind, name) in listOf("Video" to "clip.mp4", "Music" to "memo.mp3")) {
            // This form names AssetManifest directly in Request, with no GetValue or Key.
            val item = json("""{"Request":"AssetManifest","AssetClass":"$kind","Index":0,"Length":10}""")["AssetManifest"].asJsonArray.single().asJsonObject
            assertEquals(listOf(name, "", ""), listOf("Title", "Artist", "Album").map { item[it].asString })
        }
        // A later request that still gets an answer shows the server kept serving after the null
        // tags.
        assertTrue(json("""{"Request":"GetValue","Key":"AppInformation"}""").has("Value"))
    }

    @Test
    fun backupAnswersAFileWithItsBytesAndPushesAVideoInChunks() {
        val small = file("note.txt", 10)
        // A small file is answered with its raw bytes, not with JSON.
        assertArrayEquals(File(small).readBytes(), ask("""{"Request":"backup","Path":"$small"}"""))

        val clip = file("video.mp4", 40000)
        // A 40000-byte video instead gets a JSON reply that names port 56820, while its chunks
        // arrive on a PULL socket at port 56821.
        assertEquals("56820", json("""{"Request":"backup","Path":"$clip"}""")["Service"].asJsonObject["Port"].asString)
        val pull = zmq.socket(SocketType.PULL).apply { receiveTimeOut = 10_000; connect("tcp://127.0.0.1:56821") }
        // Each chunk is two frames, a JSON header and then the bytes, and two chunks are read.
        val parts = (0 until 2).map { JsonParser.parseString(String(pull.recv(0))).asJsonObject to pull.recv(0) }
        pull.close()
        // Chunks hold at most 32768 bytes, so 40000 splits into 32768 bytes at index 0 and 7232
        // bytes at index 32768.
        assertEquals(listOf(0 to 32768, 32768 to 7232), parts.map { it.first["Index"].asInt to it.first["Length"].asInt })
        assertEquals(40000, parts[1].first["TotalSize"].asInt)
        assertArrayEquals(File(clip).readBytes(), parts[0].second + parts[1].second)
    }

    @Test
    fun backupAnswersNothingForAFileOutsideSharedStorageOrUnreadable() {
        val outside = File(tmp.root, "secret.txt").apply { writeText("secret") }.path
        // A path outside shared storage and a missing file under it both get a zero-length reply,
        // and the next request shows serving goes on.
        assertEquals(0, ask("""{"Request":"backup","Path":"$outside"}""").size)
        assertEquals(0, ask("""{"Request":"backup","Path":"${Environment.getExternalStorageDirectory()}/gone.txt"}""").size)
        assertTrue(json("""{"Request":"GetValue","Key":"AppInformation"}""").has("Value"))
    }

    @Test
    fun previewOfAPhotoWithoutThumbnailFreesItsPort() {
        // No images table exists in this test, yet the reply for asset 99 still names port 56820.
        assertEquals("56820", json("""{"Request":"PullAssetFile","AssetId":"99"}""")["Service"].asJsonObject["Port"].asString)
        assertTrue(json("""{"Request":"GetValue","Key":"AppInformation"}""").has("Value"))
        // Binding 56820 here throws if the preview still holds the port, which fails the test.
        ServerSocket(56820).close()
    }

    @Test
    fun fileFromTheDesktopIsWrittenWhole() {
        val out = File(tmp.root, "restored.bin")
        // getPCFile blocks while it receives, so it runs on a daemon thread that cannot keep the
        // JVM alive if it never returns.
        val pull = Thread { controller.get().getPCFile("x", out.path) }.apply { isDaemon = true; start() }
        val push = zmq.socket(SocketType.PUSH).apply { linger = 1000; connect("tcp://127.0.0.1:56822") }
        for ((index, part) in listOf(0 to "hello", 5 to "abc")) {
            // Each part is sent as a header frame plus a data frame. TotalSize 8 is the sum of the
            // two parts, 5 + 3.
            push.sendMore("""{"AssetId":"x","Index":$index,"Length":${part.length},"TotalSize":8}""")
            push.send(part)
        }
        // join waits at most 10 s, and isAlive afterwards shows whether the receive had finished.
        pull.join(10_000)
        push.close()
        assertFalse(pull.isAlive)
        assertEquals("helloabc", out.readText())
    }

    @Test
    fun unknownRequestGetsAnEmptyAnswerAndServingGoesOn() {
        // An unrecognised request is answered with an empty frame, so the REQ socket's send and
        // receive cycle stays intact.
        assertEquals(0, ask("""{"Request":"Hello"}""").size)
        val app = json("""{"Request":"GetValue","Key":"AppInformation"}""")["Value"].asJsonObject
        assertEquals(RuntimeEnvironment.getApplication().run { packageManager.getPackageInfo(packageName, 0).versionName }, app["Version"].asString)
    }
}
