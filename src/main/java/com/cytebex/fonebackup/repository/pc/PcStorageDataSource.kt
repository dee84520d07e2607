/*
 * Reads music, video, contacts or SMS from the content providers on the IO dispatcher into
 * records[kind], replacing that slot's previous contents. The column lists and row readers come
 * from PcCategory.
 */
package com.cytebex.fonebackup.repository.pc

import android.content.Context
import android.provider.ContactsContract
import android.provider.MediaStore
import android.provider.Telephony
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The phone's data for the desktop link: fetch(kind) fills records[kind] with the beans of
 * PcCategory (1 music, 2 video, 3 contacts, 4 SMS).
 */
class PcStorageDataSource : PcCategory() {
    /**
     * Five lists indexed by kind. Any kind other than 1 to 3, including 0, is read as SMS into its
     * own slot; an index outside 0..4 throws at records[kind].
     */
    val records = Array(5) { ArrayList<Any>() }

    suspend fun fetch(context: Context, kind: Int) = withContext(Dispatchers.IO) {
        val resolver = context.contentResolver
        val (uri, columns) = when (kind) {
            1 -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI to columnsMusic()
            2 -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI to columnsVideo()
            3 -> ContactsContract.Contacts.CONTENT_URI to arrayOf(ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_URI,
                ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP)
            else -> Telephony.Sms.CONTENT_URI to columnsSms()
        }
        // Cleared before the query, so a null cursor leaves the slot empty rather than holding
        // stale rows.
        records[kind].clear()
        resolver.query(uri, columns, null, null, null)?.use { c ->
            while (c.moveToNext()) {
                records[kind].add(when (kind) {
                    1 -> readMusic(c)
                    2 -> readVideo(c)
                    3 -> readContact(c, resolver)
                    else -> readSms(c)
                })
            }
        }
    }
}
