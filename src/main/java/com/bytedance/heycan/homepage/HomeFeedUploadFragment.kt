/*
 * Builds the upload tab of the homepage. It sizes three publish cards to the screen and wires the
 * buttons and banner clicks to the sticker, video and audio upload flows. It also shows a
 * publish-list entry once the user has published. Each upload flow runs a login check, then waits
 * 100 ms, then checks the storage permission and routes to a selector or hands the denial to
 * StoragePermissionHelper. A permission request stores its callback in permissionCallback, and
 * onRequestPermissionsResult invokes it. setUserVisibleHint drives banner auto-scroll, but only
 * after onCreateView has set isViewReady.
 */
package com.bytedance.heycan.homepage

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.bytedance.heycan.R
import com.bytedance.heycan.homepage.api.HomepageConfig
import com.bytedance.heycan.homepage.banner.LocalBannerItem
import com.bytedance.heycan.homepage.banner.RemoteBannerItem
import com.bytedance.heycan.homepage.banner.view.BannerView
import com.bytedance.heycan.homepage.binding.FragmentMainFeedUploadBinding
import com.bytedance.heycan.ui.base.PlainFragment
import com.bytedance.heycan.ui.dp
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.heycan.ui.util.statusBarHeight
import com.bytedance.heycan.util.preference.preferenceDelegate
import com.bytedance.heycan.util.report.ReportManager
import com.bytedance.heycan.util.thread.MainThreadUtils

class HomeFeedUploadFragment : PlainFragment() {

    private lateinit var dataBinding: FragmentMainFeedUploadBinding
    /**
     * Lazy, so the fragment-scoped ViewModel is first resolved in onCreateView, where it is bound
     * to the layout.
     */
    private val viewModel: PublishViewModel by lazy { ViewModelProvider(this).get(PublishViewModel::class.java) }

    /**
     * Persisted in the "publish" preference file under "hasPublished", with a default of false.
     * This class only ever sets it to true, from bindLiveData.
     */
    var hasPublished by preferenceDelegate(
        HomepageConfig.application, "publish", "hasPublished", false
    )

    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // This can be called before onCreateView. At that point dataBinding is still
        // uninitialized, and touching the lateinit would throw.
        if (!isViewReady) {
            return
        }
        if (isVisibleToUser) {
            // Pending scroll messages are cleared before posting. Repeated visible calls therefore
            // leave only one queued runnable; the BannerView itself is that runnable.
            dataBinding.bannerView.autoScrollHandler.removeCallbacksAndMessages(null)
            //开始滚动
            dataBinding.bannerView.autoScrollHandler.postDelayed(
                dataBinding.bannerView,
                BannerView.AUTO_SCROLL_INTERVAL
            )
        } else {
            // Hidden tab: all queued scroll runnables are dropped, so the banner stops advancing.
            dataBinding.bannerView.autoScrollHandler.removeCallbacksAndMessages(null)
        }
    }

    /**
     * Becomes true only once dataBinding is inflated and wired in onCreateView.
     */
    private var isViewReady = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dataBinding = FragmentMainFeedUploadBinding.inflate(inflater)
        dataBinding.viewModel = viewModel
        dataBinding.lifecycleOwner = this

        bindViews(dataBinding)
        bindLiveData(dataBinding)

        // Paired with stopObserving in onDestroy.
        viewModel.startObserving()

        // Top padding equals the status bar height, so the content starts below it.
        dataBinding.root.setPadding(0, requireActivity().statusBarHeight(), 0, 0)

        isViewReady = true


        return dataBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.stopObserving()
    }

    private fun bindViews(dataBinding: FragmentMainFeedUploadBinding) {
        //屏幕宽度
        val screenWidth =
            resources.displayMetrics.widthPixels - 32.dp

        val maxWidth = 400.dp

        val realWidth = (if (screenWidth > maxWidth) maxWidth else screenWidth).toFloat()


        //按比例显示
        val realHeight = (realWidth / 3.811111f).toInt()

        // Card contents are designed for a 343 dp width and scaled uniformly to the real width.
        // For example, 328 dp gives a scale of about 0.956.
        val patchScale = (realWidth) / (343f.dp)

        dataBinding.stickerPublishLayout.run {
            val layoutParams = this.layoutParams
            layoutParams.height = realHeight
            // Assigning layoutParams back makes the view request a new layout; changing the height
            // field alone would not.
            dataBinding.stickerPublishLayout.layoutParams = layoutParams
            dataBinding.stickerPublishItem.run {
                // A top-left pivot keeps the scaled item anchored to its container's corner
                // instead of shrinking toward its center.
                pivotX = 0f
                pivotY = 0f
                scaleX = patchScale
                scaleY = patchScale
            }
        }

        dataBinding.videoPublishLayout.run {
            val layoutParams = this.layoutParams
            layoutParams.height = realHeight
            dataBinding.videoPublishLayout.layoutParams = layoutParams
            dataBinding.videoPublishItem.run {
                pivotX = 0f
                pivotY = 0f
                scaleX = patchScale
                scaleY = patchScale
            }
        }

        dataBinding.audioPublishLayout.run {
            val layoutParams = this.layoutParams
            layoutParams.height = realHeight
            dataBinding.audioPublishLayout.layoutParams = layoutParams
            dataBinding.audioPublishItem.run {
                pivotX = 0f
                pivotY = 0f
                scaleX = patchScale
                scaleY = patchScale
            }
        }

        dataBinding.stickerPublishButton.setOnClickListener {
            openStickerUpload()
        }

        dataBinding.videoPublishButton.setOnClickListener {
            openVideoUpload()
        }

        dataBinding.audioPublishButton.setOnClickListener {
            openAudioUpload()
        }

        dataBinding.toolbarButton.setOnClickListener {
            // context is null when the fragment is detached, and the click then does nothing.
            context?.let { HomepageConfig.developerRouter(it) }
        }

        dataBinding.publishListButton.setOnClickListener {
            HomepageConfig.publishUploadRouter(requireActivity(), dataBinding.publishListButton)

            // Replaces the default window animations for the transition the router just triggered.
            requireActivity().overridePendingTransition(R.anim.in_from_top, R.anim.out_to_origin)
        }

        // Local banners are matched by drawable ID to pick an upload flow. An ID outside the three
        // listed opens nothing but is still reported. Remote banners open their deeplink instead.
        // index is reported as "rank".
        dataBinding.bannerView.onItemClickListener = { bannerItem, index ->
            when (bannerItem) {
                is LocalBannerItem -> {
                    when (bannerItem.drawableResId) {
                        R.drawable.image_banner_sticker -> {
                            openStickerUpload()
                        }

                        R.drawable.image_banner_video -> {
                            openVideoUpload()
                        }

                        R.drawable.image_banner_audio -> {
                            openAudioUpload()
                        }
                    }
                    ReportManager.reportEventWithData(
                        "banner_entrance",
                        mapOf(
                            "action" to "click",
                            "is_brand" to "1",
                            "banner_id" to "",
                            "project" to "",
                            "activity_url" to "",
                            "rank" to index,
                            "current_page" to "material_upload",
                        ),
                        this@HomeFeedUploadFragment
                    )

                }

                is RemoteBannerItem -> {
                    HomepageConfig.deeplinkRouter(requireContext(), Uri.parse(bannerItem.deeplink))
                    ReportManager.reportEventWithData(
                        "banner_entrance",
                        mapOf(
                            "action" to "click",
                            "is_brand" to "0",
                            "banner_id" to bannerItem.bannerId.toString(),
                            "project" to bannerItem.title.toString(),
                            "activity_url" to bannerItem.deeplink.toString(),
                            "rank" to index,
                            "current_page" to "material_upload",
                        ),
                        this@HomeFeedUploadFragment
                    )
                }
            }
        }


        //已发布过则显示发布列表
        if (hasPublished) {
            dataBinding.publishListButton.visibility = View.VISIBLE
            dataBinding.numberText.visibility = View.VISIBLE
        }

    }

    private fun bindLiveData(dataBinding: FragmentMainFeedUploadBinding) {

        // Observed with viewLifecycleOwner, so the observer is removed when the view is destroyed.
        // A count of zero never hides the entry; visibility only goes from gone to visible.
        HomepageConfig.getPublishListCountLiveData().observe(viewLifecycleOwner) {
            if (it > 0) {
                hasPublished = true
                dataBinding.publishListButton.visibility = View.VISIBLE
                dataBinding.numberText.visibility = View.VISIBLE
            }
        }

    }

    /**
     * When the config requires no login for publishing, the callback gets true at once. Otherwise
     * it gets true if already logged in, or the login launcher's result. If the fragment is
     * detached, the callback is never invoked and the flow silently stops.
     */
    private fun ensureLoggedIn(callback: (Boolean) -> Unit) {
        if (HomepageConfig.checkLoginForPublishEdit()) {
            val account = HomepageConfig.account
            if (account.isLoggedIn()) {
                callback.invoke(true)
            } else {
                context?.let {
                    account.getLoginLauncher()(it) { result ->
                        callback.invoke(result)
                    }
                }
            }
        } else {
            callback.invoke(true)
        }
    }

    fun openAudioUpload() {
        ensureLoggedIn {
            if (it) {
                // 延迟100ms
                MainThreadUtils.postDelayedOnMainThread(100) {
                    // The permission check and the report run together inside the delayed block.
                    // The report is sent right after the request is issued, whatever the
                    // permission outcome.
                    requestStoragePermission { permissionState ->
                        if (permissionState == PackageManager.PERMISSION_GRANTED) {
                            HomepageConfig.audioSelectorRouter(requireContext())
                        } else {
                            // The cast throws if the host activity is not a BaseActivity.
                            StoragePermissionHelper.requestStoragePermission(
                                requireActivity() as BaseActivity
                            )
                        }
                    }

                    // Parameters are set before reportEvent so that they accompany this event.
                    ReportManager.putParam("material_type", "audio")
                    ReportManager.putParam("current_page", "homepage")
                    ReportManager.reportEvent("material_upload_entrance_click", this)
                }
            }
        }
    }

    fun openVideoUpload() {
        ensureLoggedIn {
            if (it) {
                // 延迟100ms
                MainThreadUtils.postDelayedOnMainThread(100) {
                    // Same sequence as openAudioUpload; only the route and the material_type
                    // differ.
                    requestStoragePermission { permissionState ->
                        if (permissionState == PackageManager.PERMISSION_GRANTED) {
                            // 1: 视频
                            HomepageConfig.mediaRouter(requireContext(), 1)
                        } else {
                            StoragePermissionHelper.requestStoragePermission(
                                requireActivity() as BaseActivity
                            )
                        }
                    }

                    ReportManager.putParam("material_type", "video")
                    ReportManager.putParam("current_page", "homepage")
                    ReportManager.reportEvent("material_upload_entrance_click", this)
                }
            }
        }
    }

    fun openStickerUpload() {
        ensureLoggedIn {
            if (it) {
                // 延迟100ms
                MainThreadUtils.postDelayedOnMainThread(100) {
                    // Same sequence as openAudioUpload; only the route and the material_type
                    // differ.
                    requestStoragePermission { permissionState ->
                        if (permissionState == PackageManager.PERMISSION_GRANTED) {
                            // 0: 表情
                            HomepageConfig.mediaRouter(requireContext(), 0)
                        } else {
                            StoragePermissionHelper.requestStoragePermission(
                                requireActivity() as BaseActivity
                            )
                        }
                    }

                    ReportManager.putParam("material_type", "sticker")
                    ReportManager.putParam("current_page", "homepage")
                    ReportManager.reportEvent("material_upload_entrance_click", this)
                }
            }
        }
    }

    /**
     * Holds only the most recent pending callback. A second request before the result arrives
     * replaces the first, and the field is not cleared after use.
     */
    private var permissionCallback: ((Int) -> Unit)? = null

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 存储权限
        if (requestCode == 10011 && grantResults.isNotEmpty()) {
            // grantResults[0] is checked because exactly one permission is requested.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ReportManager.reportEventWithData(
                    "sys_permission_popup",
                    mapOf("action" to "all_photos"),
                    this
                )
            } else {
                ReportManager.reportEventWithData(
                    "sys_permission_popup",
                    mapOf("action" to "cancel"),
                    this
                )
            }
            // The outcome is reported before the callback runs, so a denial both logs "cancel" and
            // triggers the helper path in the upload method.
            permissionCallback?.invoke(grantResults[0])
        }
    }

    @Suppress("DEPRECATION")
    fun requestStoragePermission(callback: (Int) -> Unit) {
        // If the permission is already granted, the callback runs synchronously, with no popup
        // report and no stored callback.
        val permissionState = storagePermissionState()
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            callback.invoke(permissionState)
        } else {
            ReportManager.putParam("type", "photo", this)
            ReportManager.reportEventWithData(
                "sys_permission_popup",
                mapOf("action" to "show"),
                this
            )
            permissionCallback = callback
            // The fragment's own requestPermissions is used so that the result is delivered to
            // this fragment's onRequestPermissionsResult.
            requestPermissions(
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                10011
            )
        }
    }

    private fun storagePermissionState(): Int {
        // Below API 23, permissions are granted at install time, so the permission is treated as
        // granted without a check.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        } else {
            PackageManager.PERMISSION_GRANTED
        }
    }

    override fun toString(): String {
        // A fixed name replaces the default class-and-hash string.
        return "homepage"
    }

    companion object {
        /**
         * Plain factory that creates a fragment with no arguments.
         */
        fun createFragment(): HomeFeedUploadFragment {
            return HomeFeedUploadFragment()
        }
    }
}
