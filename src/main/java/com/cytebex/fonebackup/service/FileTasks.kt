package com.cytebex.fonebackup.service

import android.content.Context
import android.os.Environment
import com.cytebex.fonebackup.io.FileReader
import com.cytebex.fonebackup.io.FileWriter
import com.cytebex.fonebackup.io.SocketService
import com.cytebex.fonebackup.io.state.FaildState
import com.cytebex.fonebackup.io.state.State
import com.cytebex.fonebackup.io.state.SuccessState
import com.cytebex.fonebackup.model.Message
import com.cytebex.fonebackup.model.Record
import com.cytebex.fonebackup.repository.DataBaseDataSource
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.runBlocking

/** taskParentIds whose files were queued already, so a task is sent once. */
private val sentTasks = ConcurrentHashMap.newKeySet<Long>()

/** Bumped when sending pauses or stops: the writers queued before end at their next frame. */
@Volatile
private var sendRound = 0

/** Pauses or stops this phone's sending; a later resume queues the unfinished files again. */
internal fun stopSending() {
    sendRound++
    sentTasks.clear()
}

/** Where the peer's files are saved. */
internal fun receiveDir(context: Context) =
    File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir, "receive")

/** Saves the peer's files; each finished one is stored before its state goes to post. */
internal fun fileReader(context: Context, post: (State) -> Unit) = FileReader(receiveDir(context)) {
    if (it is SuccessState) runBlocking { saveFinished(context, it.data as Record, Message.OTHER) }
    post(it)
}

/**
 * Queues on socket the unfinished files of every running task (state 3) this phone sends. A contact
 * record (isDirectory) goes as a vCard of its name and number; a file that is gone fails (FaildState) on its own.
 */
internal suspend fun sendWaitingTasks(context: Context, socket: SocketService, post: (State) -> Unit) {
    if (!socket.isOpen) return
    val round = sendRound
    DataBaseDataSource().recordDao(context) {
        for (task in taskRecord()) {
            if (task.state != 3 || task.from != Message.SELF || !sentTasks.add(task.taskParentId)) continue
            val done = taskRecordWithReceiveFromId(task.taskParentId)?.resources.orEmpty().filter { it.isFinish }.map { it.name }
            for (record in getRecordsByParentId(task.taskParentId)) {
                if (record.name in done) continue
                val file = if (record.isDirectory) File(context.cacheDir, record.name + ".vcf").apply {
                    writeText("BEGIN:VCARD\nVERSION:3.0\nFN:${record.name}\nTEL:${record.recordName}\nEND:VCARD\n")
                } else File(record.path)
                if (!file.exists()) {
                    post(FaildState(record))
                    continue
                }
                socket.write(FileWriter(file, record, { round != sendRound }) {
                    if (it is SuccessState) runBlocking { saveFinished(context, record, Message.SELF) }
                    post(it)
                })
            }
        }
    }
}

/**
 * Marks the resource of record in the running or paused task (state 3 or 6, direction from)
 * finished; a received file is also stored as a Record of that task.
 */
private suspend fun saveFinished(context: Context, record: Record, from: Int) {
    DataBaseDataSource().recordDao(context) {
        val task = taskRecord().lastOrNull { (it.state == 3 || it.state == 6) && it.from == from }
        if (task != null) {
            if (from == Message.OTHER) insertRecords(listOf(record.apply { id = 0; parentId = task.taskParentId; state = 0 }))
            taskRecordWithReceiveFromId(task.taskParentId)?.resources?.firstOrNull { !it.isFinish && it.name == record.name }
                ?.let { it.isFinish = true; updateResource(it) }
        }
    }
}
