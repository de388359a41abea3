/*
 * Shows an image in a PhotoView. It loads the media path with Glide and shows the given
 * placeholder drawable until the load completes.
 */
package com.bytedance.heycan.mediaselector.preview.holder

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bytedance.heycan.R
import com.bytedance.heycan.mediaselector.media.Media
import com.github.chrisbanes.photoview.PhotoView

class ImagePreviewViewHolder(parent: ViewGroup) : BasePreviewViewHolder(
    LayoutInflater.from(parent.context).inflate(
        R.layout.layout_preview_image,
        parent,
        false
    )
) {
    private val photoView: PhotoView = itemView.findViewById(R.id.photoView)!!

    override fun bind(media: Media, placeholder: Drawable?) {
        // DST_OVER draws the preview background colour behind the image's pixels. This fills
        // transparent areas without tinting the visible content.
        photoView.colorFilter = PorterDuffColorFilter(
            photoView.context.resources.getColor(R.color.image_preview_background),
            PorterDuff.Mode.DST_OVER
        )
        // Glide binds the request to this view, so rebinding a recycled holder replaces its
        // earlier load.
        Glide.with(photoView)
            .load(media.path)
            .placeholder(placeholder)
            .into(photoView)
    }
}
