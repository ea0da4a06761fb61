/*
 * Shows the account's login history as a list and passes item and footer taps to the hosting
 * FragmentLoginActivity. onViewCreated observes the HistoryViewModel's loginHistories. It copies
 * each emitted list into data and rebuilds the list through updateUI. A fetch is requested only
 * while data is still empty. The host activity is stored in onCreate, so onCreate must run before
 * buttonOnClick or either list listener is used.
 */
package com.ralledor.sdk.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralledor.core.entities.LoginHistory
import com.ralledor.core.logging.mdebug
import com.ralledor.sdk.R
import com.ralledor.sdk.activity.FragmentLoginActivity
import com.ralledor.sdk.adapter.LoginHistoryAdapter
import com.ralledor.sdk.databinding.LoginHistoryBinding
import com.ralledor.sdk.view.HistoryViewModel

class HistoryFragment : BaseFragment() {
    private var _binding: LoginHistoryBinding? = null
    /**
     * Non-null view of _binding: it is usable only after onCreateView has run, and it throws while
     * _binding is null.
     */
    private val binding get() = _binding!!

    var adapter = LoginHistoryAdapter()
    /**
     * Holds the last list the view model emitted. It starts empty, and that empty state is what
     * triggers the first fetch.
     */
    var data = emptyList<LoginHistory>()
    private lateinit var fragmentLoginActivity: FragmentLoginActivity

    /**
     * Forwards a view click to the host activity; it throws if it is called before onCreate has
     * set fragmentLoginActivity.
     */
    fun buttonOnClick(view: View) {
        fragmentLoginActivity.buttonOnClick(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Right after super, the host activity is cast to FragmentLoginActivity, and that cast
        // throws if any other activity hosts this fragment.
        super.onCreate(savedInstanceState)
        // 获取 Activity 实例
        fragmentLoginActivity = activity as FragmentLoginActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = LoginHistoryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // viewModels() scopes the model to this fragment, so every view this fragment instance
        // creates shares the same model.
        val viewModelHistory: HistoryViewModel by viewModels()
        // Bound to viewLifecycleOwner, so emissions stop once the view is destroyed and updateUI
        // never runs without a view.
        viewModelHistory.loginHistories.observe(viewLifecycleOwner) { loginHistories ->
            data = loginHistories
            updateUI()
        }

        // data outlives the view, so a recreated view that already had entries skips the fetch and
        // relies on the observer.
        if (data.isEmpty()) {
            viewModelHistory.fetchHistoryAccounts()
        }
    }

    /**
     * Runs on every emission: it re-registers both listeners, attaches a new LinearLayoutManager,
     * and hands data to the adapter before forcing a full redraw.
     */
    private fun updateUI() {
        val list: RecyclerView = binding.loginHistoryList
        mdebug("history account: original adapter is null")
        this.adapter.setOnItemClickListener(
            listener = object : LoginHistoryAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    // The row is looked up in the adapter at tap time, and a null result is
                    // dropped instead of being forwarded.
                    val historyData = this@HistoryFragment.adapter.getData(position)
                    if (historyData != null) {
                        fragmentLoginActivity.historyItemClick(historyData)
                    }
                }
            },
            footerListener = object : LoginHistoryAdapter.OnItemClickListener {
                // The footer ignores the position and only notifies the activity.
                override fun onItemClick(position: Int) {
                    fragmentLoginActivity.historyFooterItemClick()
                }
            })

        list.layoutManager = LinearLayoutManager(context)
        this.adapter.setData(data)
        list.adapter = this.adapter

        // 列表页
        binding.fragmentHeadLayout.commonTitle.text =
            getString(R.string.login_select_one_account)

        /**
         * 在列表界面，没有 back 键显示，隐藏返回按钮
         */
        if (!FragmentLoginActivity.isBack) {
            // INVISIBLE keeps the button's space, so the title does not shift.
            binding.fragmentHeadLayout.commonClose.visibility = View.INVISIBLE
        }

        // 设置 adapter.data
        adapter.setData(data)
        // 触发刷新
        adapter.notifyDataSetChanged()
        binding.getRoot().requestLayout()
    }
}
