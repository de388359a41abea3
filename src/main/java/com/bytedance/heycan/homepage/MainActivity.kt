package com.bytedance.heycan.homepage

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.Cancellable
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.OnCompositionLoadedListener
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent
import com.bytedance.helios.sdk.utils.HeliosActivityUtils
import com.bytedance.heycan.R
import com.bytedance.heycan.homepage.api.AccountApi
import com.bytedance.heycan.homepage.api.HomeFragmentApi
import com.bytedance.heycan.homepage.api.HomepageConfig
import com.bytedance.heycan.homepage.binding.ActivityMainBinding
import com.bytedance.heycan.homepage.log.HomepageLogger
import com.bytedance.heycan.ui.base.PlainFragment
import com.bytedance.heycan.ui.util.ActivityHelper
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.heycan.util.report.ReportManager
import com.bytedance.heycan.util.thread.MainThreadUtils

class MainActivity : BaseActivity() {
    private val viewModel by lazy { ViewModelProvider(this).get(MsgCenterViewModel::class.java) }
    private lateinit var mViewPager: NoScrollViewPager
    private lateinit var mBottomRadioGroup: RadioGroup
    private var lottieComposition: Cancellable? = null
    private val lottieDrawable = LottieDrawable()

    private var fragments: ArrayList<PlainFragment> = ArrayList<PlainFragment>()
    private var currentTab = "material_upload"
    private val feedProvider = HomepageConfig.run { feedFragmentInterface.invoke() } as HomeFragmentApi
    private val profileProvider = HomepageConfig.run { profileFragmentInterface.invoke() } as HomeFragmentApi
    private val loginListener = object : AccountApi.AccountListener() {
        override fun onChanged() {
            if (HomepageConfig.account.isLoggedIn()) {
                profileProvider.release()
            } else {
                HomepageLogger.info("MainActivity", "account.isLogin: ${HomepageConfig.account.isLoggedIn()}")
                setUnreadBadgeVisible(false)
                viewModel.hasUnread.postValue(false)
                mBottomRadioGroup.check(R.id.tab_feed_upload)
            }
        }
    }

    private val observedFragments = HashSet<PlainFragment>()
    private var tabEnterTime = 0L
    private val lifecycleCallback = this::onTabVisibilityChanged

    companion object {
        private var hasEnteredForeground = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        HeliosActivityUtils.onActivityCreate(this, savedInstanceState)
        ActivityAgent.onTrace("com.bytedance.heycan.homepage.MainActivity", "onCreate", true)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        super.onCreate(null)
        val binding = DataBindingUtil.setContentView<ActivityMainBinding>(this, R.layout.activity_main)
        binding.viewModel = viewModel
        binding.lifecycleOwner = this
        setupViews()
        profileProvider.addFragmentListener(this::observeFragment)
        if (!HomepageConfig.HomepagePreferences.hasUserAgreed) {
            UserAgreementFragment().showIn(this)
        } else {
            HomepageConfig.checkAppUpgrade(this, "home_page")
        }

        if (intent.data != null || !HomepageConfig.HomepagePreferences.hasUserAgreed) {
            HomepageConfig.coreInitAfterLiveData().observe(this, Observer {
                if (it == true) {
                    if (intent.data != null) {
                        HomepageConfig.coreInitAfterLiveData().removeObservers(this)
                        HomepageConfig.tryStartLynxDebugMode(intent)
                        // 处理deeplink
                        HomepageConfig.deeplinkRouter(this, intent.data!!)
                    } else {
                        HomepageConfig.checkSchema()
                    }
                }
            })
        }
        tabEnterTime = System.currentTimeMillis()
        ReportManager.putParam("after", "material_upload")
        ReportManager.putParam("tab_name", "material_upload")

        handleLoginIntent(intent)

        HomepageConfig.account.addListener(loginListener)
        HomepageConfig.registerAppForegroundCallback(lifecycleCallback)
        ActivityHelper.onCreated(this)
        ActivityAgent.onTrace("com.bytedance.heycan.homepage.MainActivity", "onCreate", false)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(Bundle())
    }

    override fun onDestroy() {
        HeliosActivityUtils.onActivityDestroy(this)
        HomepageConfig.account.removeListener(loginListener)
        HomepageConfig.account.logout()

        HomepageConfig.unregisterAppForegroundCallback(lifecycleCallback)

        super.onDestroy()
    }

    private fun setupViews() {
        fragments = arrayListOf(
            feedProvider.createFragment("heycan://lynxview?channel=image_lynx_heycan_featured_material&bundle=pages%2Ffeed%2Ftemplate.js", this),
            HomeFeedUploadFragment.createFragment(),
            profileProvider.createFragment("heycan://lynxview?channel=image_lynx_heycan_user&bundle=pages%2Fperson_center%2Ftemplate.js", this)
        )

        mViewPager = findViewById<NoScrollViewPager>(R.id.home_container)!!

        mViewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, 0) {
            override fun getCount(): Int {
                return fragments.size
            }

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }
        }

        mViewPager.offscreenPageLimit = 3 // 预加载
        mViewPager.currentItem = 1 // 1对应的是上传页
        mBottomRadioGroup = findViewById<RadioGroup>(R.id.radioGroup)!!
        mBottomRadioGroup.check(R.id.tab_feed_upload) // 默认是上传页
        if (HomepageConfig.account.isLoggedIn()) {
            HomepageLogger.info("First Login", HomepageConfig.account.isLoggedIn().toString())
            setUnreadBadgeVisible(true)
            updateUnreadCount()
        }
        val uploadBtn = findViewById<RadioButton>(R.id.tab_feed_upload)!!
        lottieComposition = LottieComposition.Factory.fromAssetFileName(this, "heycan.json", object : OnCompositionLoadedListener {
            override fun onCompositionLoaded(composition: LottieComposition?) {
                lottieDrawable.setComposition(composition)
                lottieDrawable.setMinProgress(0.33333334f)

            }
        })
        //点击回调
        mBottomRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.tab_feed -> {
                    val feed = findViewById<RadioButton>(R.id.tab_feed)!!
                    if (feed.isChecked) {
                        feedProvider.updateParams(hashMapOf("enter_from" to currentTab))
                        feedProvider.refresh()
                        mViewPager.currentItem = 0
                        uploadBtn.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            AppCompatResources.getDrawable(this, R.drawable.feed_upload),
                            null,
                            null
                        )
                        setCurrentTab("material")
                    }
                }
                R.id.tab_feed_upload -> {
                    val upload = findViewById<RadioButton>(R.id.tab_feed_upload)!!
                    if (upload.isChecked) {
                        mViewPager.currentItem = 1
                        uploadBtn.setCompoundDrawables(null, lottieDrawable, null, null)
                        lottieDrawable.playAnimation()
                        setCurrentTab("material_upload")
                    }
                }
                R.id.tab_my -> {
                    val my = findViewById<RadioButton>(R.id.tab_my)!!
                    if (my.isChecked) {
                        showProfileTab()
                        uploadBtn.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            AppCompatResources.getDrawable(this, R.drawable.feed_upload),
                            null,
                            null
                        )
                    }
                }
            }
        }
    }

    fun handleLoginIntent(intent: Intent) {
        if (intent.hasExtra("login") && intent.getBooleanExtra("login", false)) {
            // 触发登录流程
            HomepageConfig.account.getLoginLauncher()(this) { onLoginSuccess(it) }
        }
    }

    private fun onLoginSuccess(result: Boolean) {
        setUnreadBadgeVisible(true)
        updateUnreadCount()
    }

    fun selectTabFromIntent(intent: Intent) {
        // 检查是否有选中标签页的指令
        if (intent.hasExtra("selected_tab")) {
            val selectedTab = intent.getStringExtra("selected_tab")
            if (selectedTab.isNullOrEmpty()) return

            // 根据标签名称选择对应的标签页
            val tabId = when (selectedTab) {
                "material" -> R.id.tab_feed
                "material_upload" -> R.id.tab_feed_upload
                "profile" -> R.id.tab_my
                else -> R.id.tab_feed_upload // 默认选择上传页
            }

            // 设置选中状态 (as a tap does: RadioGroup.check calls the listener again for the same tab,
            // which would start the Me tab's login twice)
            findViewById<RadioButton>(tabId)!!.isChecked = true
        }
    }

    fun showProfileTab() {
        val account = HomepageConfig.account
        if (account.isLoggedIn()) {
            setUnreadBadgeVisible(true)
            updateUnreadCount()
            profileProvider.refresh()
            mViewPager.currentItem = 2
            setCurrentTab("profile")
            return
        }
        setUnreadBadgeVisible(false)
        account.getLoginLauncher()(this) {
            onLoginResult(it)
        }
    }

    private fun onLoginResult(isLogin: Boolean) {
        runOnUiThread {
            if (isLogin) {
                setUnreadBadgeVisible(true)
                updateUnreadCount()
                profileProvider.refresh()
                mViewPager.currentItem = 2
                setCurrentTab("profile")
            } else {
                if (currentTab == "material_upload") {
                    mBottomRadioGroup.check(R.id.tab_feed_upload)
                } else if (currentTab == "material") {
                    mBottomRadioGroup.check(R.id.tab_feed)
                }
            }
        }
    }

    fun setCurrentTab(tab: String) {
        if (currentTab == tab) {
            return
        }
        currentTab = tab

        ReportManager.putParam("after", currentTab)
        ReportManager.reportEvent("enter_tab", this)

        ReportManager.putParam("before", currentTab)
        ReportManager.putParam("stay_time", System.currentTimeMillis() - tabEnterTime)
        ReportManager.reportEvent("stay_tab", this)
        tabEnterTime = System.currentTimeMillis()
        ReportManager.putParam("tab_name", tab)
    }

    fun updateUnreadCount() {
        if (HomepageConfig.HomepagePreferences.unreadCountCache > 0) viewModel.hasUnread.postValue(true) else viewModel.hasUnread.postValue(false)
        viewModel.fetchUnreadCount(this)
        HomepageLogger.info("MainActivity", "updateUnreadCount")
    }

    fun setUnreadBadgeVisible(visible: Boolean) {
        viewModel.updateNotifyVisible(visible)
    }

    private fun onTabVisibilityChanged(visible: Boolean) {
        if (visible) {
            if (!hasEnteredForeground) {
                hasEnteredForeground = true
            } else {
                ReportManager.putParam("before", "hot_start")
            }

            ReportManager.reportEvent("enter_tab", this)

            ReportManager.putParam("before", currentTab)
            tabEnterTime = System.currentTimeMillis()
        } else {
            ReportManager.putParam("stay_time", System.currentTimeMillis() - tabEnterTime)
            ReportManager.reportEvent("stay_tab", this)
        }
    }

    private fun observeFragment(fragment: PlainFragment) {
        if (!observedFragments.contains(fragment)) {
            fragment.viewLifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                fun onResume() {
                    updateUnreadCount()
                }
            })
            observedFragments.add(fragment)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // 在主线程执行
        MainThreadUtils.postOnMainThread({
            intent?.let { handleNewIntent(it) }
        })
    }

    private fun handleNewIntent(intent: Intent) {
        // 处理登录
        handleLoginIntent(intent)

        // 检查是否有选中标签页的指令
        selectTabFromIntent(intent)
    }

    override fun onPause() {
        HeliosActivityUtils.onActivityPause(this)
        super.onPause()
    }

    override fun onResume() {
        HeliosActivityUtils.onActivityResume(this)
        ActivityAgent.onTrace("com.bytedance.heycan.homepage.MainActivity", "onResume", true)
        super.onResume()
        ActivityAgent.onTrace("com.bytedance.heycan.homepage.MainActivity", "onResume", false)
    }

    override fun onStart() {
        HeliosActivityUtils.onActivityStart(this)
        ActivityAgent.onTrace("com.bytedance.heycan.homepage.MainActivity", "onStart", true)
        super.onStart()
        ActivityAgent.onTrace("com.bytedance.heycan.homepage.MainActivity", "onStart", false)
    }

    override fun onStop() {
        HeliosActivityUtils.onActivityStop(this)
        super.onStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        ActivityAgent.onTrace("com.bytedance.heycan.homepage.MainActivity", "onWindowFocusChanged", true)
        super.onWindowFocusChanged(hasFocus)
    }
}
