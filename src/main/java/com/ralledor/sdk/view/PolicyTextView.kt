/*
 * Turns a policy sentence into clickable text: setContent looks in the given text for the
 * terms-of-service, privacy-policy and local-legal-policy phrases taken from string resources.
 * Each phrase it finds is linked to the matching agreement URL from the SDK core. Each link is a
 * ClickSpan that opens the URL in a browser, plus a blue colour span over the same range. The
 * view's text and LinkMovementMethod are set only after all spans are attached.
 */
package com.ralledor.sdk.view

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.ralledor.core.entities.AgreementType
import com.ralledor.core.logging.mdebug
import com.ralledor.sdk.R
import com.ralledor.sdk.utils.AdapterUtil
import com.ralledor.sdk.utils.WebUtils

class PolicyTextView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    // Only the first case-sensitive match of each phrase is linked, and a missing phrase stays
    // plain text, as do all phrases when the SDK core is null.
    fun setContent(allString: String) {
        try { // 设置内容以及点击事件
            val  userAgreementStr = resources.getString(R.string.terms_service)
            val  privacyPolicyStr = resources.getString(R.string.privacy_policy)
            val  localLegalPolicyStr = resources.getString(R.string.local_legal_policy)

            mdebug("$allString $userAgreementStr $privacyPolicyStr")

            val spannable = SpannableString(allString)

            // Example: with allString "Agree to Terms" and a terms_service of "Terms", startIndex
            // is 9 and the spans cover 9 until 14.
            val startIndex: Int = spannable.toString().indexOf(userAgreementStr, 0, false)
            mdebug("service ${allString.length} $startIndex ${userAgreementStr.length}")
            if (startIndex > -1) {
                AdapterUtil.sdkCore?.let {
                    val urlStr: String = it.getAgreement(AgreementType.USER_AGREEMENT)
                    // EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is later inserted at
                    // either edge of the phrase.
                    spannable.setSpan(
                        ClickSpan(urlStr),
                        startIndex,
                        startIndex + userAgreementStr.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // The colour span is laid over the same range as the click span, and only the
                    // ClickSpan supplies the click behaviour.
                    val color: Int = Color.parseColor("#0000ff")
                    spannable.setSpan(
                        ForegroundColorSpan(color),
                        startIndex,
                        startIndex + userAgreementStr.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }

            val policyIndex: Int = spannable.toString().indexOf(privacyPolicyStr, 0, false)
            mdebug("policy ${allString.length} $policyIndex ${privacyPolicyStr.length}")
            if (policyIndex > -1) {
                AdapterUtil.sdkCore?.let {
                    val urlStr: String = it.getAgreement(AgreementType.PRIVACY_AGREEMENT)
                    spannable.setSpan(
                        ClickSpan(urlStr),
                        policyIndex,
                        policyIndex + privacyPolicyStr.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    val color: Int = Color.parseColor("#0000ff")
                    spannable.setSpan(
                        ForegroundColorSpan(color),
                        policyIndex,
                        policyIndex + privacyPolicyStr.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }

            val localLegalPolicyIndex: Int = spannable.toString().indexOf(localLegalPolicyStr, 0, false)
            mdebug("localLegalPolicy ${allString.length} $localLegalPolicyIndex ${localLegalPolicyStr.length}")
            if (localLegalPolicyIndex > -1) {
                AdapterUtil.sdkCore?.let {
                    val urlStr: String = it.getAgreement(AgreementType.LOCAL_LEGAL_AGREEMENT)
                    spannable.setSpan(
                        ClickSpan(urlStr),
                        localLegalPolicyIndex,
                        localLegalPolicyIndex + localLegalPolicyStr.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    val color: Int = Color.parseColor("#0000ff")
                    spannable.setSpan(
                        ForegroundColorSpan(color),
                        localLegalPolicyIndex,
                        localLegalPolicyIndex + localLegalPolicyStr.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }

            // Without LinkMovementMethod the ClickSpans would not receive touches, so it is set
            // together with the spanned text.
            text = spannable
            movementMethod = LinkMovementMethod.getInstance()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Inner span holding one agreement URL, and a click opens it through WebUtils using the
    // clicked view's context.
    inner class ClickSpan(private val url: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            WebUtils.openBrowser(widget.context, url)
        }
    }
}
