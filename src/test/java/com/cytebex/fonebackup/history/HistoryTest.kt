/*
 * Robolectric tests of the transfer history screens: the device list, a device's task detail, a
 * task's file list, swipe delete and clearing. Each test seeds its own rows through store(), which
 * writes tasks, resources and a record in one DAO call. Activities are opened with launch(), which
 * keeps every controller so tearDown can close them. Loading runs off the main thread, so waitFor
 * polls a condition while advancing the main looper. Progress and finished-task updates are pushed
 * by posting to the LiveEventBus keys "currentProgress" and "finishTask".
 */
package com.cytebex.fonebackup.history

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.StartApp
import com.cytebex.fonebackup.adapter.MessageAdapter
import com.cytebex.fonebackup.model.Message
import com.cytebex.fonebackup.model.ReceiveResourcesEntity
import com.cytebex.fonebackup.model.Record
import com.cytebex.fonebackup.model.TaskRecord
import com.cytebex.fonebackup.repository.DataBaseDataSource
import com.cytebex.fonebackup.ui.activity.HistoryActivity
import com.cytebex.fonebackup.ui.activity.HistoryCountActivity
import com.cytebex.fonebackup.ui.activity.HistoryDetailActivity
import com.cytebex.fonebackup.ui.activity.TabActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db = DataBaseDataSource()
    /**
     * Every launched controller, in launch order; tearDown walks it backwards so a screen opened
     * from another is destroyed before its parent.
     */
    private val controllers = ArrayList<ActivityController<out Activity>>()

    @After
    fun tearDown() = controllers.reversed().forEach { it.pause().stop().destroy() }

    /** Two devices: "Pixel" (u1) sent task 100 with two files and received running-or-done task 200; "Galaxy" (u2) task 300. */
    private fun store(runningState: Int = 4) = runBlocking {
        // Only task 200 takes runningState: the tests pass 3 for a transfer in progress, 6 for the
        // clear warning, and keep 4 otherwise, which the other two tasks always use.
        db.recordDao(app) {
            insertTask(TaskRecord(taskParentId = 100, from = Message.SELF, date = 1000, deviceName = "Pixel", deviceUuid = "u1", count = 2, state = 4))
            insertTask(TaskRecord(taskParentId = 200, from = Message.OTHER, date = 2000, deviceName = "Pixel", deviceUuid = "u1", count = 1, state = runningState))
            insertTask(TaskRecord(taskParentId = 300, from = Message.SELF, date = 3000, deviceName = "Galaxy", deviceUuid = "u2", count = 1, state = 4))
            // Sizes are picked so totals can be checked: task 100 sums to 2048 + 1024 = 3072
            // bytes, which the detail row shows as "3.07 kB", and task 200's 4096 bytes show as
            // "4.10 kB".
            insertResources(listOf(res(100, "a.jpg", 2048), res(100, "b.txt", 1024), res(200, "c.mp3", 4096), res(300, "d.pdf", 512)))
            // The one Record points at task 100 through parentId, so the clear tests can see
            // whether records are removed along with tasks.
            insertRecords(listOf(Record("a.jpg", "/s/a.jpg", "a.jpg", 2048, 1, false).apply { parentId = 100 }))
        }
    }

    /**
     * Builds a resource for the given task id and size, reusing the file name for all three name
     * fields.
     */
    private fun res(task: Long, name: String, size: Long) = ReceiveResourcesEntity(null, task, 0, size, name, true, name, name)

    /**
     * Read-only snapshots of the task and record tables, used to check what a delete or clear left
     * behind.
     */
    private fun tasks() = runBlocking { db.recordDao(app) { taskRecord() } }
    private fun records() = runBlocking { db.recordDao(app) { records() } }

    /**
     * setup() drives the activity through create, start and resume; the controller is stored so
     * tearDown can close it.
     */
    private fun <A : Activity> launch(cls: Class<A>, intent: Intent = Intent(app, cls)): A =
        Robolectric.buildActivity(cls, intent).setup().also { controllers.add(it) }.get()

    /**
     * Polls cond for up to 10 s and fails with "timed out: what" after that. Each pass moves the
     * looper clock 20 ms and also sleeps 20 ms of real time, so background database work can
     * finish. After cond holds, 100 ms more are run so UI updates posted with it are drawn before
     * asserting.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!cond()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /**
     * One string per visible row: all texts inside the row joined with single spaces.
     */
    private fun rows(rv: RecyclerView) = (0 until rv.childCount).map { StartApp.texts(rv.getChildAt(it)).joinToString(" ") }
    /**
     * Reads only each row's title, for example "Transfers with Pixel (history)".
     */
    private fun devices(rv: RecyclerView) = (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_transfer_title).text.toString() }

    private fun history(): HistoryActivity {
        val a = launch(HistoryActivity::class.java)
        // Done once either the empty view is visible or the activity's list has loaded entries,
        // which covers both empty and filled histories.
        waitFor("history loaded") { a.findViewById<View>(R.id.include_empty).visibility == View.VISIBLE || a.list.isNotEmpty() }
        return a
    }

    /** Clicks the row's swipe menu item "Delete". */
    private fun swipeDelete(row: View) {
        // swipe_right is the swipe library's right-hand menu; its first child must be the delete
        // item, which the label check confirms before clicking.
        val item = row.findViewById<ViewGroup>(com.yanzhenjie.recyclerview.x.R.id.swipe_right).getChildAt(0)
        assertEquals(app.getString(R.string.RecordNodePageClear), StartApp.texts(item).single())
        item.performClick()
    }

    /** Clicks OK (or Cancel) on the latest dialog and checks its message. */
    private fun answer(message: Int, ok: Boolean = true) {
        // Uses the most recently created dialog, so it must be called after the action that opens
        // it.
        val d = ShadowDialog.getLatestDialog()
        assertTrue(d.isShowing)
        assertEquals(app.getString(message), d.findViewById<TextView>(R.id.tv_dialog_message).text.toString())
        d.findViewById<View>(if (ok) R.id.tv_dialog_ok else R.id.tv_dialog_cancel).performClick()
    }

    @Test
    fun entryListDetailAndTaskFiles() {
        // State 3 keeps received task 200 in progress, so it can take progress updates.
        store(runningState = 3)
        // The Transfer page's history entry opens the history.
        val tab = launch(TabActivity::class.java)
        StartApp.idle(200)
        tab.findViewById<View>(R.id.tv_history).performClick()
        // Only the start intent is checked; the history screen itself is opened by history()
        // below.
        assertEquals(HistoryActivity::class.java.name, shadowOf(tab).nextStartedActivity.component!!.className)

        val h = history()
        val rv = h.findViewById<RecyclerView>(R.id.rv_history)
        waitFor("two rows") { rv.childCount == 2 }
        assertEquals(listOf("Transfers with Galaxy (history)", "Transfers with Pixel (history)"), devices(rv))
        // With rows stored, "Clear history" is clickable; clearEmptiesTheHistory checks the
        // opposite for an empty history.
        assertTrue(h.findViewById<TextView>(R.id.tv_clear_history).isClickable)
        // The running task's device row follows "currentProgress".
        LiveEventBus.get("currentProgress", Int::class.java).post(40)
        // Row 1 is Pixel, the device that owns running task 200.
        waitFor("device progress") { rv.getChildAt(1).findViewById<ProgressBar>(R.id.progress_device).progress == 40 }

        rv.getChildAt(1).performClick()
        val detailIntent = shadowOf(h).nextStartedActivity
        // The detail screen is keyed by the device uuid passed as the "uuId" extra.
        assertEquals("u1", detailIntent.getStringExtra("uuId"))
        val d = launch(HistoryDetailActivity::class.java, detailIntent)
        val chat = d.findViewById<RecyclerView>(R.id.chatContent)
        // Two rows, one each for Pixel's tasks 100 and 200.
        waitFor("detail rows") { chat.visibility == View.VISIBLE && chat.childCount == 2 }
        assertEquals("Pixel", d.findViewById<TextView>(R.id.tv_detail_device_name).text.toString())
        val shown = rows(chat)
        assertTrue(shown[0], shown[0].contains("Sent") && shown[0].contains("2  3.07 kB / 3.07 kB"))
        // The running task starts at 0 B of its 4096 bytes ("4.10 kB").
        assertTrue(shown[1], shown[1].contains("Transferring") && shown[1].endsWith("1  0 B / 4.10 kB"))
        // Progress goes to the running (received) task's row, not the finished one.
        LiveEventBus.get("currentProgress", Int::class.java).post(50)
        waitFor("task progress") { chat.getChildAt(1).findViewById<ProgressBar>(R.id.progress_message).progress == 50 }
        // 50 percent of 4096 bytes is 2048, shown as "2.05 kB".
        assertTrue(rows(chat)[1].endsWith("2.05 kB / 4.10 kB"))
        assertEquals(View.GONE, chat.getChildAt(0).findViewById<View>(R.id.progress_message).visibility)
        // A task that finishes while the screen is open shows its new state.
        runBlocking { db.recordDao(app) { taskRecord().filter { it.state == 3 }.forEach { updateTask(it.apply { state = 0 }) } } }
        LiveEventBus.get("finishTask", Int::class.java).post(-1)
        waitFor("task finished") { rows(chat)[1].endsWith("Received 1  4.10 kB / 4.10 kB") }
        assertEquals(View.GONE, chat.getChildAt(1).findViewById<View>(R.id.progress_message).visibility)

        chat.getChildAt(0).performClick()
        val countIntent = shadowOf(d).nextStartedActivity
        // The count screen is opened with the intent the detail row click produced.
        val c = launch(HistoryCountActivity::class.java, countIntent)
        val files = c.findViewById<RecyclerView>(R.id.rv_history_count)
        waitFor("task files") { files.childCount == 2 }
        assertEquals("Total（2）files", c.findViewById<TextView>(R.id.tv_title_count).text.toString())
        // Only task 100's two resources are listed, not those of other tasks.
        assertEquals(listOf("a.jpg 2.05 kB  Sent", "b.txt 1.02 kB  Sent"), rows(files))
        // A task without files opens with none listed.
        runBlocking { db.recordDao(app) { insertTask(TaskRecord(taskParentId = 400, from = Message.SELF, deviceName = "Pixel", deviceUuid = "u1", state = 7)) } }
        val none = launch(HistoryCountActivity::class.java, Intent(app, HistoryCountActivity::class.java).putExtra("id", 400L).putExtra("from", Message.SELF))
        waitFor("no task files") { none.findViewById<TextView>(R.id.tv_title_count).text.toString() == "Total（0）files" }
    }

    @Test
    fun chatRowsShowTheirOwnTaskAndAddedTasksLandAtTheEnd() {
        // The adapter is used without a RecyclerView: holders are created and bound by hand.
        val adapter = MessageAdapter(app)
        // Positions 0, 1 and 2 hold states 4, 6 and 5; the last is a received task.
        adapter.add(listOf(TaskRecord(state = 4), TaskRecord(state = 6), TaskRecord(from = Message.OTHER, state = 5)))
        // A done row's holder bound again for a paused task shows its cancel and play buttons.
        val sent = adapter.createViewHolder(FrameLayout(app), Message.SELF).also { adapter.bindViewHolder(it, 0); adapter.bindViewHolder(it, 1) }
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(R.id.img_file_send_cancel, R.id.rl_send_pause).map { sent.view<View>(it).visibility })
        val received = adapter.createViewHolder(FrameLayout(app), Message.OTHER).also { adapter.bindViewHolder(it, 2) }
        // A received task in state 5 shows the text "接收失败".
        assertEquals("接收失败", received.view<TextView>(R.id.item_chat_receive_content).text.toString())
        var inserted: Pair<Int, Int>? = null
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(start: Int, count: Int) { inserted = start to count }
        })
        adapter.add(listOf(TaskRecord(), TaskRecord()))
        // Two items added after three are announced as an insert starting at position 3 with count
        // 2.
        assertEquals(3 to 2, inserted)
    }

    @Test
    fun swipeDeleteRemovesOneDevice() {
        store()
        val h = history()
        val rv = h.findViewById<RecyclerView>(R.id.rv_history)
        waitFor("two rows") { rv.childCount == 2 }
        // The swipe menu's "Delete" of the Galaxy row; Cancel keeps it, OK removes it.
        swipeDelete(rv.getChildAt(0))
        waitFor("dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Cancel must keep the row, so the same row is swiped again.
        answer(R.string.DeleteAlertMessage, ok = false)
        swipeDelete(rv.getChildAt(0))
        waitFor("dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        answer(R.string.DeleteAlertMessage)
        waitFor("one row") { rv.childCount == 1 }
        assertEquals(listOf("Transfers with Pixel (history)"), devices(rv))
        // Only Pixel's tasks 100 and 200 are left.
        assertEquals(listOf("u1", "u1"), tasks().map { it.deviceUuid })
    }

    @Test
    fun clearWithRunningTaskOnlyWarns() {
        // State 6 on task 200 counts as a running task for the clear check.
        store(runningState = 6)
        val h = history()
        h.findViewById<View>(R.id.tv_clear_history).performClick()
        waitFor("notice") { ShadowDialog.getLatestDialog()?.isShowing == true }
        answer(R.string.RuningDeleteMessage)
        StartApp.idle(200)
        // Nothing is deleted after the warning: 3 tasks, the 1 record and 2 device entries stay.
        assertEquals(3, tasks().size)
        assertEquals(1, records().size)
        assertEquals(2, h.list.size)
    }

    @Test
    fun clearEmptiesTheHistory() {
        // runningState stays 4, so no task blocks the clear.
        store()
        val h = history()
        h.findViewById<View>(R.id.tv_clear_history).performClick()
        waitFor("ask") { ShadowDialog.getLatestDialog()?.isShowing == true }
        answer(R.string.DeleteAlertMessage)
        waitFor("empty view") { h.findViewById<View>(R.id.include_empty).visibility == View.VISIBLE }
        assertEquals(View.GONE, h.findViewById<View>(R.id.rv_history).visibility)
        assertEquals(0, tasks().size)
        // Clearing also removes the file records, not only the tasks.
        assertEquals(0, records().size)
        // Reopened, the history is empty and "Clear history" can't be clicked.
        val again = history()
        assertTrue(again.list.isEmpty())
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.include_empty).visibility)
        assertFalse(again.findViewById<TextView>(R.id.tv_clear_history).isClickable)
    }
}
