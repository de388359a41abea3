/*
 * Lets the user pick a time range of a video or GIF and passes that range into the shared
 * EditorViewModel. newInstance stores the path, maximum duration and editor-parameter JSON as
 * arguments and also parses the JSON into a TrimmingParam. onCreateView inflates the layout, gets
 * the activity-scoped EditorViewModel, binds callbacks, loads either the video file or the GIF
 * frames, and then applies the saved range. The player and GIF frame provider may arrive before or
 * after the view exists, so setPlayer and setGifProvider check whether trimmingView is initialized
 * and otherwise leave the work to onCreateView. Playing state and positions flow from the view
 * model into the view, while cursor play/stop events and range edits flow back as
 * trimPreviewPlaying and cropRange updates.
 */
package com.bytedance.heycan.editor.trimming.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bytedance.dreamworks.IPlayer
import com.bytedance.heycan.R
import com.bytedance.heycan.editor.EditorViewModel
import com.bytedance.heycan.editor.export.ExportReadiness
import com.bytedance.heycan.editor.export.TrimmingParam
import com.bytedance.heycan.editor.g.Logger2
import com.bytedance.heycan.editor.mediaedit.MediaEditFragment
import com.bytedance.heycan.util.media.MimeTypes
import com.bytedance.heycan.util.report.ReportManager
import org.json.JSONObject

class TrimmingFragment : Fragment() {
    /**
     * Set only in onCreateView. Anything that reads it earlier, including rangeChangedCheck,
     * throws, which is why setPlayer and setGifProvider test isInitialized first.
     */
    lateinit var trimmingView: TrimmingView
    private lateinit var editorViewModel: EditorViewModel

    var trimmingParam: TrimmingParam? = null

    /**
     * Readiness is whatever trimmingView.isRangeChanged() returns, so this check only works after
     * the view has been created.
     */
    val rangeChangedCheck = object : ExportReadiness {
        override fun isReady(): Boolean {
            return trimmingView.isRangeChanged()
        }
    }

    private var player: IPlayer? = null

    /**
     * Source of GIF frames. When frames arrive they go to trimmingView, and trimmingParam is
     * applied again on top of them.
     */
    private var gifProvider: MediaEditFragment.FrameProvider? = null

    companion object Factory {
        fun newInstance(
            filePath: String,
            duration: Int,
            editorParamJson: String
        ): TrimmingFragment {
            val bundle = Bundle()
            bundle.putString("path", filePath)
            bundle.putInt("max_duration", duration)
            bundle.putString("editor_param", editorParamJson)
            val trimmingParam = trimmingParamOf(editorParamJson)
            // trimmingParam is set as a field; its JSON is also kept in the arguments for recreation.
            return TrimmingFragment().also { it.arguments = bundle; it.trimmingParam = trimmingParam }
        }

        /**
         * Null or empty JSON gives a null TrimmingParam. A missing "begin" or "end" key reads as 0
         * through optLong, so {"begin":500} becomes TrimmingParam(500, 0). Non-empty text that is
         * not a JSON object makes JSONObject throw.
         */
        private fun trimmingParamOf(editorParamJson: String?) = editorParamJson?.takeIf { it.isNotEmpty() }
            ?.let { JSONObject(it).let { json -> TrimmingParam(json.optLong("begin"), json.optLong("end")) } }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_duration_clip, container, false).apply {
            // Scoped to the activity, so this fragment shares playing, duration and crop state
            // with the rest of the editor.
            editorViewModel = ViewModelProvider(requireActivity()).get(EditorViewModel::class.java)

            trimmingView = findViewById<TrimmingView>(R.id.trimming_view)!!
            trimmingView.initThumbnailList()
            trimmingView.player = player
        }

        arguments?.let {
            val file = it.getString("path")
            // A fragment recreated by the system has lost this field, so the param is parsed again
            // from the saved "editor_param" argument.
            if (trimmingParam == null) trimmingParam = trimmingParamOf(it.getString("editor_param"))
            if (file != null) {

                // getInt yields 0 when "max_duration" is absent, which leaves a slider range of
                // 100..0.
                val duration = it.getInt("max_duration")
                // Must come after the apply block, because the callbacks use the editorViewModel
                // and trimmingView set there.
                bindCallbacks()

                if (MimeTypes.isVideo(file)) {
                    // The slider runs from a fixed 100 up to max_duration, e.g. 100..3000 for a
                    // duration of 3000. A file that is neither video nor GIF gets no range and no
                    // content.
                    trimmingView.setSliderRange(100L, duration.toLong())
                    trimmingView.loadVideo(file)
                    trimmingView.setupWithParam(trimmingParam)

                } else if (MimeTypes.isGif(file)) {

                    trimmingView.setSliderRange(100L, duration.toLong())
                    // gifProvider is null unless setGifProvider ran first, before this view
                    // existed. In that case it left the loading to this call.
                    gifProvider?.loadFrames {
                        trimmingView.loadGifFrames(it)
                        trimmingView.setupWithParam(trimmingParam)
                    }
                }
            }
        }
        return view
    }

    fun setPlayer(player: IPlayer) {
        this.player = player
        // The media may be ready before the pager has made this page; onCreateView then hands
        // the player on.
        if (::trimmingView.isInitialized) trimmingView.player = player
    }

    fun bindCallbacks() {
        // The view is the lifecycle owner, so these observers stay registered while the
        // fragment's view lives.
        editorViewModel.playing.observe(viewLifecycleOwner, Observer {
            trimmingView.setPlaying(it)
        })

        // Each duration value is used as a seek position, so the cursor in the view follows it.
        editorViewModel.duration.observe(viewLifecycleOwner, Observer {
            Logger2.error("TrimmingView", "seekbarLiveData: $it")
            trimmingView.seekTo(it)
        })

        trimmingView.cursorOnPlayCallback = {
            // Cursor events from a hidden panel must not toggle trimPreviewPlaying.
            if (isVisible) {
                editorViewModel.trimPreviewPlaying.dispatchValue(true)
            }
        }

        trimmingView.cursorOnStopCallback = {
            if (isVisible) {
                editorViewModel.trimPreviewPlaying.dispatchValue(false)
            }
        }

        // The view reports a start and a length, while cropRange holds a start and an end, e.g.
        // start 200 with length 1500 becomes (200, 1700). Every callback also sends a report
        // event.
        trimmingView.onTrimmingCallback = { start, duration ->
            editorViewModel.cropRange.postDispatchValue(start to start + duration)
            ReportManager.putParam("function", "time_tailor")
            ReportManager.reportEvent("time_tailor_click", requireActivity())
        }
    }

    fun setGifProvider(provider: MediaEditFragment.FrameProvider) {
        gifProvider = provider

        // Before the view is created, onCreateView loads the frames instead.
        if (!::trimmingView.isInitialized) return
        provider.loadFrames {
            trimmingView.loadGifFrames(it)
            trimmingView.setupWithParam(trimmingParam)
        }
    }

    /**
     * The returned tag is the same value given to ReportManager as "function".
     */
    override fun toString(): String {
        return "time_tailor"
    }
}
