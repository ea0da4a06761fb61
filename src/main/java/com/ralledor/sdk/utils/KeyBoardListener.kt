/*
 * Shrinks an activity's root content view to the visible window height while the soft keyboard is
 * open, and restores it to the full root height when the keyboard closes. init takes the first
 * child of the content frame, registers a global layout listener and keeps that child's
 * FrameLayout parameters. Every later layout pass then runs the resize check, so init needs the
 * content view to be set already.
 */
package com.ralledor.sdk.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

class KeyBoardListener {
    private var mChildOfContent: View? = null
    /**
     * Last measured visible height; starting at 0 means the first layout pass always goes through
     * the resize branch.
     */
    private var usableHeightPrevious = 0
    private var frameLayoutParams: FrameLayout.LayoutParams? = null

    private fun computeUsableHeight(): Int {
        val r = Rect()
        mChildOfContent!!.getWindowVisibleDisplayFrame(r)
        // Height of the visible part of the window, which leaves out the area covered by the
        // keyboard.
        return r.bottom - r.top
    }

    private fun possiblyResizeChildOfContent() {
        val usableHeightNow = computeUsableHeight()
        // Skips work when the height has not changed, which also stops the requestLayout below
        // from setting off the same resize again on the next pass.
        if (usableHeightNow != usableHeightPrevious) {
            val usableHeightSansKeyboard = mChildOfContent!!.rootView.height
            val heightDifference = usableHeightSansKeyboard - usableHeightNow
            // A difference of more than a quarter of the root height means the keyboard is shown
            if (heightDifference > usableHeightSansKeyboard / 4) {
                // Example: a root height of 2000 and a visible height of 1200 give a difference of
                // 800, which is above 500, so the child height becomes 1200.
                frameLayoutParams!!.height = usableHeightSansKeyboard - heightDifference
            } else {
                frameLayoutParams!!.height = usableHeightSansKeyboard
            }
            mChildOfContent!!.requestLayout()
            usableHeightPrevious = usableHeightNow
        }
    }

    fun init(activity: Activity) {
        val content: FrameLayout = activity.findViewById(android.R.id.content)
        mChildOfContent = content.getChildAt(0)
        mChildOfContent!!.viewTreeObserver.addOnGlobalLayoutListener { possiblyResizeChildOfContent() }
        // The cast requires the child's parameters to be FrameLayout parameters, as they are for a
        // direct child of android.R.id.content.
        frameLayoutParams = mChildOfContent!!.layoutParams as FrameLayout.LayoutParams
    }
}
