/*
 * Fans player and play-queue callbacks out to attached plugin controllers. On construction the
 * dispatcher registers itself with the given PlayerService as both playback-queue and player-event
 * listener. Each callback is then relayed through EventQueue.dispatch to the PlayerController
 * plugins added by attachPlugin. destroy unregisters from the service, detaches the plugins and
 * empties the queue, so the dispatcher should not be reused after it.
 */
package com.bytedance.ies.xelement.defaultimpl.player.engine.events.dispatch

import com.bytedance.ies.xelement.defaultimpl.player.engine.api.PlayerService
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.common.PlayerCommon
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.controller.AttachInfo
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.controller.PlayerController
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.controller.PluginHost
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.listener.ErrorCode
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.listener.LoadingState
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.listener.PlayerEventListener
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.listener.PlayerModel
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.listener.PlaybackState
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.listener.SeekState
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.queue.PlayItem
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.queue.PlayMode
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.queue.PlayQueue
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.queue.PlaybackQueueListener
import com.bytedance.ies.xelement.defaultimpl.player.engine.events.queue.EventQueue

/**
 * 播放器事件分发器
 */
internal class PlayerEventDispatcher(private val playerService: PlayerService) :
    PlayerEventListener,
    PluginHost,
    PlaybackQueueListener,
    PlayerCommon {

    /**
     * Created lazily on first use, which is the first attach or first relayed event, not
     * construction, since init only touches playerService.
     */
    private val queue by lazy {
        EventQueue<PlayerController>()
    }

    /**
     * Runs during construction, so the service may call back before the constructor returns; the
     * lazy queue can still be built on demand then.
     */
    init {
        playerService.addPlaybackQueueListener(this)
        playerService.addPlayerEventListener(this)
    }

    override fun attachPlugin(plugin: PlayerController) {
        // Every capability slot is filled by the same playerService, so a plugin reaches one
        // service whichever interface it uses.
        val attachInfo = AttachInfo(
            playbackControl = playerService,
            playerStateProvider = playerService,
            queueControl = playerService,
            playerInfoProvider = playerService,
            playerListenerRegistry = playerService,
            playbackQueueControl = playerService,
            playerHost = playerService,
        )
        // The plugin is attached before it joins the queue, so it holds its AttachInfo before it
        // receives any relayed event.
        plugin.attach(attachInfo)
        queue.add(plugin)
    }

    override fun detachPlugin(plugin: PlayerController) {
        // The plugin is detached before removal, mirroring the attach-then-add order in
        // attachPlugin.
        plugin.detach()
        queue.remove(plugin)
    }

    override fun destroy() {
        // Unregistering first stops the service from delivering new callbacks while the plugins
        // are being torn down.
        playerService.removePlaybackQueueListener(this)
        playerService.removePlayerEventListener(this)
        queue.dispatch {
            it.detach()
        }
        // Clearing after detaching means every registered plugin still gets its detach call.
        queue.clear()
    }

    /**
     * Every override below forwards its argument unchanged, including a null model, queue or item,
     * to each plugin in the queue.
     */
    override fun onModelChanged(model: PlayerModel?) {
        queue.dispatch {
            it.onModelChanged(model)
        }
    }

    override fun onPlaybackReady() {
        queue.dispatch {
            it.onPlaybackReady()
        }
    }

    override fun onPlaybackCompleted() {
        queue.dispatch {
            it.onPlaybackCompleted()
        }
    }

    override fun onPlaybackReleased() {
        queue.dispatch {
            it.onPlaybackReleased()
        }
    }

    override fun onLoadingStateChanged(loadingState: LoadingState) {
        queue.dispatch {
            it.onLoadingStateChanged(loadingState)
        }
    }

    override fun onSeekStateChanged(seekState: SeekState) {
        queue.dispatch {
            it.onSeekStateChanged(seekState)
        }
    }

    override fun onPlaybackStateChanged(currentState: PlaybackState) {
        queue.dispatch {
            it.onPlaybackStateChanged(currentState)
        }
    }

    /**
     * Forwarded on each service report, with no throttling or filtering here.
     */
    override fun onPositionUpdate(position: Long) {
        queue.dispatch {
            it.onPositionUpdate(position)
        }
    }

    override fun onBufferChanged(bufferedPosition: Long) {
        queue.dispatch {
            it.onBufferChanged(bufferedPosition)
        }
    }

    override fun onError(errorCode: ErrorCode) {
        queue.dispatch {
            it.onError(errorCode)
        }
    }

    override fun onQueueChanged(playQueue: PlayQueue?) {
        queue.dispatch {
            it.onQueueChanged(playQueue)
        }
    }

    override fun onModeChanged(playMode: PlayMode) {
        queue.dispatch {
            it.onModeChanged(playMode)
        }
    }

    override fun onItemChanged(playItem: PlayItem?) {
        queue.dispatch {
            it.onItemChanged(playItem)
        }
    }
}
