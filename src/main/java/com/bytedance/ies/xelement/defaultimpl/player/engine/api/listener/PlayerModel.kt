/*
 * Holds one playable source as a URL, local file path, cache key, asset file descriptor or play
 * model, with helpers that report which are set; equality and hashing use all five fields.
 */
package com.bytedance.ies.xelement.defaultimpl.player.engine.api.listener

import android.content.res.AssetFileDescriptor
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.common.PlayModel

class PlayerModel(
    val playUrl: String? = "",
    val localFilePath: String? = null,
    val cacheKey: String? = null,
    val assetFd: AssetFileDescriptor? = null,
    val playModel: PlayModel? = null,
) {
    fun hasAssetFd(): Boolean {
        return assetFd != null
    }

    /**
     * Null and an empty string both count as no local path.
     */
    fun hasLocalFilePath(): Boolean {
        return localFilePath.isNullOrEmpty() == false
    }

    /**
     * True only when cacheKey and playUrl are both non-empty, because isPlayUrlEmpty is true for a
     * non-empty URL; cacheKey "k" with a null playUrl gives false.
     */
    fun isCacheable(): Boolean {
        return cacheKey.isNullOrEmpty() == false && isPlayUrlEmpty()
    }

    // True when a non-empty play URL is set.
    fun isPlayUrlEmpty(): Boolean {
        return !playUrl.isNullOrEmpty()
    }

    /**
     * False when playModel is null or its videoModelJsonObj is null.
     */
    fun hasVideoModel(): Boolean {
        return playModel?.videoModelJsonObj != null
    }

    override fun toString(): String {
        return "PlayerModel(" +
            "playUrl=$playUrl" +
            ", localFilePath=$localFilePath" +
            ", cacheKey=$cacheKey" +
            ", assetFd=$assetFd" +
            ")"
    }

    /**
     * A null playUrl and the default empty one are not equal here, although the helpers treat both
     * as empty.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlayerModel) return false

        if (playUrl != other.playUrl) return false
        if (localFilePath != other.localFilePath) return false
        if (cacheKey != other.cacheKey) return false
        if (assetFd != other.assetFd) return false
        if (playModel != other.playModel) return false

        return true
    }

    override fun hashCode(): Int {
        var result = playUrl?.hashCode() ?: 0
        result = 31 * result + (localFilePath?.hashCode() ?: 0)
        result = 31 * result + (cacheKey?.hashCode() ?: 0)
        result = 31 * result + (assetFd?.hashCode() ?: 0)
        result = 31 * result + (playModel?.hashCode() ?: 0)
        return result
    }
}
