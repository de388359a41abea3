/*
 * Picks neighbouring items in a queue so that moving past either end wraps around to the other
 * end.
 */
package com.bytedance.ies.xelement.defaultimpl.player.engine.playmode.strategy

import com.bytedance.ies.xelement.defaultimpl.player.engine.api.queue.PlayItem
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.queue.PlayModeStrategy
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.queue.PlayQueue

class ListLoopStrategy: PlayModeStrategy {
    override fun previous(queue: PlayQueue?): PlayItem? {
        return queue?.run {
            // At currentIndex 0 of three items the index becomes 2; an empty list gives -1, which
            // getOrNull turns into null.
            val index = if (currentIndex - 1 < 0) items.lastIndex else currentIndex - 1
            items.getOrNull(index)
        }
    }

    override fun current(queue: PlayQueue?): PlayItem? {
        return queue?.items?.getOrNull(queue.currentIndex)
    }

    override fun next(queue: PlayQueue?): PlayItem? {
        return queue?.run {
            // From index 2 of three items this wraps to 0.
            val index = if (currentIndex + 1 > items.lastIndex) 0 else currentIndex + 1
            items.getOrNull(index)
        }
    }
}
