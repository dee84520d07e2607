/*
 * Runs the phone's media pages against a fake content provider and checks what they list and
 * select, and what the players open. Each test first fills `RowsProvider.rows` through `media` or
 * directly, then launches the tab screen with the permissions it needs. It moves to a page by
 * index on the transfer view pager and waits for rows to load, since loading runs off the main
 * thread. It then clicks rows and boxes, and reads the shared selection, the started activity
 * intents or the player's state. `close` tears down whichever activity `controller` holds last.
 */
package com.cytebex.fonebackup.media

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.adapter.MusicBravAdapter
import com.cytebex.fonebackup.media.Ui.click
import com.cytebex.fonebackup.media.Ui.row
import com.cytebex.fonebackup.media.Ui.rows
import com.cytebex.fonebackup.media.Ui.waitFor
import com.cytebex.fonebackup.model.DataWrap
import com.cytebex.fonebackup.model.Message
import com.cytebex.fonebackup.model.Record
import com.cytebex.fonebackup.model.TaskRecord
import com.cytebex.fonebackup.notification.PlayerManager
import com.cytebex.fonebackup.repository.DataBaseDataSource
import com.cytebex.fonebackup.ui.activity.MusicPlayActivity
import com.cytebex.fonebackup.ui.activity.TabActivity
import com.cytebex.fonebackup.ui.activity.VideoPlayActivity
import com.cytebex.fonebackup.ui.fragment.ContactFragment
import com.cytebex.fonebackup.ui.fragment.MusicFragment
import com.cytebex.fonebackup.ui.fragment.PhotoFragment
import com.cytebex.fonebackup.ui.fragment.VideoFragment
import com.cytebex.fonebackup.view.SmoothCheckBox
import com.cytebex.fonebackup.view.breadcrumbs.BreadcrumbsView
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

/** Stands in for the phone's media store and contacts: answers each query from the rows a test made. */
class RowsProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * Builds a cursor with exactly the asked columns, taking each row's value for that column, or
     * null where the row map has no such key. Selection, arguments and sort order are ignored, so
     * rows come back in the order the test stored them; any other order a page shows comes from
     * the app. A URI with no stored rows gives an empty cursor.
     */
    override fun query(uri: Uri, projection: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
        MatrixCursor(projection).apply { rows[uri].orEmpty().forEach { r -> addRow(projection!!.map { r[it] }) } }
    override fun getType(uri: Uri): String? = null
    /**
     * Writes are not kept, so nothing the app inserts, deletes or updates changes what later
     * queries return.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

    companion object {
        /**
         * Keyed by full content URI and shared by every instance of the provider, so the media
         * store and contacts registrations read the same map. It outlives each test, which is why
         * `providers` clears it first.
         */
        val rows = HashMap<Uri, List<Map<String, Any?>>>()
    }
}

@RunWith(RobolectricTestRunner::class)
class MediaPagesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Whatever activity was started last, so that `close` can tear it down; it stays null for a
     * test that starts none.
     */
    private var controller: ActivityController<*>? = null
    /**
     * These three URIs are the keys `media` stores rows under for photos, music and videos.
     */
    private val photos = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    private val music = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
    private val videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI

    /**
     * Clears the static rows first so that no data leaks between tests, then registers the same
     * provider class under both authorities so that media and contacts queries both reach it.
     */
    @Before
    fun providers() {
        RowsProvider.rows.clear()
        Robolectric.buildContentProvider(RowsProvider::class.java).create(MediaStore.AUTHORITY)
        Robolectric.buildContentProvider(RowsProvider::class.java).create(ContactsContract.AUTHORITY)
    }

    @After
    fun close() {
        // Walks the lifecycle in order, pause then stop then destroy; if nothing was launched, the
        // safe calls skip it.
        controller?.pause()?.stop()?.destroy()
    }

    private fun media(uri: Uri, vararg paths: String) {
        // Replaces any earlier rows for the URI. Ids count from 1 and date_modified from 100, so
        // three photo paths give ids 1, 2, 3 and dates 100, 101, 102, with display names like
        // "p1.jpg" taken from the path's last segment.
        RowsProvider.rows[uri] = paths.mapIndexed { i, p ->
            mapOf("_id" to i + 1L, "_display_name" to File(p).name, "_data" to p, "_size" to 1000L, "date_modified" to 100L + i)
        }
    }

    private fun launch(vararg permissions: String): TabActivity =
        Ui.launch(*permissions).also { controller = it }.get()

    private fun show(activity: TabActivity, page: Int) {
        // Page indexes follow the tab order asserted in the first test: 1 photos, 2 music, 3
        // videos, 4 contacts.
        activity.transferFragment!!.requireView().findViewById<ViewPager>(R.id.vp_transfer).currentItem = page
    }

    private fun list(f: androidx.fragment.app.Fragment, id: Int) = f.requireView().findViewById<RecyclerView>(id)
    /**
     * A row's texts are joined by "|", so this keeps only the first text, which is the file name
     * in these lists.
     */
    private fun names(rv: RecyclerView) = rows(rv).map { it.substringBefore('|') }
    /**
     * Clicks the row's selector box instead of the row itself; a click on the row opens a preview
     * or a player.
     */
    private fun check(row: View) = click(row.findViewById(R.id.item_file_selector))

    @Test
    fun pagesListTheirKindAndSelectionIsTheUnion() {
        media(photos, "/sdcard/DCIM/Camera/p1.jpg", "/sdcard/DCIM/Camera/p2.jpg", "/sdcard/Pictures/Shots/s1.png")
        media(music, "/sdcard/Music/song1.mp3", "/sdcard/Music/song2.mp3")
        media(videos, "/sdcard/Movies/clip.mp4")
        // Contact 1 has two numbers and contact 2 has one; the contacts page is expected to show
        // one row per contact with its first number.
        RowsProvider.rows[ContactsContract.CommonDataKinds.Phone.CONTENT_URI] =
            listOf(1L to "123", 1L to "555", 2L to "789").map { (id, n) ->
                mapOf("contact_id" to id, "display_name" to if (id == 1L) "Ann" else "Bob", "data1" to n)
            }
        runBlocking {
            // Seeds the database: task 7 is received and task 8 is sent, and each has one record
            // linked through parentId. Only got.mp3 should reach the received music list.
            DataBaseDataSource().recordDao(app) {
                // "Received" lists the records of received tasks only, not those of sent ones.
                insertTask(TaskRecord(taskParentId = 7, from = Message.OTHER))
                insertTask(TaskRecord(taskParentId = 8, from = Message.SELF))
                insertRecords(listOf(Record("got.mp3", "/sdcard/Download/got.mp3", "", 5, 1, false).apply { parentId = 7 },
                    Record("sent.mp3", "/sdcard/Music/sent.mp3", "", 5, 1, false).apply { parentId = 8 }))
                DataWrap.success("")
            }
        }
        val activity = launch(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS)
        val tabs = activity.transferFragment!!.requireView().findViewById<TabLayout>(R.id.tl_transfer)
        assertEquals(listOf(R.string.FileExpressFile, R.string.FileExpressPhoto, R.string.FileExpressMusic, R.string.FileExpressVideo,
            R.string.FileExpressContact, R.string.TransferSending).map { activity.getString(it) },
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // The view model is read through the photo page, yet by the end it must hold picks from
        // music, videos and contacts as well, so the test expects all pages to share one
        // selection.
        val vm = Ui.page(activity, PhotoFragment::class.java).viewModels
        val selected = { vm.selectedRecords.map { it.name }.toSet() }

        // Photos: albums; the album box selects its photos, a photo's box one; the back crumb.
        show(activity, 1)
        val photo = Ui.page(activity, PhotoFragment::class.java)
        val albums = list(photo, R.id.rv_photo)
        waitFor("albums") { rows(albums).size == 2 }
        // Photos are grouped by their folder name, each shown with its count.
        assertEquals(setOf("Camera|(2)", "Shots|(1)"), rows(albums).toSet())
        // Ticking the album's box selects both of its photos at once.
        check(row(albums, "Camera"))
        assertEquals(setOf("p1.jpg", "p2.jpg"), selected())
        val crumbs = photo.requireView().findViewById<BreadcrumbsView>(R.id.breadcrumbs_view)
        for (album in listOf("Camera", "Shots")) {
            click(row(albums, album))
            assertEquals(listOf(activity.getString(R.string.FileExpressPhoto), album), crumbs.items.map { it.title })
            // The first child of the crumb bar's first child is the root crumb; clicking it must
            // bring the album list back.
            click((crumbs.getChildAt(0) as ViewGroup).getChildAt(0))
            assertEquals(View.VISIBLE, albums.visibility)
        }
        click(row(albums, "Camera"))
        val grid = list(photo, R.id.rv_photo_detail)
        waitFor("grid") { grid.childCount == 2 }
        // Ticking one photo box in the album that was wholly selected leaves only p2.jpg, and the
        // album's state then reads 0.
        check(grid.findViewHolderForAdapterPosition(1)!!.itemView)
        assertEquals(setOf("p2.jpg"), selected())
        assertEquals(0, vm.recordsPhotoType.first { it.typeName == "Camera" }.state)
        // A click on the photo itself, not its box, opens a preview dialog; it is dismissed so
        // that later dialog checks do not find it.
        click(grid.findViewHolderForAdapterPosition(0)!!.itemView)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()

        // Music: all music and received music; select all; a row opens the player at that song.
        show(activity, 2)
        val musicPage = Ui.page(activity, MusicFragment::class.java)
        val all = list(musicPage, R.id.rv_music)
        val got = list(musicPage, R.id.rv_receive_music)
        waitFor("music") { rows(all).size == 2 && rows(got).size == 1 }
        // Stored as song1 then song2, with song2 carrying the larger date_modified, but listed
        // song2 first; the provider does not sort, so the order comes from the app.
        assertEquals(listOf("song2.mp3", "song1.mp3"), names(all))
        assertEquals(listOf("got.mp3"), names(got))
        // Select-all adds both songs, and the union checked at the end relies on this.
        click(musicPage.requireView().findViewById(R.id.all_music_selector))
        click(row(all, "song1.mp3"))
        val play = shadowOf(activity).nextStartedActivity
        assertEquals(MusicPlayActivity::class.java.name, play.component!!.className)
        @Suppress("UNCHECKED_CAST")
        assertEquals("song1.mp3", (play.getSerializableExtra("records") as List<Record>)[play.getIntExtra("position", -1)].name)

        // Videos and contacts (one contact per id, its first number).
        show(activity, 3)
        val video = list(Ui.page(activity, VideoFragment::class.java), R.id.rv_video)
        waitFor("videos") { rows(video).size == 1 }
        assertEquals(listOf("clip.mp4"), names(video))
        // The box is ticked first so that the video stays in the selection; the click that follows
        // on the row starts the video player.
        check(row(video, "clip.mp4"))
        click(row(video, "clip.mp4"))
        val watch = shadowOf(activity).nextStartedActivity
        assertEquals(VideoPlayActivity::class.java.name, watch.component!!.className)
        assertEquals("/sdcard/Movies/clip.mp4", watch.getStringExtra("videoPath"))
        assertEquals("clip.mp4", watch.getStringExtra("videoName"))
        show(activity, 4)
        val contacts = list(Ui.page(activity, ContactFragment::class.java), R.id.rv_contact)
        waitFor("contacts") { rows(contacts).size == 2 }
        // Ann's second number, 555, does not show.
        assertEquals(listOf("Ann|123", "Bob|789"), rows(contacts))
        check(row(contacts, "Bob"))

        // The five picks are p2, the two songs, the clip and Bob, and the send bar must show that
        // count.
        assertEquals(setOf("p2.jpg", "song1.mp3", "song2.mp3", "clip.mp4", "Bob"), selected())
        assertTrue(activity.findViewById<TextView>(R.id.tv_send).text.contains("(5)"))
    }

    /**
     * Pulls down a refresh layout by calling its private refreshing-state method through
     * reflection, then waits for the refresh to finish; that only happens once the page's refresh
     * work completes.
     */
    private fun pullToRefresh(f: androidx.fragment.app.Fragment, id: Int) {
        // What a pull released past the header does: the layout goes refreshing and calls its listener.
        val layout = f.requireView().findViewById<SmartRefreshLayout>(id)
        SmartRefreshLayout::class.java.getDeclaredMethod("setStateRefreshing", Boolean::class.java).apply { isAccessible = true }.invoke(layout, true)
        waitFor("refreshed") { !layout.isRefreshing }
    }

    @Test
    fun aMusicRowBoundAgainKeepsNothingOfItsEarlierRecord() {
        val ticked = ArrayList<String>()
        val records = arrayListOf(Record("song.mp3", "/sdcard/Music/song.mp3", "", 1000, 1, false).apply { state = 1 }, Record("cover.jpg", "/sdcard/Music/cover.jpg", "", 2000, 1, false))
        val adapter = MusicBravAdapter(app, records) { ticked.add(it.name) }
        val holder = adapter.createViewHolder(FrameLayout(app), 0).also { adapter.bindViewHolder(it, 0); adapter.bindViewHolder(it, 1) }
        val box = holder.getView<SmoothCheckBox>(R.id.item_file_selector)
        assertEquals("cover.jpg" to false, holder.getView<TextView>(R.id.title).text.toString() to box.isChecked)
        box.performClick()
        assertEquals(emptyList<String>(), ticked)
    }

    @Test
    fun musicRefreshRebuildsTheListsThePlayerAndSelectAllUse() {
        media(music, "/sdcard/Music/a.mp3", "/sdcard/Music/b.mp3")
        val activity = launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        show(activity, 2)
        val page = Ui.page(activity, MusicFragment::class.java)
        val all = list(page, R.id.rv_music)
        waitFor("music") { rows(all).size == 2 }
        // Replaces the rows with three songs. new.mp3 has the largest date_modified, 102, and is
        // expected first once the page refreshes.
        media(music, "/sdcard/Music/a.mp3", "/sdcard/Music/b.mp3", "/sdcard/Music/new.mp3")
        pullToRefresh(page, R.id.refreshLayout_music)
        waitFor("new song") { all.adapter!!.itemCount == 3 && names(all).first() == "new.mp3" }
        click(row(all, "new.mp3"))
        val play = shadowOf(activity).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val records = play.getSerializableExtra("records") as List<Record>
        // The player's list must be the refreshed one, in the same order as the page, so a stale
        // two-song list would fail here.
        assertEquals(listOf("new.mp3", "b.mp3", "a.mp3"), records.map { it.name })
        assertEquals("new.mp3", records[play.getIntExtra("position", -1)].name)
        click(page.requireView().findViewById(R.id.all_music_selector))
        // Select-all must cover the refreshed list of three.
        assertEquals(3, page.viewModels.selectedRecords.size)
    }

    @Test
    fun clearedSelectionClearsTheTicksOfOtherPages() {
        media(videos, "/sdcard/Movies/party.mp4")
        val activity = launch(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS)
        show(activity, 3)
        val video = list(Ui.page(activity, VideoFragment::class.java), R.id.rv_video)
        waitFor("videos") { rows(video).size == 1 }
        check(row(video, "party.mp4"))
        val tick = { row(video, "party.mp4").findViewById<SmoothCheckBox>(R.id.item_file_selector).isChecked }
        assertTrue(tick())
        show(activity, 4)
        // A refresh on the contacts page is expected to empty the shared selection, and the video
        // row's box, on another page, must untick to match.
        pullToRefresh(Ui.page(activity, ContactFragment::class.java), R.id.refreshLayout_contact)
        assertTrue(Ui.page(activity, VideoFragment::class.java).viewModels.selectedRecords.isEmpty())
        waitFor("tick cleared") { !tick() }
    }

    @Test
    fun emptyProviderShowsEachPageEmptyText() {
        val activity = launch(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS)
        listOf(Triple(1, PhotoFragment::class.java, listOf(R.id.rv_photo)) to R.string.FileExpressPhotoEmpty,
            Triple(2, MusicFragment::class.java, listOf(R.id.rv_music, R.id.rv_receive_music)) to R.string.FileExpressMusicEmpty,
            Triple(3, VideoFragment::class.java, listOf(R.id.rv_video)) to R.string.FileExpressVideoEmpty,
            Triple(4, ContactFragment::class.java, listOf(R.id.rv_contact)) to R.string.FileExpressContartEmpty
        ).forEach { (p, empty) ->
            show(activity, p.first)
            val lists = p.third.map { list(Ui.page(activity, p.second), it) }
            // On a timeout, the state lambda shows the rows each list had, so a failure shows what
            // was on screen.
            waitFor("empty ${p.second.simpleName}", { lists.map { rows(it) } }) { lists.all { rows(it) == listOf(activity.getString(empty)) } }
        }
    }

    @Test
    fun withoutPermissionPagesShowEmptyViewUntilGranted() {
        RowsProvider.rows[ContactsContract.CommonDataKinds.Phone.CONTENT_URI] =
            listOf(mapOf("contact_id" to 7L, "display_name" to "Cy", "data1" to "42"))
        val activity = launch()
        listOf(Triple(1, PhotoFragment::class.java, R.id.ll_photo_empty), Triple(2, MusicFragment::class.java, R.id.ll_music_empty),
            Triple(3, VideoFragment::class.java, R.id.ll_video_empty), Triple(4, ContactFragment::class.java, R.id.ll_contact_empty)
        ).forEach { (page, cls, empty) ->
            show(activity, page)
            waitFor("empty view ${cls.simpleName}") { Ui.page(activity, cls).requireView().findViewById<View>(empty).visibility == View.VISIBLE }
        }
        val contact = Ui.page(activity, ContactFragment::class.java)
        click(contact.requireView().findViewById(R.id.tv_contact_setting))
        val settings = shadowOf(activity).nextStartedActivityForResult
        // Permissions are granted before the settings result arrives, so the reload that follows
        // that result finds them.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS)
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null)
        waitFor("contacts after settings") { rows(list(contact, R.id.rv_contact)) == listOf("Cy|42") }
        assertEquals(View.GONE, contact.requireView().findViewById<View>(R.id.ll_contact_empty).visibility)
    }

    @Test
    fun playersPlayTheChosenFile() {
        val (a, b) = "/sdcard/Music/a.mp3" to "/sdcard/Music/b.mp3"
        // The shadow media player can only prepare sources it has info for; each path gets a 60000
        // ms duration with no preparation delay.
        listOf(a, b).forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it), ShadowMediaPlayer.MediaInfo(60000, 0)) }
        val records = arrayListOf(Record("a.mp3", a, "", 1, 1, false), Record("b.mp3", b, "", 1, 1, false))
        val music = Robolectric.buildActivity(MusicPlayActivity::class.java,
            Intent(app, MusicPlayActivity::class.java).putExtra("records", records).putExtra("position", 1)).setup()
        controller = music
        assertEquals("b.mp3", music.get().findViewById<TextView>(R.id.tv_music_name).text.toString())
        val player = PlayerManager.getInstance().player
        assertEquals(DataSource.toDataSource(b), shadowOf(player).dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).state)
        click(music.get().findViewById(R.id.tv_music_play))
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).state)
        // With two songs, next from position 1 moves to a.mp3, and it must reuse the same player
        // instance rather than make a new one.
        click(music.get().findViewById(R.id.tv_music_next))
        assertSame(player, PlayerManager.getInstance().player)
        assertEquals(DataSource.toDataSource(a), shadowOf(player).dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).state)
        music.pause().stop().destroy()
        // Destroying the player activity must release the shared player.
        assertNull(PlayerManager.getInstance().player)

        val video = Robolectric.buildActivity(VideoPlayActivity::class.java, Intent(app, VideoPlayActivity::class.java)
            .putExtra("videoPath", "/sdcard/Movies/clip.mp4").putExtra("videoName", "clip.mp4")).setup()
        // Reassigned so that `close` tears down the video activity; the music activity was already
        // destroyed above.
        controller = video
        assertEquals("/sdcard/Movies/clip.mp4", shadowOf(video.get().findViewById<VideoView>(R.id.video_view)).videoPath)
        assertEquals("clip.mp4", video.get().findViewById<TextView>(R.id.tv_video_name).text.toString())
    }

    @Test
    fun playPauseDoesNothingForASongThatCannotBePrepared() {
        // gone.mp3 is given no media info, so the shadow player cannot prepare it; with no
        // position extra, the player shows the only record.
        val records = arrayListOf(Record("gone.mp3", "/sdcard/Music/gone.mp3", "", 1, 1, false))
        val music = Robolectric.buildActivity(MusicPlayActivity::class.java,
            Intent(app, MusicPlayActivity::class.java).putExtra("records", records)).setup()
        controller = music
        assertEquals("gone.mp3", music.get().findViewById<TextView>(R.id.tv_music_name).text.toString())
        click(music.get().findViewById(R.id.tv_music_play))
        assertFalse(PlayerManager.getInstance().player!!.isPlaying)
    }
}
