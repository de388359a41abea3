/*
 * Lynx UI element that wraps a VideoDockerView taken from the provider registered in
 * VideoDockerConfigHolder. Each @LynxProp setter logs its value and forwards it to the matching
 * view setter, and onPropsUpdated then asks the view to apply the batch. The "__control" prop
 * carries commands instead of state: it is parsed from a three-part string and dispatched to the
 * view's fullscreen, play, seek or pause calls.
 */
package com.lm.components.lynx.view.videodocker

import android.content.Context
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.LynxProp
import com.zenlafen.tasm.behavior.ui.view.UISimpleView
import org.json.JSONObject

class LynxVideoDocker(context: LynxContext): UISimpleView<VideoDockerView>(context){

    override fun createView(context: Context?): VideoDockerView? {
        // A null context fails here with a NullPointerException instead of yielding no view.
        return createVideoView(context!!)
    }

    protected fun createVideoView(context: Context):VideoDockerView{
        // The holder's localGUIConfig must be assigned before the first element is created, or
        // this throws UninitializedPropertyAccessException.
        return VideoDockerConfigHolder.getInstance().localGUIConfig.videoDockerProvider(context)
    }


    @LynxProp(name = "url")
    fun setSrc(videoUrl: String) {
        println("LynxVideoManager- url -> $videoUrl")
        mView.setSrc(videoUrl)
    }

    @LynxProp(name = "muted")
    fun setMuted(muted: Boolean) {
        println("LynxVideoManager- muted -> $muted")
        mView.setMuted(muted)
    }

    @LynxProp(name = "template-item")
    fun setTemplateItem(templateItem: String) {
        println("LynxVideoManager- template-item -> $templateItem")
        mView.setTemplateItem(templateItem)
    }

    @LynxProp(name = "extra")
    fun setExtra(extra: String) {
        println("LynxVideoManager- extra -> $extra")
        mView.setExtra(extra)
    }

    @LynxProp(name = "show-cut-entrance")
    fun setShowCutEntrance(showCutEntrance: Boolean) {
        println("LynxVideoManager- show-cut-entrance -> $showCutEntrance")
        mView.setShowCutEntrance(showCutEntrance)
    }

    @LynxProp(name = "focus")
    fun setFocus(focus: Boolean) {
        println("LynxVideoManager- focus -> $focus")
        mView.setFocus(focus)
    }

    @LynxProp(name = "inittime")
    fun setInitTime(initTime: Int) {
        println("LynxVideoManager- inittime -> $initTime")
        mView.setInitTime(initTime)
    }


    @LynxProp(name = "autoplay")
    fun setAutoPlay(autoPlay: Boolean) {
        println("LynxVideoManager- autoplay -> $autoPlay")
        mView.setAutoPlay(autoPlay)
    }

    @LynxProp(name = "repeat")
    fun setLoop(loop: Boolean) {
        println("LynxVideoManager- repeat -> $loop")
        mView.setLoop(loop)
    }

    @LynxProp(name = "poster")
    fun setPoster(poster: String) {
        println("LynxVideoManager- poster -> $poster")
        mView.setPoster(poster)
    }

    @LynxProp(name = "autolifecycle")
    fun setAutoLifecycle(autoLifecycle: Boolean) {
        println("LynxVideoManager- autolifecycle -> $autoLifecycle")
        mView.setAutoLifecycle(autoLifecycle)
    }

    @LynxProp(name = "rate")
    fun setRate(rate: Int) {
        println("LynxVideoManager- rate -> $rate")
        mView.setRate(rate)
    }

    @LynxProp(name = "objectfit")
    fun setObjectFit(objectFit: String) {
        println("LynxVideoManager- objectfit -> $objectFit")
        mView.setObjectFit(objectFit)
    }

    @LynxProp(name = "singleplayer")
    fun setSinglePlayer(singlePlayer: Boolean) {
        println("LynxVideoManager- singleplayer -> $singlePlayer")
        mView.setSinglePlayer(singlePlayer)
    }

    @LynxProp(name = "devicechangeaware")
    fun setDeviceChangeAware(deviceChangeAware: Boolean) {
        println("LynxVideoManager- devicechangeaware -> $deviceChangeAware")
        mView.setDeviceChangeAware(deviceChangeAware)
    }

    @LynxProp(name = "preload")
    fun setPreload(preload: Boolean) {
        println("LynxVideoManager- preload -> $preload")

        mView.setPreload(preload)
    }

    @LynxProp(name = "volume")
    fun setVolume(volume: Float) {
        println("LynxVideoManager- preload -> $volume")
        mView.setVolume(volume)
    }

    /**
     * Runs after the setters for an update have handed over their values, so applyProps sees the
     * whole batch. It is called before the base class handling.
     */
    override fun onPropsUpdated() {
        mView.applyProps()
        super.onPropsUpdated()
        println("LynxVideoManager- onPropsUpdated")
    }

    /**
     * Input that fails isControlCommand is ignored, and so is an unknown command name. Only the
     * first part selects the command, and only seek reads the second part, as JSON. For example,
     * "seek_*_{"position":1500,"play":1}_*_" followed by any third part calls seek(1500, true).
     */
    @LynxProp(name = "__control")
    fun setControl(control: String?) {
        println("LynxVideoManager- __control -> $control")
        val msg = control?.takeIf { it.isControlCommand() }
        msg?.split("_*_")?.let {
            when(it[0]){
                "requestfullscreen"->mView.requestFullscreen()
                "exitfullscreen"->mView.exitFullscreen()
                "play"->mView?.playReal()
                "seek"->{
                    // Malformed JSON falls back to an empty object, so the seek goes to position 0
                    // without playing.
                    val params = try {
                        JSONObject(it[1])
                    } catch (e: Exception) {
                        JSONObject()
                    }
                    // play is true only when the field equals 1; a missing field reads as 0.
                    mView?.seek(params.optInt("position",0),params.optInt("play")==1)
                }
                "pause"->mView?.pause()
                else -> {}
            }
        }

    }

    companion object{
        // ! 控制指令格式
        internal fun String?.isControlCommand():Boolean{
            return takeIf {
                it.isNotEmpty
            }?.split("_*_")?.takeIf { it.size==3 }?.let { true } ?: false
        }
    }
}
