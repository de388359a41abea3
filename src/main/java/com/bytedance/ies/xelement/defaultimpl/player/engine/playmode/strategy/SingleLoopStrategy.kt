/*
 * Picks the previous, current and next items by plain index arithmetic without wrapping, making
 * the same lookups as SequentialStrategy.
 */
package com.bytedance.ies.xelement.defaultimpl.player.engine.playmode.strategy

import com.bytedance.ies.xelement.defaultimpl.player.engine.api.queue.PlayItem
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.queue.PlayModeStrategy
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.queue.PlayQueue

class SingleLoopStrategy: PlayModeStrategy {
    override fun previous(queue: PlayQueue?): PlayItem? {
        return queue?.items?.getOrNull(queue.currentIndex - 1)
    }

    override fun current(queue: PlayQueue?): PlayItem? {
        return queue?.items?.getOrNull(queue.currentIndex)
    }

    override fun next(queue: PlayQueue?): PlayItem? {
        // At the last index, index + 1 is out of range and getOrNull returns null.
        return queue?.items?.getOrNull(queue.currentIndex + 1)
    }
}
