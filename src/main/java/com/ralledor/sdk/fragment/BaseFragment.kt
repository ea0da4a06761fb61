/*
 * Base fragment for the login and bind activities that wires up back and close controls. Back pops
 * the fragment back stack. At the last entry it instead rejects the host activity's shared pending
 * promise and finishes the activity. Close does this at any depth. The root view swallows all
 * touches.
 */
package com.ralledor.sdk.fragment

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import com.ralledor.core.logging.mdebug
import com.ralledor.core.utils.PromiseState
import com.ralledor.sdk.R
import com.ralledor.sdk.activity.FragmentBindActivity
import com.ralledor.sdk.activity.FragmentLoginActivity
import com.ralledor.sdk.view.IconFontTextView

open class BaseFragment : Fragment(), View.OnTouchListener {
    /**
     * With one entry left there is nothing to pop, so the flow ends instead; in a login activity
     * whose isBack flag is false, nothing happens.
     */
    private fun back() {
        if (parentFragmentManager.backStackEntryCount == 1) {
            mdebug("BaseFragment -> activityPromise.reject -> User cancel")
            if (activity is FragmentLoginActivity && FragmentLoginActivity.isBack) {
                // Only a still-pending promise is rejected, so one that has already settled is
                // left alone.
                FragmentLoginActivity.activityPromise?.takeIf { it.state == PromiseState.PENDING }
                    ?.reject(Throwable("User close"))
                activity?.finish()
            } else if (activity is FragmentBindActivity) {
                FragmentBindActivity.activityPromise?.takeIf { it.state == PromiseState.PENDING }
                    ?.reject(Throwable("User close"))
                activity?.finish()
            }
        } else {
            parentFragmentManager.popBackStack()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Passing this as the owner ties the callback to the fragment's lifecycle, so it stops
        // intercepting back presses once the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    back()
                }
            }
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setOnTouchListener(this)
        view.findViewById<IconFontTextView>(R.id.common_back)?.let {
            // The back button is hidden on the first screen, where back would close the whole
            // flow.
            if (parentFragmentManager.backStackEntryCount == 1) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
            }
            it.setOnClickListener {
                back()
            }
        }
        view.findViewById<IconFontTextView>(R.id.common_close)?.let {
            it.setOnClickListener {
                // Unlike back, this ignores isBack and the stack depth.
                if (activity is FragmentLoginActivity) {
                    FragmentLoginActivity.activityPromise?.takeIf { it.state == PromiseState.PENDING }
                        ?.reject(Throwable("User close"))
                } else if (activity is FragmentBindActivity) {
                    FragmentBindActivity.activityPromise?.takeIf { it.state == PromiseState.PENDING }
                        ?.reject(Throwable("User close"))
                }
                activity?.finish()
            }
        }
    }

    /**
     * Returning true consumes every touch on the root view, so taps don't fall through to views
     * beneath the fragment.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }
}
