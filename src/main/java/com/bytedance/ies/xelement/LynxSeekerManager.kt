/*
 * Backs a Lynx seek-bar element with a SeekBarView and turns the bar's state reports into Lynx
 * events. createView hands off to createSeekBarView, which installs a reporter that maps the three
 * seek states to events carrying the reported data. Those events go out through the context's
 * event emitter. The currentDuration and duration props write straight to the view, and setting
 * duration also enables the bar and sets its maximum.
 */
package com.bytedance.ies.xelement

import android.content.Context
import com.bytedance.ies.xelement.seeker.SeekBarView
import com.zenlafen.tasm.b.c_2
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.LynxProp
import com.zenlafen.tasm.behavior.ui.LynxUI

class LynxSeekerManager(context: LynxContext?) : LynxUI<SeekBarView>(context) {
    override fun createView(context: Context?): SeekBarView {
        return createSeekBarView(context)
    }


    protected fun createSeekBarView(context: Context?): SeekBarView {
        val seekBar = SeekBarView(context)
        // Known seek states are sent as events carrying the reported data; any other state is dropped.
        seekBar.setStateReporter { state: String, data: Map<String, Any>, _: SeekBarView ->
            var eventName: String = "";
            // Stays empty for unrecognised states, which are never sent anyway.
            var params: Map<String, Any> = emptyMap()
            when {
                state.equals("seekbegin") -> {
                    eventName = "seekbegin";
                    params = data;
                }
                state.equals("seekchanged") -> {
                    eventName = "seekchanged";
                    params = data;
                }
                state.equals("seekend") -> {
                    eventName = "seekend";
                    params = data;
                }
                else -> {
                    // An empty name is the marker checked below to skip emitting.
                    eventName = "";
                }
            }

            // If the context or its emitter is null, the report is dropped without error.
            val eventEmitter = mContext?.eventEmitter
            if ((eventEmitter != null)) {
                if (eventName.isNotEmpty()) {
                    val event = c_2(sign, eventName)
                    // Each reported entry is copied onto the event under its own key before
                    // sending.
                    for ((key, value) in params) {
                        event.a(key, value)
                    }
                    eventEmitter.a(event)
                }

            }
        }
        return seekBar
    }


    companion object {

    }

    @LynxProp(name = "currentDuration")
    fun setProgress(progressInt: Int) {
        mView.setProgress(progressInt)

    }

    @LynxProp(name = "duration")
    fun setDuration(duration: Int) {
        // The bar is enabled only here, so it becomes enabled once a duration arrives.
        mView.setEnabled(true)
        mView.setMax(duration)
    }

}
