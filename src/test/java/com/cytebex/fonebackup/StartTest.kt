/*
 * Checks the main tab screen under Robolectric. One test verifies that each of the three tab
 * fragments is attached exactly once and that the nav bar shows their titles. The other verifies
 * that closing the screen clears the send page as the file service's change listener and leaves no
 * bound service connection.
 */
package com.cytebex.fonebackup

import androidx.lifecycle.Lifecycle
import com.cytebex.fonebackup.service.FileService
import com.cytebex.fonebackup.transfer.serve
import com.cytebex.fonebackup.ui.activity.TabActivity
import com.cytebex.fonebackup.ui.fragment.ConnectFragment
import com.cytebex.fonebackup.ui.fragment.MyDeviceFragment
import com.cytebex.fonebackup.ui.fragment.SendFragment
import com.cytebex.fonebackup.ui.fragment.TransferFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun mainScreenShowsThreeTabs() {
        val controller = Robolectric.buildActivity(TabActivity::class.java).setup()
        StartApp.idle(200)
        val activity = controller.get()
        assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
        val kinds = activity.supportFragmentManager.fragments.map { it.javaClass }
        for (k in listOf(TransferFragment::class.java, ConnectFragment::class.java, MyDeviceFragment::class.java))
            // The class name is the assertion message, so a failure names the tab fragment that is
            // absent or duplicated.
            assertEquals(k.simpleName, 1, kinds.count { it == k })
        val titles = listOf(R.string.TabTransfer, R.string.TabConnect, R.string.TabMe).map { activity.getString(it) }
        val shown = StartApp.texts(activity.findViewById(R.id.ly_nav))
        assertTrue("tabs shown: $shown", shown.containsAll(titles))
        controller.pause().stop().destroy()
    }

    @Test
    fun closedMainScreenLeavesTheFileService() {
        // The file service is set up before the activity starts, so the listener assigned during
        // setup can be read from it afterwards.
        val file = serve(FileService::class.java)
        val controller = Robolectric.buildActivity(TabActivity::class.java).setup()
        StartApp.idle(200)
        assertTrue(file.get().mFileChangeListener is SendFragment)
        controller.pause().stop().destroy()
        assertNull(file.get().mFileChangeListener)
        // An empty bound-connection list shows that destroy unbound every service the activity had
        // bound.
        assertTrue(shadowOf(controller.get().application).boundServiceConnections.isEmpty())
        file.destroy()
    }
}
