/*
 * Renders one square gallery cell per Media in items: a thumbnail, PNG/GIF badge, video duration,
 * disabled tag, a colour mask and a checkbox showing the item's 1-based place in the selection.
 * bindItem reads viewModel.selectedMedia once, at bind time. Each ItemViewHolder also observes
 * that LiveData while its view is attached, so numbers and masks update without a rebind. Clicks
 * and checkbox events look up the media by layoutPosition and pass it to clickCallback,
 * selectCallback or viewModel.checkMediaAllowed. items should therefore change through setItems,
 * which notifies the RecyclerView.
 */
package com.bytedance.heycan.mediaselector.gallery

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bytedance.heycan.R
import com.bytedance.heycan.mediaselector.MediaSelectorViewModel
import com.bytedance.heycan.mediaselector.config.SelectorConfig
import com.bytedance.heycan.mediaselector.media.Media
import com.bytedance.heycan.mediaselector.media.Video
import com.bytedance.heycan.ui.dp
import com.bytedance.heycan.ui.view.checkbox.AnimatedCheckBox
import com.bytedance.heycan.util.DisplayUtil

class GalleryItemAdapter(val viewModel: MediaSelectorViewModel) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @JvmField
    var items: List<Media> = ArrayList()
    /**
     * Invoked when a cell's checkbox toggles, with that cell's media and the new checked state.
     */
    var selectCallback: ((Media, Boolean) -> Boolean)? = null
    var clickCallback: ((View, Media) -> Unit)? = null
    /**
     * The order of this list decides the number on each checkbox: the first selected media shows
     * "1", the third shows "3".
     */
    val selectedItems: LiveData<List<Media>> = viewModel.selectedMedia

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as ItemViewHolder, position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        println("onCreateViewHolder")
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_gallery, parent, false)
        return ItemViewHolder(view)
    }

    fun bindItem(holder: ItemViewHolder, position: Int) {
        val media: Media = this.items[position]

        //图片
        val width: Int = (DisplayUtil.getScreenWidth(holder.cover.context) - dp(60)) / 3
        Glide.with(holder.itemView.context)
            .load(media.path)
            .centerCrop()
            .dontAnimate()
            .override(width, width)
            .transition(DrawableTransitionOptions.withCrossFade(100))
            .into(holder.cover)

        // A null selection counts as empty. indexOf relies on Media equality, so selectedIndex is
        // the media's position in the selection, or -1 when it is not selected.
        val list: List<Media> = this.selectedItems.value ?: ArrayList()
        val selectedIndex = list.indexOf(media)
        val isSelected = selectedIndex >= 0
        holder.checkBox.isChecked = isSelected
        holder.checkBox.text =  if (isSelected) (selectedIndex + 1).toString() else ""

        //图片格式
        when (media.mimeType) {
            "image/png" -> {
                holder.typeText.visibility = View.VISIBLE
                holder.typeText.text = "PNG"
            }
            "image/gif" -> {
                holder.typeText.visibility = View.VISIBLE
                holder.typeText.text = "GIF"
            }
            else -> {
                // Other mime types clear and hide the badge, so a recycled holder does not keep a
                // previous cell's label.
                holder.typeText.visibility = View.GONE
                holder.typeText.text = ""
            }
        }

        //背景
        holder.itemClickView.isSelected = isSelected

        //时长
        val isVideo = media is Video
        if (isVideo) {
            holder.durationText.visibility = View.VISIBLE
            // Duration is in milliseconds and is rounded up to whole seconds. For example, 61001ms
            // becomes 62s and is shown as "01:02".
            holder.durationText.text = formatDuration(kotlin.math.ceil((media as Video).duration / 1000.0).toInt())
        } else {
            holder.durationText.visibility = View.GONE
        }

        //mask
        holder.mask.setBackgroundColor(
            //视频太长不支持选择
            if (isVideo && (media as Video).duration > viewModel.maxVideoMillis) {
                // Videos longer than maxVideoMillis get the dark mask even when selected; this
                // check comes before the selected tint.
                holder.itemClickView.resources.getColor(R.color.black_40)
            } else if (isSelected) {
                holder.itemClickView.resources.getColor(R.color.bg_item_selected)
            } else {
                Color.TRANSPARENT
            }
        )

        //禁用标签
        if (viewModel.disabledPaths.contains(media.path)) {
            // Disabled status is matched by path, not by Media equality.
            holder.extraText.text = SelectorConfig.disableTagText
            holder.extraText.visibility = View.VISIBLE
            holder.maskBottom.visibility = View.VISIBLE
        } else {
            holder.extraText.visibility = View.GONE
            holder.maskBottom.visibility = View.GONE
        }

        // Uses the same over-length test as the mask, so such videos show a dimmed checkbox.
        holder.checkBox.alpha = if (isVideo && (media as Video).duration > viewModel.maxVideoMillis) 0.4f else 1f
    }


    /**
     * 格式化视频时长
     * @param totalSeconds Int
     * @return String
     */
    private fun formatDuration(totalSeconds: Int): String {
        // Splits the total into hours, minutes and seconds. For example, 3725 gives 1, 2 and 5,
        // formatted as "01:02:05". Under an hour the hours are dropped, so 59 gives "00:59".
        val hour = totalSeconds / 3600
        val minute = (totalSeconds - hour * 3600) / 60
        val second = totalSeconds % 60

        return when {
            hour > 0 -> {
                // Values under 10 get a leading zero; larger hour counts print as they are, so 100
                // hours shows as "100".
                val hourStr = if (hour >= 10) "$hour" else String.format("0%d", hour)
                val minuteStr = if (minute >= 10) "$minute" else String.format("0%d", minute)
                val secondStr = if (second >= 10) "$second" else String.format("0%d", second)
                String.format("%s:%s:%s", hourStr, minuteStr, secondStr)
            }
            else -> {
                val minuteStr = if (minute >= 10) "$minute" else String.format("0%d", minute)
                val secondStr = if (second >= 10) "$second" else String.format("0%d", second)
                String.format("%s:%s", minuteStr, secondStr)
            }
        }
    }

    /**
     * Stores the given list reference and redraws every cell.
     */
    fun setItems(list: List<Media>) {
        this.items = list
        notifyDataSetChanged()
    }

    /**
     * Inner class, so the listeners read the adapter's current items and callbacks at event time
     * rather than at creation.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cover: ImageView = itemView.findViewById(R.id.cover)!!
        val checkBox: AnimatedCheckBox = itemView.findViewById(R.id.checkbox)!!
        val typeText: TextView = itemView.findViewById(R.id.type_text)!!
        val itemClickView: View = itemView.findViewById(R.id.item_click_view)!!
        val durationText: TextView = itemView.findViewById(R.id.duration_text)!!
        val extraText: TextView = itemView.findViewById(R.id.extra_text)!!
        val mask: View = itemView.findViewById(R.id.mask)!!
        val maskBottom: View = itemView.findViewById(R.id.gallery_item_mask_bottom)!!

        init {
            // Stores the holder as the view's tag, so code that has only the view can reach its
            // holder.
            itemView.tag = this
            //点击跳转预览页面
            itemClickView.setOnClickListener {
                // The media is resolved at click time from layoutPosition, so it matches whatever
                // list is current.
                val media = items[layoutPosition]
                clickCallback?.invoke(it, media)
            }
            // Returning false leaves long clicks unconsumed.
            itemClickView.setOnLongClickListener {
                return@setOnLongClickListener false
            }

            // multiSelect is read once, when the holder is created, not on each bind.
            checkBox.visibility = if (viewModel.multiSelect.value == true) View.VISIBLE else View.GONE
            checkBox.onToggleListener = { isChecked ->
                val media = items[layoutPosition]
                selectCallback?.invoke(media, isChecked)
            }
            // Passes the checkbox's current checked state together with the media to the view
            // model.
            checkBox.onClickListener = {
                val media = items[layoutPosition]
                viewModel.checkMediaAllowed(media, checkBox.isChecked)
            }

            // Each holder observes the selection while its view is attached, renumbering
            // checkboxes without a rebind. The cast requires the context to be a FragmentActivity.
            val selectionObserver =
                Observer<List<Media>> { selectedList ->
                    val position = layoutPosition
                    // layoutPosition is -1 while the holder is not laid out. It can also exceed
                    // the list after setItems shrinks it. Either case skips the update.
                    if (position < 0 || position >= items.size) {
                        return@Observer
                    }
                    val media = items[position]
                    val selectedIndex = selectedList.indexOf(media)
                    val isSelected = selectedIndex >= 0
                    // Repeats the selection logic of bindItem; both places must change together or
                    // cells will disagree after updates.
                    checkBox.text = if (isSelected) (selectedIndex + 1).toString() else ""
                    checkBox.isChecked = isSelected
                    itemClickView.isSelected = isSelected
                    val isVideo = media is Video
                    mask.setBackgroundColor(
                        //视频太长不支持选择
                        if (isVideo && (media as Video).duration > viewModel.maxVideoMillis) {
                            itemClickView.resources.getColor(R.color.black_40)
                        } else {
                            if (isSelected) {
                                itemClickView.resources.getColor(R.color.bg_item_selected)
                            } else {
                                Color.TRANSPARENT
                            }
                        }
                    )

                    checkBox.alpha = if (isVideo && (media as Video).duration > viewModel.maxVideoMillis) 0.4f else 1f

                }
            itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    // The activity is the lifecycle owner, so updates arrive only while it is
                    // active. On attach, LiveData sends the latest value to an active observer.
                    selectedItems.observe(itemView.context as FragmentActivity, selectionObserver)
                }

                override fun onViewDetachedFromWindow(v: View) {
                    // Removing the observer on detach leaves each holder with at most one live
                    // registration; re-attaching adds the same observer instance again.
                    selectedItems.removeObserver(selectionObserver)
                }
            })
        }
    }

}
