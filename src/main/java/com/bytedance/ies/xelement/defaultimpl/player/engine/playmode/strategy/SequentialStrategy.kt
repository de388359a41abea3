/*
 * Picks neighbouring items in a queue by plain index arithmetic with no wrap, so stepping past
 * either end yields null.
 */
package com.bytedance.ies.xelement.defaultimpl.player.engine.playmode.strategy

import com.bytedance.ies.xelement.defaultimpl.player.engine.api.queue.PlayItem
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.queue.PlayModeStrategy
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.queue.PlayQueue

class SequentialStrategy: PlayModeStrategy {
    override fun previous(queue: PlayQueue?): PlayItem? {
        // At index 0 this looks up -1 and returns null; a null queue also returns null.
        return queue?.items?.getOrNull(queue.currentIndex - 1)
    }

    override fun current(queue: PlayQueue?): PlayItem? {
        return queue?.items?.getOrNull(queue.currentIndex)
    }

    override fun next(queue: PlayQueue?): PlayItem? {
        return queue?.items?.getOrNull(queue.currentIndex + 1)
    }
}
