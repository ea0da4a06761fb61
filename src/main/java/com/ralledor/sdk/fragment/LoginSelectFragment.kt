/*
 * Builds the login-method selection screen: it hides each platform button that PlatformFilter
 * rejects, hides the guest button for an existing device player in normal status, and hides the
 * close button when FragmentLoginActivity.isBack is false. It also builds a version label from the
 * SDK core's client info and current player. Button clicks are forwarded to the host
 * FragmentLoginActivity, which is captured in onCreate. The view binding exists only between
 * onCreateView and onDestroyView. Tapping the version label more than clickMaxCount times copies
 * diagnostic identifiers to the clipboard.
 */
package com.ralledor.sdk.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import com.ralledor.core.entities.RevealedPlatform
import com.ralledor.core.entities.TipsStatus
import com.ralledor.sdk.R
import com.ralledor.sdk.activity.FragmentLoginActivity
import com.ralledor.sdk.databinding.LoginFragmentSelectBinding
import com.ralledor.sdk.utils.AdapterUtil
import com.ralledor.sdk.utils.PlatformFilter

class LoginSelectFragment : BaseFragment() {
    private var _binding: LoginFragmentSelectBinding? = null

    /**
     * Throws NullPointerException when read outside the onCreateView to onDestroyView window,
     * because _binding is null then.
     */
    private val binding get() = _binding!!

    /**
     * The copy triggers on the 11th tap and on every tap after it, because the counter is never
     * reset after copying.
     */
    private val clickMaxCount = 10

    /**
     * Reset in onCreateView, so each recreated view starts counting from zero.
     */
    private var currentClickCount = 0

    private lateinit var fragmentLoginActivity: FragmentLoginActivity
    /**
     * Depends on onCreate having assigned fragmentLoginActivity; calling it earlier throws
     * UninitializedPropertyAccessException.
     */
    fun buttonOnClick(view: View) {
        fragmentLoginActivity.apply {
            buttonOnClick(view)
        }
    }
    /**
     * Does nothing while the fragment is detached (activity is null), so no clipboard write and no
     * toast happen then.
     */
    fun copyToClipboard(text: String, showToast: Boolean = true) {

        if (activity != null) {
            val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Copied Text", text)
            clipboard.setPrimaryClip(clip)

            if (showToast) {
                Toast.makeText(activity, "Copied to clipboard", Toast.LENGTH_SHORT).show()
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires the host to be a FragmentLoginActivity; any other host makes this cast throw
        // ClassCastException.
        fragmentLoginActivity = activity as FragmentLoginActivity
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = LoginFragmentSelectBinding.inflate(inflater, container, false)
        val root: LinearLayout = binding.root
        currentClickCount = 0
        return root
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.fragmentHead.commonTitle.text = ""

        binding.registerPrivacy.setContent(  resources.getString(R.string.agree_policy))

        // GONE removes the button and its space, so the remaining platform buttons close up in the
        // layout.
        if(!PlatformFilter.filter(RevealedPlatform.GOOGLE)) {
            binding.loginStyleSelectorGoogle.visibility = View.GONE
        }

        if(!PlatformFilter.filter(RevealedPlatform.FACEBOOK)) {
            binding.loginStyleSelectorFacebook.visibility = View.GONE
        }

        if(!PlatformFilter.filter(RevealedPlatform.EMAIL)) {
            binding.loginStyleSelectorEmail.visibility = View.GONE
        }

        if(!PlatformFilter.filter(RevealedPlatform.VK)) {
            binding.loginStyleSelectorVk.visibility = View.GONE
        }

        if(!PlatformFilter.filter(RevealedPlatform.LINE)) {
            binding.loginStyleSelectorLine.visibility = View.GONE
        }

        if(!PlatformFilter.filter(RevealedPlatform.KAKAO)) {
            binding.loginStyleSelectorKakao.visibility = View.GONE
        }

        // The guest button is hidden only when sdkCore and currentPlayer are non-null, the
        // platform is DEVICE and the tips status is NORMAL; a null anywhere in the chain gives
        // null, which is not true, so the button stays visible.
        if(AdapterUtil.sdkCore?.run {
                currentPlayer.let { player ->
                    player?.platform == RevealedPlatform.DEVICE &&
                            player.tipsInfo.status == TipsStatus.NORMAL

                }
            } == true) {
            binding.loginStyleSelectorGuest.visibility = View.GONE
        }

        if (!FragmentLoginActivity.isBack) {
            // INVISIBLE keeps the close button's space, so the header layout does not shift.
            binding.fragmentHead.commonClose.visibility = View.INVISIBLE
        }

        // For example, clientVersion "1.2" with build "34" gives "1.2(34)". A null sdkCore or
        // clientInfo gives "", so the label then begins with a space before V6.5.7.
        val clientVersion = AdapterUtil.sdkCore?.run {
            clientInfo?.let { clientInfo ->
                "${clientInfo.clientVersion}(${clientInfo.clientBuildVersion})"
            }}?: ""
        val sbVersion = StringBuilder("$clientVersion V6.5.7")

        // Appends a dash and the upper-cased first character of the player's platform string; for
        // example, "google" turns "1.2(34) V6.5.7" into "1.2(34) V6.5.7-G". Nothing is appended
        // when there is no current player.
        AdapterUtil.sdkCore?.run {
            currentPlayer?.let { player ->
                sbVersion.append("-")
                sbVersion.append(player.platform.platform.first().toString().uppercase())
            }
        }

        binding.textSdkVersion.text = sbVersion.toString()
        // Tapping the version label repeatedly copies diagnostic identifiers to the clipboard
        binding.textSdkVersion.setOnClickListener {
            currentClickCount++
            if (currentClickCount > clickMaxCount) {
                // Each missing value becomes an empty string, except the TdDistinctId value, which
                // is inserted as is; trimIndent strips the shared leading indentation from every
                // line.
                val data = """
                    DeviceId：${AdapterUtil.sdkCore?.clientInfo?.deviceId?:""}
                    PlayerId：${AdapterUtil.sdkCore?.currentPlayer?.playerId?:""}
                    RoleId：${AdapterUtil.sdkCore?.currentGameRole?.roleId?:""}
                    ServerId：${AdapterUtil.sdkCore?.currentGameRole?.serverId?:""}
                    TdDistinctId: ${AdapterUtil.sharingData.tdDistinctId}
                    AdjustId：${AdapterUtil.sdkCore?.engine?.persistentStorage?.get("adjustAdid") ?: ""}
                """.trimIndent()
                copyToClipboard(data)
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference stops the fragment from holding the destroyed view hierarchy
        // while it stays on the back stack.
        _binding = null
    }
}
