/*
 * Shows the add-media page and reports how the user interacts with it. On inflation it binds the
 * activity-scoped PublishViewModel. A tap on the add button asks that model for more media and
 * reports a click event. Becoming visible reports a show event under the same event name, and the
 * two events differ only in the action parameter set just before reporting.
 */
package com.bytedance.heycan.publish.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.bytedance.heycan.R
import com.bytedance.heycan.publish.PublishViewModel
import com.bytedance.heycan.util.report.ReportManager

class AddMediaFragment : Fragment() {

    private lateinit var publishViewModel: PublishViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_add_media, container, false)
        // Scoped to the hosting activity, so this fragment and the rest of the publish screen
        // share one PublishViewModel instance.
        publishViewModel =
            ViewModelProvider(requireActivity()).get(PublishViewModel::class.java)
        setupAddMediaClick(view)
        return view
    }

    private fun setupAddMediaClick(view: View) {
        view.requireViewById<View>(R.id.add_media).setOnClickListener {
            publishViewModel.onPickMoreMedia()
            // The parameter is put right before reportEvent, so this report carries action=click
            // rather than show.
            ReportManager.putParam("action", "click")
            ReportManager.reportEvent("material_page_add", requireActivity())
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            ReportManager.putParam("action", "show")
            ReportManager.reportEvent("material_page_add", this)
        }
    }
}
