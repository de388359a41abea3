/*
 * Keeps process-wide, replaceable factories for players and adapters, preset to default
 * implementations; initialized is a plain public flag that this object never reads or sets itself.
 */
package com.bytedance.ies.xelement

import android.content.Context
import com.bytedance.ies.xelement.api.Adapter
import com.bytedance.ies.xelement.api.Player
import com.bytedance.ies.xelement.defaultimpl.adapter.DefaultAdapter
import com.bytedance.ies.xelement.defaultimpl.player.impl.DefaultPlayer
import com.zenlafen.tasm.behavior.LynxContext

object PlayerFactoryHolder {

    /**
     * Default factory: each create call builds a new DefaultPlayer from the same three arguments.
     */
    private val defaultPlayerFactory = object : Player.Factory {
        override fun create(context: Context, lynxContext: LynxContext, playerType: Int): Player {
            return DefaultPlayer(context, lynxContext, playerType)
        }
    }
    var playerFactory : Player.Factory = defaultPlayerFactory
    var adapterFactory : Adapter.Factory = DefaultAdapter.Factory()
    var initialized = false

}
