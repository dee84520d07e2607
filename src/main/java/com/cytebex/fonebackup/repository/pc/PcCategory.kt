/*
 * Turns rows from the Android media store, the SMS provider and the contacts provider into the
 * backup models PhotoInfo, AudioFileInfo, MessageInfo and ContactInfo. For images, music, video
 * and SMS, a columns method gives the projection a caller queries with, and a matching read method
 * maps the row the cursor is on; read methods find each column by name and throw
 * IllegalArgumentException if the projection lacks it. Contacts work differently: readContact
 * takes a row from the Contacts table plus a ContentResolver and runs its own follow-up queries
 * against the Data table for names, organization, note, phones, emails and other detail rows. The
 * class holds no state, so calls can come in any order, but each read must come after the caller
 * has moved the cursor onto a row.
 */
package com.cytebex.fonebackup.repository.pc

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.database.Cursor
import android.provider.ContactsContract
import android.provider.MediaStore
import android.provider.Telephony

import com.cytebex.fonebackup.model.Category
import com.cytebex.fonebackup.model.pcbean.AddressInfo
import com.cytebex.fonebackup.model.pcbean.AudioFileInfo
import com.cytebex.fonebackup.model.pcbean.ContactAddress
import com.cytebex.fonebackup.model.pcbean.ContactDate
import com.cytebex.fonebackup.model.pcbean.ContactEmail
import com.cytebex.fonebackup.model.pcbean.ContactIm
import com.cytebex.fonebackup.model.pcbean.ContactInfo
import com.cytebex.fonebackup.model.pcbean.ContactNumber
import com.cytebex.fonebackup.model.pcbean.ContactRelation
import com.cytebex.fonebackup.model.pcbean.ContactUrl
import com.cytebex.fonebackup.model.pcbean.MessageInfo
import com.cytebex.fonebackup.model.pcbean.PhotoInfo
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Abstract base over Category whose public query and read methods are all open, so a subclass can
 * change a projection or remap a row while the private contact helpers stay shared.
 */
abstract class PcCategory : Category() {

    // images
    open fun columnsImages(): Array<String> {
        // Apart from _ID, each column here is one readImages looks up by name, so removing any of
        // them makes readImages throw instead of returning a PhotoInfo.
        return arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.LONGITUDE,
            MediaStore.Images.Media.LATITUDE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DESCRIPTION
        )
    }
    @SuppressLint("Range")
    open fun readImages(cursor: android.database.Cursor): PhotoInfo {
        // DATE_ADDED and DATE_MODIFIED are MediaStore seconds since the epoch and are passed on
        // unscaled; a stored 60 stays 60, not 60000 milliseconds.
        val taken = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED))
        val lastUpdate =
            cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED))
        val longitude =
            cursor.getDouble(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LONGITUDE))
        val latitude =
            cursor.getDouble(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LATITUDE))
        val fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE))
        // DISPLAY_NAME, MIME_TYPE and DATA go to PhotoInfo exactly as getString returns them, with
        // no empty-string fallback; only DESCRIPTION below gets one.
        val displayName =
            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME))
        val type = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE))
        val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
        val caption = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DESCRIPTION)) ?: ""
        // Arguments are positional, so their order must match PhotoInfo's constructor; the literal
        // 0 fills the slot between file size and display name.
        return PhotoInfo(
            taken,
            lastUpdate,
            longitude,
            latitude,
            fileSize,
            0,
            displayName,
            type,
            path,
            caption,
        )
    }

    // music  音乐
    open fun columnsMusic(): Array<String> {
        // Every column readMusic fetches by name has to stay in this list, or
        // getColumnIndexOrThrow fails as soon as a row is read.
        return arrayOf(
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media.DATE_MODIFIED,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.COMPOSER,
            MediaStore.Audio.Media.YEAR,
            MediaStore.Audio.Media.ALBUM
        )
    }
    /**
     * Same contract as readImages: ARTIST and ALBUM must be in the projection; a missing tag
     * (null) becomes an empty string. COMPOSER and YEAR are queried by columnsMusic()
     * but not read here.
     */
    @SuppressLint("Range")
    open fun readMusic(cursor: Cursor): AudioFileInfo {
        // Times are copied as MediaStore seconds, size as bytes and DURATION as milliseconds, with
        // no conversion between them.
        val creationTime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED))
        val modificationTime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED))
        val fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE))
        val duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION))
        val name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME))
        val mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE))
        // DATA, the file path, fills the fileName slot, while DISPLAY_NAME fills name.
        val fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))
        val mArtist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)) ?: ""
        val mAlbum = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)) ?: ""

        // Positional constructor: the four longs, four literal zeros, then name, MIME type and
        // path, the artist, three empty strings, the album and three more empty strings; any
        // reordering of AudioFileInfo's parameters would shift these values silently.
        return AudioFileInfo(
            creationTime,
            modificationTime,
            fileSize,
            duration,
            0,
            0,
            0,
            0,
            name,
            mimeType,
            fileName,
            mArtist,
            "",
            "",
            "",
            mAlbum,
            "",
            "",
            ""
        )
    }

    // video
    open fun columnsVideo(): Array<String> = arrayOf(
        MediaStore.Video.Media._ID,
        MediaStore.Video.Media.DATE_ADDED,
        MediaStore.Video.Media.DATE_MODIFIED,
        MediaStore.Video.Media.SIZE,
        MediaStore.Video.Media.DURATION,
        MediaStore.Video.Media.DISPLAY_NAME,
        MediaStore.Video.Media.MIME_TYPE,
        MediaStore.Video.Media.DATA,
        MediaStore.Video.Media.ARTIST,
        MediaStore.Video.Media.ALBUM,
    )

    /**
     * Mirrors readMusic column for column against the Video table and returns the same
     * AudioFileInfo type, so a video comes out shaped like a track and differs only in the MIME
     * type and path copied from its row; null ARTIST or ALBUM again becomes an empty string.
     */
    @SuppressLint("Range")
    open fun readVideo(cursor: Cursor): AudioFileInfo {
        val creationTime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED))
        val modificationTime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED))
        val fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE))
        val duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION))
        val name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME))
        val mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE))
        val fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA))
        val mArtist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST)) ?: ""
        val mAlbum = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM)) ?: ""
        return AudioFileInfo(
            creationTime,
            modificationTime,
            fileSize,
            duration,
            0,
            0,
            0,
            0,
            name,
            mimeType,
            fileName,
            mArtist,
            "",
            "",
            "",
            mAlbum,
            "",
            "",
            ""
        )
    }

    // SMS 短信
    open fun columnsSms(): Array<String> {
        // Besides _ID, these are exactly the five columns readSms reads; DATE is used for two of
        // its fields.
        return arrayOf(
            Telephony.Sms._ID,
            Telephony.Sms.BODY,
            Telephony.Sms.DATE,
            Telephony.Sms.DATE_SENT,
            Telephony.Sms.TYPE,
            Telephony.Sms.READ,
        )
    }

    @SuppressLint("Range")
    open fun readSms(cursor: android.database.Cursor): MessageInfo {
        // BODY goes in unchanged and subject is always empty. DATE fills both dateSent and
        // deliveredDate while DATE_SENT fills readDate, all in the provider's milliseconds. TYPE
        // is passed raw, so isFromMe holds the provider's type code, for example 1 for inbox or 2
        // for sent, not a boolean. memberId is 0 and attachmentIds is empty for every message.
        return MessageInfo(
            text = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Sms.BODY)),
            subject=  "",
            dateSent = cursor.getLong(cursor.getColumnIndexOrThrow(Telephony.Sms.DATE)),
            readDate = cursor.getLong(cursor.getColumnIndexOrThrow(Telephony.Sms.DATE_SENT)),
            deliveredDate = cursor.getLong(cursor.getColumnIndexOrThrow(Telephony.Sms.DATE)),
            isFromMe = cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Sms.TYPE)),
            isRead = cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Sms.READ)), // 1已读，其他未读
            memberId = 0,
            attachmentIds = emptyList()
        )
    }

    @SuppressLint("Range")
    open fun readContact(cursor: android.database.Cursor, contentResolver: ContentResolver): ContactInfo {
        // _ID is read as a string because every follow-up query binds it as a selection argument.
        val id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID))
        // One contact costs 18 queries: five getCommonDataName calls, one nickname, three
        // organization, one note, getDate twice and one each for phones, emails, IMs, relations,
        // URLs and addresses. The outer cursor must carry _ID, CONTACT_LAST_UPDATED_TIMESTAMP,
        // DISPLAY_NAME and PHOTO_URI. Creation and modification dates both take that one
        // timestamp. Birthday is the last Event row whose type text equals TYPE_BIRTHDAY as a
        // string, "3", or 0 when none matches.
        return ContactInfo(
            creationDate = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP)),
            modificationDate = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP)),
            firstName = getCommonDataName(contentResolver, id, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,false)?.toString() ?: "",
            lastName = getCommonDataName(contentResolver, id, ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,false)?.toString() ?: "",
            middleName =  getCommonDataName(contentResolver, id, ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,false)?.toString() ?: "",
            nickName = getCommonDataNickname(contentResolver, id, ContactsContract.CommonDataKinds.Nickname.NAME,false)?.toString() ?: "",
            nameSuffix =  getCommonDataName(contentResolver, id, ContactsContract.CommonDataKinds.StructuredName.SUFFIX,false)?.toString() ?: "",
            namePrefix =  getCommonDataName(contentResolver, id, ContactsContract.CommonDataKinds.StructuredName.PREFIX,false)?.toString() ?: "",
            displayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME)) ?: "",
            companyName =  getCommonDataOrganization(contentResolver, id, ContactsContract.CommonDataKinds.Organization.COMPANY,false)?.toString() ?: "",
            departmentName =  getCommonDataOrganization(contentResolver, id, ContactsContract.CommonDataKinds.Organization.DEPARTMENT,false)?.toString() ?: "",
            jobTitle =  getCommonDataOrganization(contentResolver, id, ContactsContract.CommonDataKinds.Organization.TITLE,false)?.toString() ?: "",
            note =  getCommonData(contentResolver, id, ContactsContract.CommonDataKinds.Note.NOTE,false, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)?.toString() ?: "",
            imageName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_URI)) ?: "",
            birthday =  getDate(contentResolver, id).lastOrNull { it.Type == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY.toString() }?.Value ?: 0,
            phoneNumbers = getPhoneNumbers(contentResolver, id),
            emails = getEmails(contentResolver, id),
            ims = getImList(contentResolver, id),
            relatedPeople = getRelations(contentResolver, id),
            urlAddresses = getUrls(contentResolver, id),
            addresses = getAddresses(contentResolver, id),
            dates = getDate(contentResolver, id)

        )
    }

    // 通用查询
    @SuppressLint("Range")
    private fun getCommonData(contentResolver: ContentResolver, id: String, type: String, isLong: Boolean = false, mimeType: String): Any? {
        // Like the organization, name and nickname variants, this query keeps the contact's Data rows of one MIMETYPE,
        // here the one the caller names, but with a null projection.
        var con: Any? = null
        val commonCursor = contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            null,
            String.format("%s = ? AND %s = ?", ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE),
            arrayOf(id, mimeType),
            null
        )
        // use closes the cursor even if a column lookup throws; a null cursor from query skips the
        // block and leaves con null.
        commonCursor?.use {
            // Each row overwrites con, so with several matching rows, say two Note rows, the last
            // one returned wins; no sort order is passed, so which row that is rests with the
            // provider.
            while (it.moveToNext()) {
                // isLong picks getLong over getString; readContact always passes false, so values
                // come back as strings and it then calls toString on them.
                if (isLong){
                    con = it.getLong(it.getColumnIndexOrThrow(type))
                }else{
                    con = it.getString(it.getColumnIndexOrThrow(type))
                }

            }
        }
        // Returns null when no row matched; callers turn that into an empty string.
        return con
    }
    // 通用查询-公司
    @SuppressLint("Range")
    private fun getCommonDataOrganization(contentResolver: ContentResolver, id: String, type: String, isLong: Boolean = false): Any? {
        var con: Any? = null
        // The projection holds only the requested column, so the lookup below finds it; the
        // MIMETYPE term limits rows to Organization data, whose COMPANY, DEPARTMENT and TITLE
        // readContact fetches in three separate queries.
        val commonCursor = contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            arrayOf(type),
            String.format("%s = ? AND %s = ?", ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE),
            arrayOf(id, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE),
            null
        )
        commonCursor?.use {
            // As in getCommonData, the last row read decides the result, and null means the
            // contact has no Organization row.
            while (it.moveToNext()) {
                if (isLong){
                    con = it.getLong(it.getColumnIndexOrThrow(type))
                }else{
                    con = it.getString(it.getColumnIndexOrThrow(type))
                }
            }
        }
        return con
    }
    // 通用查询-名字
    @SuppressLint("Range")
    private fun getCommonDataName(contentResolver: ContentResolver, id: String, type: String, isLong: Boolean = false): Any? {
        var con: Any? = null
        // Same pattern restricted to StructuredName rows; readContact calls it five times, once
        // per name part.
        val commonCursor = contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            arrayOf(type),
            String.format("%s = ? AND %s = ?", ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE),
            arrayOf(id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE),
            null
        )
        commonCursor?.use {
            while (it.moveToNext()) {
                if (isLong){
                    con = it.getLong(it.getColumnIndexOrThrow(type))
                }else{
                    con = it.getString(it.getColumnIndexOrThrow(type))
                }
            }
        }
        return con
    }
    // 通用查询-昵称
    @SuppressLint("Range")
    private fun getCommonDataNickname(contentResolver: ContentResolver, id: String, type: String, isLong: Boolean = false): Any? {
        var con: Any? = null
        // Same pattern for Nickname rows; a contact with several nicknames yields only the last
        // one returned.
        val commonCursor = contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            arrayOf(type),
            String.format("%s = ? AND %s = ?", ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE),
            arrayOf(id, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE),
            null
        )
        commonCursor?.use {
            while (it.moveToNext()) {
                if (isLong){
                    con = it.getLong(it.getColumnIndexOrThrow(type))
                }else{
                    con = it.getString(it.getColumnIndexOrThrow(type))
                }
            }
        }
        return con
    }

    //  PHONE
    @SuppressLint("Range")
    private fun getPhoneNumbers(contentResolver: ContentResolver, id: String): List<ContactNumber> {
        // Stays empty when the query returns a null cursor or no rows, so ContactInfo always gets
        // a list.
        val phoneNumbers = mutableListOf<ContactNumber>()
        // Phone.CONTENT_URI already limits rows to phone data, so only CONTACT_ID is filtered; the
        // null projection returns every column.
        val phoneCursor = contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            null,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
            arrayOf(id),
            null
        )
        phoneCursor?.use {
            while (it.moveToNext()) {
                // One ContactNumber per row in provider order, duplicates kept; TYPE is read as
                // text, so TYPE_MOBILE arrives as "2".
                phoneNumbers.add(
                    ContactNumber(
                        it.getString(it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE)),
                        it.getString(it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)))

                )
            }
        }
        return phoneNumbers
    }

    // Email
    @SuppressLint("Range")
    private fun getEmails(contentResolver: ContentResolver, id: String): List<ContactEmail> {
        val emails = mutableListOf<ContactEmail>()
        // Same approach as getPhoneNumbers on Email.CONTENT_URI; TYPE arrives as numeric text and
        // ADDRESS as stored.
        val emailCursor = contentResolver.query(
            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
            null,
            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
            arrayOf(id),
            null
        )
        emailCursor?.use {
            while (it.moveToNext()) {
                emails.add(
                    ContactEmail(
                        it.getString(it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.TYPE)),
                        it.getString(it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.ADDRESS)))

                )
            }
        }
        return emails
    }

    // IM
    @SuppressLint("Range")
    private fun getImList(contentResolver: ContentResolver, id: String): List<ContactIm> {
        val imList = mutableListOf<ContactIm>()
        // The generic Data table holds every kind of detail row, so the selection needs both
        // CONTACT_ID and the Im MIME type; without the MIMETYPE term rows of all kinds would be
        // mapped as IMs.
        val imCursor = contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            null,
            String.format("%s = ? AND %s = ?", ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE),
            arrayOf(id, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE),
            null
        )
        imCursor?.use {
            while (it.moveToNext()) {
                imList.add(
                    ContactIm(
                        it.getString(it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Im.PROTOCOL)),
                        it.getString(it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Im.DATA))
                    )
                )
            }
        }
        return imList
    }

    // RELATED_PEOPLE
    @SuppressLint("Range")
    private fun getRelations(contentResolver: ContentResolver, id: String): List<ContactRelation> {
        val relationList = mutableListOf<ContactRelation>()
        // Same Data-table query filtered to Relation rows; TYPE comes back as numeric text and
        // NAME as the related person's name as entered.
        val relationCursor = contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            null,
            String.format("%s = ? AND %s = ?", ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE),
            arrayOf(id, ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE),
            null
        )
        relationCursor?.use {
            while (it.moveToNext()) {
                relationList.add(
                    ContactRelation(
                        it.getString(it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Relation.TYPE)),
                        it.getString(it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Relation.NAME))
                    )
                )
            }
        }
        return relationList
    }

    // Websites
    @SuppressLint("Range")
    private fun getUrls(contentResolver: ContentResolver, id: String): List<ContactUrl> {
        val urlList = mutableListOf<ContactUrl>()
        // Same Data-table query for Website rows, one ContactUrl per row with TYPE as numeric
        // text.
        val urlCursor = contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            null,
            String.format("%s = ? AND %s = ?", ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE),
            arrayOf(id, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE),
            null
        )
        urlCursor?.use {
            while (it.moveToNext()) {
                urlList.add(
                    ContactUrl(
                        it.getString(it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Website.TYPE)),
                        it.getString(it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Website.URL))
                    )
                )
            }
        }
        return urlList
    }

    // Addresses
    @SuppressLint("Range")
    private fun getAddresses(contentResolver: ContentResolver, id: String): List<ContactAddress> {
        val addressList = mutableListOf<ContactAddress>()
        val addressCursor = contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            null,
            String.format("%s = ? AND %s = ?", ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE),
            arrayOf(id, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE),
            null
        )
        addressCursor?.use {
            while (it.moveToNext()) {
                // Each StructuredPostal row becomes one entry. Every AddressInfo part falls back
                // to empty when null and the second slot is always empty; the order is country,
                // that slot, region, street, city, postcode, matching AddressInfo's constructor,
                // while TYPE has no fallback.
                addressList.add(
                    ContactAddress(
                        it.getString(it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.TYPE)),
                        AddressInfo(
                            it.getString(it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY)) ?: "",
                            "",
                            it.getString(it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.REGION)) ?: "",
                            it.getString(it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.STREET)) ?: "",
                            it.getString(it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.CITY)) ?: "",
                            it.getString(it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE)) ?: "",
                        )
                    )
                )
            }
        }
        return addressList
    }

    // Dates
    @SuppressLint("Range")
    private fun getDate(contentResolver: ContentResolver, id: String): List<ContactDate> {
        val datesList = mutableListOf<ContactDate>()
        // START_DATE is text such as "1815-12-10"; it goes out as milliseconds at midnight UTC,
        // like the contact's other dates, and text in another form (no year) as 0.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val dateCursor = contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            null,
            String.format("%s = ? AND %s = ?", ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE),
            arrayOf(id, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE),
            null
        )
        dateCursor?.use {
            while (it.moveToNext()) {
                // parse with a ParsePosition returns null rather than throwing, so unparseable or
                // null START_DATE becomes 0; "1970-01-02" gives 86400000. Parsing stops at the end
                // of the pattern, so trailing text is ignored, and the format is lenient, so a
                // month of 13 rolls into the next year.
                datesList.add(
                    ContactDate(
                        it.getString(it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Event.TYPE)),
                        dateFormat.parse(it.getString(it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Event.START_DATE)) ?: "", ParsePosition(0))?.time ?: 0
                    )
                )
            }
        }
        return datesList
    }

}
