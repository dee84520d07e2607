package com.cytebex.fonebackup.repository

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.provider.ContactsContract
import android.provider.MediaStore
import com.cytebex.fonebackup.model.Record
import java.io.File

/**
 * What the Transfer pages list: the media of the phone (kind 0 photos, 1 music, 2 video), its
 * contacts (3: a Record with isDirectory set, the name, and the number as recordName) and the
 * entries of a folder.
 */
class StorageDataSource : DataSource {

    fun fetch(context: Context?, kind: Int): List<Record> {
        val resolver = context?.contentResolver ?: return emptyList()
        if (kind == 3) {
            val phone = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
            val columns = arrayOf(ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER)
            val contacts = LinkedHashMap<Long, Record>()
            resolver.query(phone, columns, null, null, null)?.use { c ->
                while (c.moveToNext()) {
                    val id = c.getLong(0)
                    if (contacts.containsKey(id)) continue
                    contacts[id] = Record(c.getString(1) ?: "", "", c.getString(2) ?: "", 0, 0, true).apply { this.id = id }
                }
            }
            return contacts.values.toList()
        }
        val uri: Uri = when (kind) {
            0 -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            1 -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            else -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        }
        val columns = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED)
        val list = ArrayList<Record>()
        resolver.query(uri, columns, null, null, null)?.use { c ->
            while (c.moveToNext()) {
                val path = c.getString(2) ?: continue
                list.add(Record(c.getString(1) ?: File(path).name, path, "", c.getLong(3), c.getLong(4) * 1000, false)
                    .apply { id = c.getLong(0) })
            }
        }
        return list
    }

    /** The visible entries of dir (a folder is a Record with isDirectory set). */
    fun files(context: Context?, dir: File): List<Record> = dir.listFiles().orEmpty().filter { !it.isHidden }.map {
        Record(it.name, it.path, "", if (it.isDirectory) 0 else it.length(), it.lastModified(), it.isDirectory)
    }

    /** Tells the media store that the file at path changed. */
    fun updateStorage(context: Context?, path: String?) {
        if (context == null || path == null) return
        MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
    }
}
