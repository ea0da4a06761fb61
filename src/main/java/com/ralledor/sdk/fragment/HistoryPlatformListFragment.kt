/*
 * Lists the platforms a history account can be verified with, and reports the chosen platform with
 * its uuid and nickname to the host activity. onCreate reads a JSON array from the arguments and
 * parses it into data with Gson. An empty or missing string, or a parse failure, leaves data null.
 * onViewCreated attaches the adapter only when data is non-null, so bad input shows an empty list
 * under a blank title.
 */
package com.ralledor.sdk.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.ralledor.core.entities.VerifiablePlatform
import com.ralledor.core.logging.mdebug
import com.ralledor.sdk.activity.FragmentLoginActivity
import com.ralledor.sdk.adapter.LoginHistoryPlatformsAdapter
import com.ralledor.sdk.databinding.LoginHistoryPlatformsBinding

class HistoryPlatformListFragment : BaseFragment() {

    var adapter = LoginHistoryPlatformsAdapter()
    /**
     * Null means no usable platform list; it is written only in onCreate.
     */
    var data: List<VerifiablePlatform>? = null
    private lateinit var fragmentLoginActivity: FragmentLoginActivity

    private var _binding: LoginHistoryPlatformsBinding? = null
    private val binding get() = _binding!!

    /**
     * Passes view clicks on to the host activity.
     */
    fun buttonOnClick(view: View) {
        fragmentLoginActivity.buttonOnClick(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The host is cast to FragmentLoginActivity, which throws for any other activity.
        super.onCreate(savedInstanceState)
        // 获取 Activity 实例
        fragmentLoginActivity = activity as FragmentLoginActivity

        mdebug("history account: original data string is::::::")
        // A missing bundle and a missing key both become "", and "" maps to null data below.
        val dataString = arguments?.getString("verifiablePlatformsJson", "") ?: ""
        mdebug("history account: original data string is: $dataString")
        try {
            data = if (dataString.isEmpty()) {
                null
            } else {
                // Parses the whole string as an array, so a JSON array with two objects becomes a
                // two-item list; any text that is not a matching array throws.
                val verifiablePlatforms = Gson().fromJson(
                    dataString, Array<VerifiablePlatform>::class.java
                ).toList()
                verifiablePlatforms
            }

        } catch (e: Exception) {
            // A failure is only logged, and data keeps its previous value, which is null on first
            // creation.
            e.printStackTrace()
            mdebug("history account: original data parse failed. $dataString")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        _binding = LoginHistoryPlatformsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title is cleared whether or not data exists.
        binding.fragmentHead.commonTitle.text = ""
        val list = binding.loginHistoryPlatformsList
        // Without data, no listener, layout manager or adapter is attached, so the list stays
        // blank.
        if (data != null) {
            adapter.setOnItemClickListener(listener = object :
                LoginHistoryPlatformsAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    // A null row is skipped; otherwise its platform, uuid and nickname go to the
                    // activity.
                    val platformsData = adapter.getData(position)
                    if (platformsData != null) {
                        fragmentLoginActivity.historyItemPlatformSelected(platformsData.platform, platformsData.uuid, platformsData.nickname)
                    }
                }
            })
            list.layoutManager = LinearLayoutManager(context)
            adapter.setData(data!!)
            list.adapter = adapter
            // 刷新
            adapter.notifyDataSetChanged()
        }
    }
}
