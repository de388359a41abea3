/*
 * Shows a list of announcement entries and routes each tap either to the announce callback or to
 * the app settings screen. PermissionViewModel loads the entries on the main dispatcher, and its
 * announcements LiveData feeds PermissionAdapter. BaseActivity.onCreate drives setup by calling
 * getContentView and then initContentView. Loading starts once during setup and restarts on every
 * onResume.
 */
package com.lm.components.announce.view

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bytedance.heycan.R
import com.lm.components.announce.AnnounceManager
import com.lm.components.announce.binding.AnnounceLayoutBinding
import com.lm.components.announce.c.AnnounceInfo
import com.lm.components.announce.viewmodel.PermissionViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AnnounceActivity : BaseActivity() {

    private lateinit var binding: AnnounceLayoutBinding
    lateinit var viewModel: PermissionViewModel
    private var loadJob: Job? = null
    /**
     * Entries with shown set open their announcement; the rest send the user to the app settings,
     * which matches the has_started versus settings label each row displays.
     */
    val adapter = PermissionAdapter {
        if (it.shown) {
            openAnnounce(this, it)
        } else {
            AnnounceManager.instance.openAppSettings(this)
        }
    }

    override fun getContentView(): View {
        return binding.layoutActivity
    }

    override val layoutId: Int = R.layout.yxanc_activity_announce

    override fun onCreate(savedInstanceState: Bundle?) {
        binding = DataBindingUtil.setContentView(this, layoutId)
        binding.lifecycleOwner = this
        // The binding is created before this call because the superclass onCreate calls
        // getContentView, which reads the lateinit binding and would throw if it were still unset.
        super.onCreate(savedInstanceState)
    }

    override fun initContentView(contentView: ViewGroup) {
        setupStatusBar()
        setupRecyclerView()
    }

    private fun setupStatusBar() {
        binding.toolbar.toolbarLayout.findViewById<ImageView>(R.id.navigation)!!.setOnClickListener {
            onBackPressed()
        }
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
    }

    private fun setupRecyclerView() {
        binding.recyclerPermission.adapter = adapter
        ViewModelProvider(this).get(PermissionViewModel::class.java).apply {
            loadJob = lifecycleScope.launch(Dispatchers.Main) {
                loadAnnouncements()
            }
            viewModel = this
        }
        observeViewModel()
    }

    private fun observeViewModel() {
        viewModel.announcements.observe(this) {
            adapter.setData(it)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        // Cancelling first keeps a single load job running at a time; on first start this replaces
        // the job launched during setup.
        loadJob?.cancel()
        loadJob = lifecycleScope.launch(Dispatchers.Main) {
            viewModel.loadAnnouncements()
        }
    }

    fun openAnnounce(context: Context?, info: AnnounceInfo?) {
        AnnounceManager.instance.announceCallback.show(context!!, info!!)
    }

}
