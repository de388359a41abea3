/*
 * Maps file extensions to a numeric media code and a MIME type, and classifies paths as image,
 * video, audio, GIF or MediaStore URI from that table. Each path check takes the text after the
 * last dot, uppercases it and looks it up. The checks then test the code's range or the MIME
 * string. getMediaSize and getDuration use these checks to hand a path to VideoUtil or ImageUtils.
 * The init blocks run in declaration order, so the registry is full before extensionList is built
 * from it.
 */
package com.bytedance.heycan.util.media

import android.util.Size

object MimeTypes {

    /**
     * Keyed by uppercase extension, so every lookup must uppercase first.
     */
    private val map = HashMap<String, MimeInfo>()
    private val codeByMimeType = HashMap<String, Int>()

    class MimeInfo(var type: Int, var mimeType: String)

    /**
     * Registering the same extension again replaces its earlier entry.
     */
    private fun register(ex: String, type: Int, mimeType: String) {
        map[ex] = MimeInfo(type, mimeType)
        MimeTypes.codeByMimeType[mimeType] = type
    }

    /**
     * Codes are grouped as audio 1-7 and 11-13, video 21-27, image 31-37, and playlists 41-43. No
     * isX check matches the playlist codes. The range checks depend on this numbering. Where codes
     * share a MIME type, the codeByMimeType map keeps the last one, so "video/mp4" maps to 26.
     */
    init {
        register("MP3", 1, "audio/mpeg")
        register("M4A", 2, "audio/mp4")
        register("WAV", 3, "audio/x-wav")
        register("AMR", 4, "audio/amr")
        register("AWB", 5, "audio/amr-wb")
        register("WMA", 6, "audio/x-ms-wma")
        register("OGG", 7, "application/ogg")
        register("MID", 11, "audio/midi")
        register("XMF", 11, "audio/midi")
        register("RTTTL", 11, "audio/midi")
        register("SMF", 12, "audio/sp-midi")
        register("IMY", 13, "audio/imelody")
        register("MP4", 21, "video/mp4")
        register("M4V", 22, "video/mp4")
        register("3GP", 23, "video/3gpp")
        register("3GPP", 23, "video/3gpp")
        register("3G2", 24, "video/3gpp2")
        register("3GPP2", 24, "video/3gpp2")
        register("WMV", 25, "video/x-ms-wmv")
        register("MOV", 26, "video/mp4")
        register("AVI", 27, "video/avi")
        register("JPG", 31, "image/jpeg")
        register("JPEG", 31, "image/jpeg")
        register("GIF", 32, "image/gif")
        register("PNG", 33, "image/png")
        register("BMP", 34, "image/x-ms-bmp")
        register("WBMP", 35, "image/vnd.wap.wbmp")
        register("HEIC", 36, "image/heic")
        register("WEBP", 37, "image/webp")
        register("M3U", 41, "audio/x-mpegurl")
        register("PLS", 42, "audio/x-scpls")
        register("WPL", 43, "application/vnd.ms-wpl")
    }

    /**
     * For "a/b.c.jpg" the text after the last dot is "jpg", which becomes "JPG" and gives code 31.
     * A path with no dot gives null, so every isX check returns false.
     */
    private fun getMimeInfo(path: String): MimeInfo? {
        val extIdx = path.lastIndexOf(".")
        if (extIdx < 0) {
            return null
        }
        val ex = path.substring(extIdx + 1).uppercase()
        return map[ex]
    }

    /**
     * The lookup takes the extension as it is, so the caller must pass it uppercase. Anything
     * unregistered returns "".
     */
    fun getMimeType(extension: String): String {
        val mimeInfo: MimeInfo? = map[extension]
        return mimeInfo?.mimeType ?: ""
    }

    fun isImage(path: String): Boolean {
        val info = getMimeInfo(path) ?: return false
        return isImageCode(info.type)
    }

    fun isJpeg(path: String): Boolean {
        val info = getMimeInfo(path) ?: return false
        // Both "JPG" and "JPEG" carry code 31.
        return info.type == 31
    }

    fun isPng(path: String): Boolean {
        val info = getMimeInfo(path) ?: return false
        return info.type == 33
    }

    fun isVideo(path: String): Boolean {
        val info = getMimeInfo(path) ?: return false
        return isVideoCode(info.type)
    }

    private fun isImageCode(imageType: Int): Boolean {
        return imageType in 31..37
    }

    private fun isVideoCode(videoType: Int): Boolean {
        return videoType in 21..27
    }

    private fun isAudioCode(mediaType: Int): Boolean {
        return mediaType in 1..7 || mediaType in 11..13
    }

    fun isGif(path: String): Boolean {
        val info = getMimeInfo(path) ?: return false
        // Compares the MIME string rather than the code, which here gives the same result as code
        // 32.
        return info.mimeType == "image/gif"
    }

    /**
     * Only the prefix is checked. ImageUtils uses it to send such paths through the
     * ContentResolver instead of the file system.
     */
    fun isMediaStoreUri(path: String) = path.startsWith("content://media/external/")

    fun isAudio(path: String): Boolean {
        val info = getMimeInfo(path) ?: return false
        return isAudioCode(info.type)
    }

    /**
     * The displayed size of a video or image, else 0x0.
     */
    fun getMediaSize(path: String): Size = when {
        isVideo(path) -> VideoUtil.getVideoSize(path)
        isImage(path) -> ImageUtils.getImageSize(path)
        else -> Size(0, 0)
    }

    /**
     * The length in milliseconds of a video, an audio file or a GIF, else 0.
     */
    fun getDuration(path: String): Long = when {
        // Audio durations also come from VideoUtil.getDuration. A path's single code cannot match
        // both the video and the audio ranges.
        isVideo(path) || isAudio(path) -> VideoUtil.getDuration(path)
        isGif(path) -> ImageUtils.getGifDuration(path)
        else -> 0L
    }

    /**
     * The comma-separated uppercase extensions, for example "MP3,GIF,…", in HashMap iteration
     * order rather than registration order.
     */
    val extensionList: String

    /**
     * This block must stay below the registering init. Moved above it, it would see an empty map
     * and leave extensionList as "".
     */
    init {
        val sb = StringBuilder()
        for (extension in map.keys) {
            if (sb.isNotEmpty()) {
                sb.append(',')
            }
            sb.append(extension)
        }
        this.extensionList = sb.toString()
    }
}
