package com.cytebex.fonebackup.service

import android.content.Context
import android.os.Environment
import com.cytebex.fonebackup.io.FileReader
import com.cytebex.fonebackup.io.FileWriter
import com.cytebex.fonebackup.io.SocketService
import com.cytebex.fonebackup.io.state.State
import com.cytebex.fonebackup.io.state.SuccessState
import com.cytebex.fonebackup.model.Message
import com.cytebex.fonebackup.model.Record
import com.cytebex.fonebackup.repository.DataBaseDataSource
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** taskParentIds whose files were queued already, so a task is sent once. */
private val sentTasks = ConcurrentHashMap.newKeySet<Long>()

/** Where the peer's files are saved. */
internal fun receiveDir(context: Context) =
    File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir, "receive")

/** Saves the peer's files; each finished one is stored, then every state goes to post. */
internal fun fileReader(context: Context, post: (State) -> Unit) = FileReader(receiveDir(context)) {
    if (it is SuccessState) saveFinished(context, it.data as Record, Message.OTHER)
    post(it)
}

/**
 * Queues on socket the files of every waiting task (state 3) this phone sends. A contact record
 * (isDirectory) goes as a vCard of its name and number.
 */
internal suspend fun sendWaitingTasks(context: Context, socket: SocketService, post: (State) -> Unit) {
    if (!socket.isOpen) return
    DataBaseDataSource().recordDao(context) {
        for (task in taskRecord()) {
            if (task.state != 3 || task.from != Message.SELF || !sentTasks.add(task.taskParentId)) continue
            for (record in getRecordsByParentId(task.taskParentId)) {
                val file = if (record.isDirectory) File(context.cacheDir, record.name + ".vcf").apply {
                    writeText("BEGIN:VCARD\nVERSION:3.0\nFN:${record.name}\nTEL:${record.recordName}\nEND:VCARD\n")
                } else File(record.path)
                socket.write(FileWriter(file, record) {
                    if (it is SuccessState) saveFinished(context, record, Message.SELF)
                    post(it)
                })
            }
        }
    }
}

/**
 * Marks the resource of record in the running task (state 3, direction from) finished; a received
 * file is also stored as a Record of that task.
 */
private fun saveFinished(context: Context, record: Record, from: Int) = GlobalScope.launch(Dispatchers.IO) {
    DataBaseDataSource().recordDao(context) {
        val task = taskRecord().lastOrNull { it.state == 3 && it.from == from }
        if (task != null) {
            if (from == Message.OTHER) insertRecords(listOf(record.apply { id = 0; parentId = task.taskParentId; state = 0 }))
            taskRecordWithReceiveFromId(task.taskParentId)?.resources?.firstOrNull { !it.isFinish && it.name == record.name }
                ?.let { it.isFinish = true; updateResource(it) }
        }
    }
}
