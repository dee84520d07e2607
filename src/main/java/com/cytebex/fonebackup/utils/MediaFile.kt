/*
 * Sorts file paths into audio, video, image and document kinds. Every check derives the extension
 * the same way and tests it against a fixed set or value.
 */
package com.cytebex.fonebackup.utils

import java.util.Locale

/**
 * File kinds by the path's extension (case-insensitive).
 */
object MediaFile {
    private val audio = setOf("mp3", "wav", "aac", "m4a", "flac", "ogg", "oga", "opus", "wma", "amr", "mid", "midi", "ape")
    private val video = setOf("mp4", "3gp", "3gpp", "avi", "mkv", "mov", "wmv", "flv", "m4v", "webm", "mpeg", "mpg", "ts", "rm", "rmvb")
    private val image = setOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif")

    /**
     * The extension is taken only from the last path segment, so "/a.b/file" yields "" and not
     * "b/file". A null path or a name without a dot also yields "", which matches no kind.
     * Lowercasing with Locale.ROOT keeps results the same in any device language.
     */
    private fun ext(path: String?) = path?.substringAfterLast('/')?.substringAfterLast('.', "")?.lowercase(Locale.ROOT) ?: ""

    @JvmStatic
    fun isAudioFileType(path: String?) = ext(path) in audio

    @JvmStatic
    fun isVideoFileType(path: String?) = ext(path) in video

    @JvmStatic
    fun isImageFileType(path: String?) = ext(path) in image

    @JvmStatic
    fun isPDFFileType(path: String?) = ext(path) == "pdf"

    @JvmStatic
    fun isWordFileType(path: String?) = ext(path) in setOf("doc", "docx")

    @JvmStatic
    fun isExcelFileType(path: String?) = ext(path) in setOf("xls", "xlsx")

    @JvmStatic
    fun isTxtFileType(path: String?) = ext(path) == "txt"

    @JvmStatic
    fun isPPTFileType(path: String?) = ext(path) in setOf("ppt", "pptx")
}
