/*
 * Shows a grid of text templates: a fixed default entry first, the fetched templates after it, and
 * one full-width footer last. Clicking a template that is already downloaded selects it at once.
 * Clicking one that is not downloaded starts its download, and the template is selected when its
 * status LiveData reports it downloaded. Selection is tracked through selectedIndex and the last
 * two notified positions, so refreshSelection has to run before dispatchSelectionChange. Retry
 * requests go out through notifyListener, and clicks and download times are reported to
 * ReportManager.
 */
package com.bytedance.heycan.editor.text

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bytedance.heycan.R
import com.bytedance.heycan.editor.binding.ItemPreviewBinding
import com.bytedance.heycan.editor.binding.LottieOverlayBinding
import com.bytedance.heycan.editor.effect.DownloadStatus
import com.bytedance.heycan.editor.effect.DownloadStatus2
import com.bytedance.heycan.editor.effect.DownloadStatus2.STATUS_DOWNLOADED
import com.bytedance.heycan.editor.effect.DownloadStatus2.STATUS_DOWNLOAD_FAIL
import com.bytedance.heycan.editor.effect.DownloadStatus2.STATUS_NOT_DOWNLOAD
import com.bytedance.heycan.editor.effect.EditorItem
import com.bytedance.heycan.ui.event.SingleLiveEvent
import com.bytedance.heycan.util.report.ReportManager

class FontAdapter(var lifecycleOwner: LifecycleOwner) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The list always starts with DefaultTextTemplate, so adapter positions equal list indices,
     * the footer sits at items.size, and itemCount is never below 2.
     */
    private val items = mutableListOf<EditorItem>(
        DefaultTextTemplate
    )
    var selectListener: SingleLiveEvent<EditorItem>? = null
    var listener: OnFontRetryListener? = null
    /**
     * Holds the state of the whole list fetch; FontListPresenter writes it, and the footer binding
     * receives this adapter.
     */
    val statusLiveData = MutableLiveData(DownloadStatus.STATUS_NOT_DOWNLOAD)
    var selectedIndex = 0
    /**
     * lastNotifiedIndex and prevNotifiedIndex are the two positions touched by the latest
     * refreshSelection. Their comparison decides whether a selection event is sent.
     */
    private var lastNotifiedIndex = 0
    /**
     * Maps each template whose download was started here to the time of its latest start. A key in
     * this map also marks that an observer is already attached to that template.
     */
    private val downloadStarts = mutableMapOf<EditorItem, Long>()
    /**
     * This starting value is replaced on the first refreshSelection before any notify uses it.
     */
    private var prevNotifiedIndex = Int.MIN_VALUE
    val spanSizeLookup = FooterSpanSizeLookup()

    inner class FooterSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        init {
            // These caches hold only while span sizes depend on position and itemCount alone, as
            // getSpanSize computes them.
            isSpanIndexCacheEnabled = true
            isSpanGroupIndexCacheEnabled = true
        }

        override fun getSpanSize(position: Int): Int {
            return if (position == itemCount - 1) {
                // footer占满4列
                4
            } else {
                1
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            FontViewType.FOOTER.ordinal -> createFooterViewHolder(parent)
            // The default entry and the normal entries share one layout and holder type. They
            // differ only in how they are bound.
            FontViewType.DEFAULT.ordinal -> createNormalViewHolder(parent)
            FontViewType.NORMAL.ordinal -> createNormalViewHolder(parent)
            else -> {
                throw java.lang.IllegalArgumentException("Can't create unknown viewType $viewType")
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            // footer无需绑定
            FontViewType.FOOTER.ordinal -> {
            }
            FontViewType.DEFAULT.ordinal -> bindDefaultItem(holder as FontViewHolder, position)
            FontViewType.NORMAL.ordinal -> bindNormalItem(holder as FontViewHolder, position)
            else -> {
                throw IllegalArgumentException("Can't bind unknown viewType")
            }
        }
        when (getItemViewType(position)) {
            FontViewType.NORMAL.ordinal -> bindNormalItem(holder as FontViewHolder, position)
        }
    }

    override fun getItemCount(): Int {
        // +1为底部的footer项
        return items.size + 1
    }

    /**
     * With two templates, itemCount is 4: position 0 is DEFAULT, 1 and 2 are NORMAL, and 3 is
     * FOOTER.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> FontViewType.DEFAULT.ordinal
            itemCount - 1 -> FontViewType.FOOTER.ordinal
            else -> FontViewType.NORMAL.ordinal
        }
    }

    /**
     * Appends to the current items and does not replace them. Templates already on disk get
     * STATUS_DOWNLOADED first, so a click on them selects without downloading.
     */
    fun submitItems(list: List<EditorItem>) {
        list.forEach {
            if (it.isDownloaded()) {
                it.status.dispatchValue(STATUS_DOWNLOADED)
            }
        }
        items.addAll(list)
        notifyDataSetChanged()
    }

    private fun createNormalViewHolder(parent: ViewGroup): FontViewHolder {
        val binding = DataBindingUtil.inflate<ItemPreviewBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_font,
            parent,
            false
        ).apply {
            // This is a placeholder; bindDefaultItem or bindNormalItem sets the real selected
            // state.
            setSelected(true)
            lifecycleOwner = this@FontAdapter.lifecycleOwner
        }
        return FontViewHolder(binding)
    }

    private fun createFooterViewHolder(parent: ViewGroup): FooterViewHolder {
        val binding = DataBindingUtil.inflate<LottieOverlayBinding>(
            LayoutInflater.from(parent.context),
            R.layout.text_item_footer,
            parent,
            false
        ).apply {
            // The footer binding is given the adapter itself, so it can reach statusLiveData and
            // notifyListener.
            setTextInfo(this@FontAdapter)
            lifecycleOwner = this@FontAdapter.lifecycleOwner
        }
        return FooterViewHolder(binding)
    }

    private fun bindNormalItem(holder: FontViewHolder, position: Int) {
        val item = items[position]
        holder.binding.apply {
            setItem(item)
            // The click handler keeps the position captured at bind time. selectedIndex is set
            // before any download, so a download that finishes later selects whatever
            // selectedIndex holds by then.
            container.setOnClickListener {
                selectedIndex = position
                reportEffectSelect(item.id, item.title)
                when (getItem(position).status.value) {
                    STATUS_DOWNLOADED -> {
                        refreshSelection()
                        dispatchSelectionChange()
                    }
                    STATUS_NOT_DOWNLOAD, STATUS_DOWNLOAD_FAIL -> {
                        // One observer per item; a retry only moves its start time.
                        val observed = downloadStarts.put(item, System.currentTimeMillis()) != null
                        getItem(position).download()
                        if (!observed) getItem(position).status.observe(
                            this@FontAdapter.lifecycleOwner,
                            object : Observer<DownloadStatus2> {
                                override fun onChanged(it: DownloadStatus2) {

                                    // The cost runs from the latest start recorded in
                                    // downloadStarts, so after a retry it measures only the retry.
                                    fun reportCost(fetchState: Boolean) {
                                        ReportManager.reportEventWithData(
                                            "tech_fetch_text_template_cost",
                                            mapOf(
                                                "cost_time" to System.currentTimeMillis().minus(
                                                    downloadStarts.getValue(item)
                                                ),
                                                "effect_id" to (item.id ?: ""),
                                                "effect_name" to item.title,
                                                "fetch_state" to fetchState
                                            ),
                                            this@FontAdapter.lifecycleOwner
                                        )
                                    }
                                    // Example: the user clicks item 3 while it is downloading,
                                    // then clicks downloaded item 5. When item 3 finishes,
                                    // refreshSelection sees selectedIndex 5 again, prev and last
                                    // are both 5, and no event is sent.
                                    if (it == STATUS_DOWNLOADED) {
                                        reportCost(true)
                                        refreshSelection()
                                        dispatchSelectionChange()
                                    } else if (it == STATUS_DOWNLOAD_FAIL) {
                                        reportCost(false)
                                    }
                                }
                            }
                        )
                    }
                    else -> {}
                }
            }
            // A normal item looks selected only when it is the selected index and it is
            // downloaded. A template still downloading therefore stays unselected even after it is
            // clicked.
            setSelected(selectedIndex == position &&
                getItem(position).status.value == STATUS_DOWNLOADED)
            item.coverUrl?.run {
                Glide.with(coverImage.context).load(this).into(coverImage)
            }
            executePendingBindings()
        }
    }

    /**
     * The id and name are stored as shared parameters before the click event, so the event and
     * later reports carry them; null becomes an empty string.
     */
    fun reportEffectSelect(id: String? = null, name: String?) {
        ReportManager.putParam("text_effect_id", id ?: "")
        ReportManager.putParam("text_effect_name", name ?: "")
        ReportManager.reportEventWithData(
            "text_editor_text_effect_select",
            mapOf(
                "action" to "click"
            ),
            lifecycleOwner
        )
    }

    private fun bindDefaultItem(holder: FontViewHolder, position: Int) {
        val item = items[position]
        holder.binding.apply {
            container.setOnClickListener {
                selectedIndex = position
                // The default entry has no id and is reported under the name "无".
                reportEffectSelect(name = "无")
                refreshSelection()
                dispatchSelectionChange()
            }
            setSelected(selectedIndex == position)
            item.coverUrl?.let {
                // For the default entry, coverUrl must hold a numeric drawable resource id; toInt
                // throws NumberFormatException otherwise.
                coverImage.setImageResource(it.toInt())
            }
            executePendingBindings()
        }
    }

    /**
     * Forwards a retry request to OnFontRetryListener. FontListPresenter responds by fetching the
     * list again.
     */
    fun notifyListener() {
        listener?.onRetry()
    }

    fun setSelectedEffectId(id: String?) {
        var selectedIndex = 0
        id?.let { effectId ->
            items.indices.forEach {
                if (effectId == items[it].id) {
                    selectedIndex = it
                }
            }
        }
        this.selectedIndex = selectedIndex
        // This refreshes the view only and sends no selection event.
        refreshSelection()
    }

    /**
     * Example: lastNotifiedIndex 2 and selectedIndex 5 give prev 2 and last 5, and both rows are
     * redrawn. Selecting 5 again gives prev 5 and last 5.
     */
    fun refreshSelection() {
        prevNotifiedIndex = lastNotifiedIndex
        lastNotifiedIndex = selectedIndex
        notifyItemChanged(lastNotifiedIndex)
        notifyItemChanged(prevNotifiedIndex)
    }

    fun dispatchSelectionChange() {
        // The event is sent only when refreshSelection moved the selection, so clicking the item
        // that is already selected sends nothing.
        if (prevNotifiedIndex != lastNotifiedIndex) {
            selectListener?.dispatchValue(getItem(lastNotifiedIndex))
        }
    }

    fun getItem(position: Int) = items[position]

    class FooterViewHolder(val binding: LottieOverlayBinding) :
        RecyclerView.ViewHolder(binding.root)

    class FontViewHolder(val binding: ItemPreviewBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * The ordinals are used as the RecyclerView view-type ints, so reordering the entries changes
     * those values.
     */
    enum class FontViewType {
        NORMAL,
        FOOTER,
        DEFAULT
    }

    interface OnFontRetryListener {
        /**
         * The default body does nothing, so implementers only override it when they need to.
         */
        fun onRetry() {}
    }
}
