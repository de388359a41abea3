/*
 * Plays a video item in a looping TextureVideoView and connects it to a seek bar that belongs to
 * the hosting activity. Entering the current position resets that seek bar, installs this holder's
 * listener on it and starts playback. Leaving or completion resets the player. Taps toggle between
 * play and pause, and isPlaying records that choice so a finished drag resumes playback only if
 * the user had not paused. The adapter's pause, resume and destroy calls pause, resume and release
 * the video view.
 */
package com.bytedance.heycan.mediaselector.preview.holder

import android.app.Activity
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import com.bytedance.heycan.R
import com.bytedance.heycan.mediaselector.media.Media
import com.bytedance.heycan.mediaselector.media.Video
import com.bytedance.heycan.ui.view.TextureVideoView

class VideoPreviewViewHolder(parent: ViewGroup) :
    BasePreviewViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.layout_preview_video,
            parent,
            false
        )
    ), MediaPlayer.OnCompletionListener {
    val videoView: TextureVideoView = itemView.findViewById(R.id.video_view)!!
    /**
     * Looked up on the activity, so parent.context must be an Activity. All video holders share
     * this one bar, and onEnter points its listener at whichever holder entered.
     */
    val seekBar: SeekBar =
        (parent.context as Activity).findViewById(R.id.seekBar)!!
    private val playButton: ImageView = itemView.findViewById(R.id.play_button)!!
    var isPlaying = true
    /**
     * True during a drag, so progress callbacks do not move the thumb under the user's finger.
     */
    var isSeeking = false
    private lateinit var video: Video

    init {
        videoView.scaleType = TextureVideoView.ScaleType.FIT_CENTER
        videoView.looping = true
        videoView.setOnClickListener {
            // The toggle follows the view's actual playing state. isPlaying stores the user's
            // choice for onStopTrackingTouch.
            if (videoView.isPlaying) {
                pause()
                isPlaying = false
            } else {
                play()
                isPlaying = true
            }
        }
        videoView.setOnCompletionListener(this)
        videoView.setOnProgressChangedListener(object : TextureVideoView.ProgressListener {
            override fun onProgress(progress: Int) {
                if (!isSeeking) {
                    seekBar.progress = progress
                }
            }
        })
    }

    override fun bind(media: Media, placeholder: Drawable?) {
        // The cast throws for any media that is not a Video. The adapter only routes VIDEO items
        // to this holder.
        video = media as Video
        videoView.setVideoPathWithPlaceholder(media.path, placeholder)
    }

    override fun onCompletion(mp: MediaPlayer?) {
        resetPlayer()
    }

    override fun onEnter() {
        super.onEnter()
        seekBar.progress = 0
        // The bar's maximum is the video's duration converted to Int, and user progress is passed
        // straight to seekTo.
        seekBar.max = video.duration.toInt()
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Each user move seeks, and the resume followed by pause leaves the video
                    // stopped at the new position while dragging.
                    videoView.seekTo(progress)
                    videoView.resume()
                    videoView.pause()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isSeeking = true
                videoView.pause()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isSeeking = false
                // Playback continues only if the user had not paused by tapping before the drag.
                if (isPlaying) {
                    videoView.resume()
                }
            }
        })
        // Entering always starts playback and discards any earlier tap-pause.
        isPlaying = true
        play()
    }

    override fun onLeave() {
        super.onLeave()
        // Resetting stops the video that scrolled away and shows the play button again.
        resetPlayer()
    }

    override fun onResume() {
        super.onResume()
        play()
    }

    override fun onPause() {
        super.onPause()
        pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        videoView.release()
    }

    fun play() {
        videoView.resume()
        playButton.visibility = View.GONE
    }

    fun pause() {
        videoView.pause()
        playButton.visibility = View.VISIBLE
    }

    /**
     * Used on completion and on leave. Unlike pause, it resets the view instead of just holding
     * its position.
     */
    private fun resetPlayer() {
        videoView.reset()
        playButton.visibility = View.VISIBLE
    }
}
