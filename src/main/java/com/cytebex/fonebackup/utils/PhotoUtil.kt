/*
 * Groups the images the media store returns into albums keyed by bucket ID, adding up each album's
 * file sizes, image count and image paths. getAllAlbums walks the cursor newest first. It creates
 * an album the first time a bucket ID appears and then updates that album for every row, reading
 * each file size from disk through getImageSize. The shared index counter is reset at the start of
 * each call and counts new albums for logging.
 */
package com.cytebex.fonebackup.utils

import android.content.Context
import android.provider.MediaStore
import android.text.TextUtils
import com.cytebex.fonebackup.model.pcbean.AlbumEntity
import java.io.File
import java.util.HashMap

object PhotoUtil {
    /**
     * Holds the number of albums created by the latest getAllAlbums call, because that call resets
     * it.
     */
    var index=0
    @JvmStatic
    fun getAllAlbums(context: Context): List<AlbumEntity> {
        index=0
        val contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        val projections = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
        )
        // Newest images come first, so the first row seen for a bucket is that album's newest
        // image, and it supplies the cover ID and path.
        val orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC"
        val map = HashMap<String, AlbumEntity>()

        val cursor = context.contentResolver.query(
            contentUri,
            projections,
            null,
            null,
            orderBy
        )
        // A null cursor or an empty result gives an empty list.
        cursor?.use {
            if (it.moveToFirst()) {
                val bucketIdIndex = it.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)
                val bucketNameIndex =
                    it.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
                val imageUriIndex = it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                val idIndex = it.getColumnIndexOrThrow(MediaStore.Images.Media._ID)

                do {
                    // Rows with the same bucket ID join one album, so three images in one folder
                    // make one entry with photoNum 3.
                    val bucketId = it.getString(bucketIdIndex)
                    val capturePath = it.getString(imageUriIndex)
                    val currSize = getImageSize(capturePath)
                    val imageId = it.getLong(idIndex)
                    val pathImage = it.getString(imageUriIndex)
                    var ablum = map[bucketId]
                    if (ablum == null) {
                        val bucketName = it.getString(bucketNameIndex).orEmpty()
                        val coverImageId = it.getString(idIndex)
                        val imageUri = it.getString(imageUriIndex)
                        // Album path is the parent directory of its first image
                        var path = ""
                        if (!TextUtils.isEmpty(imageUri)) {
                            // For "/sdcard/DCIM/a.jpg" the last slash gives the path
                            // "/sdcard/DCIM", and a value without a slash leaves the path empty.
                            val lastSlash = imageUri.lastIndexOf("/")
                            if (lastSlash != -1) {
                                path = imageUri.substring(0, lastSlash)
                            }
                        }
                        ablum = AlbumEntity(
                            bucketId,
                            bucketName,
                            0,
                            path,
                            coverImageId,
                            0 // the first image is added below like every other one
                        )
                        map.put(bucketId, ablum)
                       index++
                       LogUtil.e("查询的条数" + index)
                    }
                    ablum.totalSize += currSize
                    ablum.photoNum++
                    ablum.assetIds.add(pathImage.toString())
                } while (it.moveToNext())
            }
        }
        // HashMap values come back in no set order, not in date order.
        return map.values.toList()
    }

    /**
     * Returns the file length in bytes, or 0 when the file is missing or reading its length
     * throws.
     */
    private fun getImageSize(imagePath: String): Long {
        var result: Long = 0
        try {
            val file = File(imagePath)
            result = file.length()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }



}
