/*
 * Shows the upload tasks of one material type in a list and reports deletions and selection
 * counts. onCreateView takes the activity-scoped PublishUploadViewModel, inflates the binding,
 * installs PublishListAdapter and subscribes to events, and only then binds UploadListViewModel to
 * the shared task manager for the type stored in the arguments. From there, task-manager changes
 * flow through UploadListViewModel.adapterUpdates into TaskListObserver, which hands the rebuilt
 * lists and row positions to the adapter. Upload and retry events act on the checked rows the
 * adapter currently holds, and onDestroyView detaches the list model from the manager again.
 */
package com.bytedance.heycan.publish.upload

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.heycan.R
import com.bytedance.heycan.publish.databinding.UploadListBinding
import com.bytedance.heycan.publish.upload.adapter.PublishListAdapter
import com.bytedance.heycan.publish.upload.task.PublishTaskManager
import com.bytedance.heycan.publish.upload.task.TaskData
import com.bytedance.heycan.ui.base.PlainFragment
import com.bytedance.heycan.util.report.ReportManager

class UploadFragment : PlainFragment() {

    private var binding: UploadListBinding? = null

    /**
     * Created directly, not through ViewModelProvider, so it lives with this fragment instance and
     * is bound to the task manager again in each onCreateView.
     */
    private val listViewModel = UploadListViewModel()

    /**
     * Assigned at the start of onCreateView, and reading it earlier throws
     * UninitializedPropertyAccessException. It is scoped to the activity, so every fragment of the
     * activity shares this instance and its task manager.
     */
    lateinit var publishUploadViewModel: PublishUploadViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        publishUploadViewModel = ViewModelProvider(requireActivity())[PublishUploadViewModel::class.java]
        binding = DataBindingUtil.inflate<UploadListBinding>(inflater, R.layout.fragment_upload, container, false)
        return binding?.apply {
            root.tag = this
            lifecycleOwner = this@UploadFragment
            setViewModel(listViewModel)
            // The adapter must exist before applyArguments binds the task manager, because binding
            // refreshes the lists and TaskListObserver casts the adapter without a safe cast.
            setupRecyclerView(this)
            observeViewModels(this)
            applyArguments()
        }?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches both listeners so later task-manager changes no longer refresh this list; the
        // next onCreateView binds them again.
        listViewModel.unbindTaskManager()
    }

    private fun setupRecyclerView(binding: UploadListBinding) {
        binding.listRecycler.apply {
            adapter = PublishListAdapter(
                this@UploadFragment,
                publishUploadViewModel.taskManager,
                listViewModel,
                onItemAction = {
                    publishUploadViewModel.updateHasChecked()
                    fun computeMaterialCount(): Int {
                        // Counts checked tasks across every type and state, not only this page's
                        // type.
                        var materialCount = 0
                        // For example, two checked video tasks that are pending plus one checked
                        // sticker task that failed give a count of 3.
                        publishUploadViewModel.taskManager.also {
                            for (type in PublishTaskManager.TYPE_RANGE) {
                                for (state in PublishTaskManager.STATE_RANGE) {
                                    val tasks = it.getTasks(type, state)
                                    for (task in tasks) {
                                        if (task.checked) {
                                            materialCount++
                                        }
                                    }
                                }
                            }
                        }
                        return materialCount
                    }
                    ReportManager.putParam("material_cnt", computeMaterialCount(),requireActivity())

                },
                onSelectionChanged = {
                    publishUploadViewModel.expand()
                }
            )
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        }
    }

    private fun observeViewModels(binding: UploadListBinding) {
        listViewModel.adapterUpdates.observe(viewLifecycleOwner, TaskListObserver(binding))
        publishUploadViewModel.uploadEvent.observeAction(viewLifecycleOwner) {
            (binding.listRecycler.adapter as? PublishListAdapter)?.apply {
                // Iterates a copy, so the loop is unaffected if the list changes while tasks are
                // removed.
                publishingList.toTypedArray().forEach {
                    // Only checked tasks are removed and reported; the rest are skipped.
                    if (!it.checked) return@forEach
                    publishUploadViewModel.taskManager.removeTask(it)
                    reportDeleteResult(it.taskType, "publishing", true)
                }
                (publishFailedList.clone() as List<TaskData>).forEach {
                    if (!it.checked) return@forEach
                    publishUploadViewModel.taskManager.removeTask(it)
                    reportDeleteResult(it.taskType, "publish_fail", true)
                }
            }
        }
        // Reports the same checked tasks as failed, without removing them.
        publishUploadViewModel.retryEvent.observeAction(viewLifecycleOwner) {
            (binding.listRecycler.adapter as? PublishListAdapter)?.apply {
                publishingList.toTypedArray().forEach {
                    if (!it.checked) return@forEach
                    reportDeleteResult(it.taskType, "publishing", false)
                }
                (publishFailedList.clone() as List<TaskData>).forEach {
                    if (!it.checked) return@forEach
                    reportDeleteResult(it.taskType, "publish_fail", false)
                }
            }
        }
    }

    /**
     * Maps material types 0, 1 and 2 to sticker, video and audio, and any other type to an empty
     * name, then sends one delete_publish_material_finish event. It is called once per checked
     * task, so deleting three tasks sends three events.
     */
    fun reportDeleteResult(materialType: Int, publishStatus: String, success: Boolean) {
        val materialTypeName = when (materialType) {
            0 -> "sticker"
            1 -> "video"
            2 -> "audio"
            else -> ""
        }
        ReportManager.reportEventWithData(
            "delete_publish_material_finish",
            mapOf(
                "material_type" to materialTypeName,
                "publish_status" to publishStatus,
                "status" to if (success) "success" else "fail"
            ), requireActivity()
        )
    }


    private fun applyArguments() {
        arguments?.also {
            // getInt returns 0 when the key is missing, so a bundle without a type falls back to
            // type 0.
            val type = it.getInt(ARG_TYPE)
            // Binding runs refreshLists at once, which can dispatch adapterUpdates; that is why
            // setupRecyclerView and observeViewModels run before this in onCreateView.
            listViewModel.bindTaskManager(type, publishUploadViewModel.taskManager)
            publishUploadViewModel.confirmEvent.dispatchValue()

            val materialTypeName = when (type) {
                0 -> "sticker"
                1 -> "video"
                2 -> "audio"
                else -> ""
            }
            ReportManager.putParam("material_type", materialTypeName,this)
        }
    }

    /**
     * Forwards selection mode to the adapter's paused flag; before onCreateView the binding is
     * null, so the call does nothing.
     */
    fun setSelectionMode(selectionMode: Boolean) {
        (binding?.listRecycler?.adapter as? PublishListAdapter)?.setPaused(selectionMode)
    }

    fun setListBottomPadding(bottomPadding: Int) {
        // Sets left, top and right padding to 0 while changing the bottom.
        binding?.listRecycler?.setPadding(0, 0, 0, bottomPadding)
    }

    /**
     * Expects the five lists in UploadListViewModel.adapterUpdates order: publishing, failed,
     * success, then inserted and deleted (task, adapter position) pairs.
     */
    private class TaskListObserver(binding: UploadListBinding) : Observer<Array<ArrayList<*>>> {

        private val binding = binding

        override fun onChanged(lists: Array<ArrayList<*>>) {
            updateAdapter(lists)
        }

        /**
         * The casts are unchecked because of type erasure, so a list in the wrong slot only fails
         * when the adapter reads its elements.
         */
        fun updateAdapter(lists: Array<ArrayList<*>>) {
            ((binding.listRecycler.adapter) as PublishListAdapter).updateLists(
                lists[0] as ArrayList<TaskData>,
                lists[1] as ArrayList<TaskData>,
                lists[2] as ArrayList<TaskData>,
                lists[3] as ArrayList<Pair<TaskData, Int>>,
                lists[4] as ArrayList<Pair<TaskData, Int>>
            )
        }
    }

    companion object Factory {
        private const val ARG_TYPE = "type"
        /**
         * The type is carried in the arguments bundle so applyArguments can read it in
         * onCreateView, also after the system recreates the fragment.
         */
        fun newInstance(type: Int) = UploadFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_TYPE, type)
            }
        }
    }
}
