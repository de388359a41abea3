/*
 * Converts a queue item into a player model and passes it to the callback before returning,
 * copying only the URL, local path and play model.
 */
package com.bytedance.ies.xelement.defaultimpl.player.engine.api

import com.bytedance.ies.xelement.defaultimpl.player.engine.api.queue.PlayItem
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.common.ModelMapper
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.listener.PlayerModel

open class PlayerModelMapper : ModelMapper<PlayItem, PlayerModel> {
    override fun map(item: PlayItem?, callback: ((PlayerModel?) -> Unit)?) {
        val model = item?.let {
            PlayerModel(
                playUrl = it.playUrl,
                localFilePath = it.localPath,
                playModel = it.playModel
            )
        }
        // A null item reaches the callback as null.
        callback?.invoke(model)
    }
}
