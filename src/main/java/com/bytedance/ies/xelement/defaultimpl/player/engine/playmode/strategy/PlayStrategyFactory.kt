/*
 * Maps a play mode to a new strategy instance on each call; any mode other than single loop or
 * list loop falls back to sequential order.
 */
package com.bytedance.ies.xelement.defaultimpl.player.engine.playmode.strategy

import com.bytedance.ies.xelement.defaultimpl.player.engine.api.queue.PlayMode
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.queue.PlayModeStrategy

object PlayStrategyFactory {
    fun createStrategy(playMode: PlayMode): PlayModeStrategy {
        return when(playMode) {
            PlayMode.SINGLE_LOOP -> SingleLoopStrategy()
            PlayMode.LIST_LOOP -> ListLoopStrategy()
            else -> SequentialStrategy()
        }
    }
}
