/*
 * Robolectric tests of the file page inside TabActivity: listing external storage, breadcrumbs,
 * opening a song, selecting files, creating a folder, swipe delete and the permission flow. tree()
 * builds the same small folder tree in external storage before each test. Screens are reached
 * through the Ui helpers, which launch the activity, find the page, click and read rows. The one
 * controller is kept in a field so close() can shut it after each test.
 */
package com.cytebex.fonebackup.media

import android.Manifest
import android.app.Activity
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.StartApp
import com.cytebex.fonebackup.media.Ui.click
import com.cytebex.fonebackup.media.Ui.row
import com.cytebex.fonebackup.media.Ui.rows
import com.cytebex.fonebackup.media.Ui.waitFor
import com.cytebex.fonebackup.ui.activity.TabActivity
import com.cytebex.fonebackup.ui.fragment.FileFragment
import com.cytebex.fonebackup.view.SmoothCheckBox
import com.cytebex.fonebackup.view.breadcrumbs.BreadcrumbsView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileBrowseTest {
    /**
     * The external storage directory that tree() fills.
     */
    private lateinit var root: File
    /**
     * Nullable so close() does nothing when a test failed before launching.
     */
    private var controller: ActivityController<TabActivity>? = null

    @Before
    fun tree() {
        // Storage is marked as mounted before the directory is read, so the page has files to
        // list.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        root = Environment.getExternalStorageDirectory()
        File(root, "DirA").mkdirs()
        File(root, "DirA/a.txt").writeText("a")
        File(root, "b.txt").writeText("bb")
        File(root, "c.mp3").writeText("ccc")
        // A dot file is written, yet no test expects it among the rows, so hidden entries must be
        // left out of the list.
        File(root, ".hidden").writeText("")
    }

    @After
    fun close() {
        controller?.pause()?.stop()?.destroy()
    }

    private fun list(f: FileFragment) = f.requireView().findViewById<RecyclerView>(R.id.pathPickContent)
    private fun crumbs(f: FileFragment) = f.requireView().findViewById<BreadcrumbsView>(R.id.breadcrumbs_view)
    /**
     * Compares each row's text before its first '|' with names, in order, and waits until they
     * match exactly.
     */
    private fun shows(f: FileFragment, vararg names: String) =
        waitFor("rows ${names.toList()}") { rows(list(f)).map { it.substringBefore('|') } == names.toList() }

    /** Taps "New folder" in the + popup, types name and confirms; returns the toast. */
    private fun newFolder(f: FileFragment, name: String): String {
        click(f.requireView().findViewById(R.id.fab))
        // Popup windows sit outside the activity's view tree, so the root views of all windows are
        // read by reflection from WindowManagerGlobal's mViews list.
        val views = Class.forName("android.view.WindowManagerGlobal").let { c ->
            c.getDeclaredField("mViews").apply { isAccessible = true }.get(c.getMethod("getInstance").invoke(null)) as List<*>
        }
        // The last ListView found belongs to the most recently added window, which is the popup
        // just opened.
        val popup = views.filterIsInstance<View>().mapNotNull { find(it) }.last()
        // Position 0 is the "New folder" entry.
        popup.performItemClick(popup, 0, 0)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_dialog_input).setText(name)
        click(dialog.findViewById(R.id.tv_dialog_ok))
        // The result is the latest toast's text, which tells success from failure.
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * Depth-first search returning the first ListView found in v's subtree, or null.
     */
    private fun find(v: View): ListView? = v as? ListView ?: (v as? ViewGroup)?.let { g ->
        (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) }
    }

    @Test
    fun browseCreateDeleteAndSelect() {
        // Launched with write storage permission granted, so the list fills at once.
        controller = Ui.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = controller!!.get()
        val f = Ui.page(activity, FileFragment::class.java)
        shows(f, "DirA", "b.txt", "c.mp3")
        assertEquals(listOf("Files"), crumbs(f).items.map { it.title })
        // The song (third row) goes to the player alone, at position 0.
        click(row(list(f), "c.mp3"))
        // Only the song is handed to the player, so its index there is 0 even though it is the
        // third row.
        assertEquals(0, shadowOf(activity).nextStartedActivity.getIntExtra("position", -1))

        // Two files' checkboxes: both are selected for sending, and the send bar counts them.
        click(row(list(f), "b.txt").findViewById(R.id.item_file_selector))
        click(row(list(f), "c.mp3").findViewById(R.id.item_file_selector))
        // The selection holds absolute paths in the order the boxes were ticked.
        assertEquals(listOf("b.txt", "c.mp3").map { File(root, it).path }, f.viewModels.selectedRecords.map { it.path })
        assertTrue(activity.findViewById<TextView>(R.id.tv_send).text.contains("2"))

        // Open a folder: one more crumb; the first crumb goes back.
        click(row(list(f), "DirA"))
        shows(f, "a.txt")
        assertEquals(listOf("Files", "DirA"), crumbs(f).items.map { it.title })
        // The view model's current folder follows the navigation.
        assertEquals(File(root, "DirA").path, f.viewModels.currentPath!!.path)
        // The crumb bar's first child holds the crumbs; its first child is the "Files" crumb,
        // which goes back to the root.
        click((crumbs(f).getChildAt(0) as ViewGroup).getChildAt(0))
        shows(f, "DirA", "b.txt", "c.mp3")
        assertEquals(1, crumbs(f).items.size)

        // New folder in the current folder; a name that exists fails.
        assertEquals(activity.getString(R.string.FileExpressToastCreateSuccess), newFolder(f, "NewDir"))
        // The new folder shows up in the current folder's listing and exists on disk.
        shows(f, "DirA", "NewDir", "b.txt", "c.mp3")
        assertTrue(File(root, "NewDir").isDirectory)
        // Creating a folder whose name already exists shows the failure toast.
        assertEquals(activity.getString(R.string.FileExpressToastCreateFail), newFolder(f, "DirA"))

        // Delete a file inside DirA through the swipe menu: it is gone and the list is back at the root.
        click(row(list(f), "DirA"))
        shows(f, "a.txt")
        val menu = row(list(f), "a.txt").findViewById<ViewGroup>(com.yanzhenjie.recyclerview.x.R.id.swipe_right)
        click(menu.getChildAt(0))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok))
        assertEquals(activity.getString(R.string.FileExpressToastDeleteSuccess), ShadowToast.getTextOfLatestToast())
        assertFalse(File(root, "DirA/a.txt").exists())
        shows(f, "DirA", "NewDir", "b.txt", "c.mp3")
        // After the delete the page is back at the root with a single crumb.
        assertEquals(1, crumbs(f).items.size)
    }

    @Test
    fun aSelectedFileStaysTickedAfterGoingBackToItsFolder() {
        controller = Ui.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val f = Ui.page(controller!!.get(), FileFragment::class.java)
        shows(f, "DirA", "b.txt", "c.mp3")
        // b.txt is ticked at the root before moving into DirA.
        click(row(list(f), "b.txt").findViewById(R.id.item_file_selector))
        click(row(list(f), "DirA"))
        shows(f, "a.txt")
        click(row(list(f), "a.txt").findViewById(R.id.item_file_selector))
        click((crumbs(f).getChildAt(0) as ViewGroup).getChildAt(0))
        shows(f, "DirA", "b.txt", "c.mp3")
        val tick = row(list(f), "b.txt").findViewById<SmoothCheckBox>(R.id.item_file_selector)
        // The tick shown for b.txt comes from the stored selection, so it survives leaving the
        // folder and coming back.
        assertTrue(tick.isChecked)
        click(tick)
        // Clicking the tick again removes b.txt only, so a.txt from the other folder stays
        // selected.
        assertEquals(listOf(File(root, "DirA/a.txt").path), f.viewModels.selectedRecords.map { it.path })
    }

    @Test
    fun withoutPermissionShowsEmptyUntilGrantedInSettings() {
        // Launched without any permission granted.
        controller = Ui.launch()
        val activity = controller!!.get()
        val f = Ui.page(activity, FileFragment::class.java)
        StartApp.idle(300)
        // Without permission the empty view is shown and no rows are listed.
        assertEquals(View.VISIBLE, f.requireView().findViewById<View>(R.id.ll_file_empty).visibility)
        assertEquals(0, list(f).childCount)

        click(f.requireView().findViewById(R.id.tv_file_setting))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.action)
        // The settings screen is opened for this app's own package.
        assertEquals(activity.packageName, started.intent.data!!.schemeSpecificPart)
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Granting the permission and returning RESULT_OK makes the page load the list without a
        // restart.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        shows(f, "DirA", "b.txt", "c.mp3")
        assertEquals(View.GONE, f.requireView().findViewById<View>(R.id.ll_file_empty).visibility)
    }
}
