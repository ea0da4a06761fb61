/*
 * Keeps at most one badge view attached to one activity's window manager at a time. show posts to
 * that activity's UI thread. There it either moves the existing badge in place or removes it and
 * inflates and adds a new one. The single params object holds the position for show and for the
 * drag listener, so a drag changes what later updates use, and a later show overwrites a dragged
 * position. remove clears host and view together, so they are either both set or both null.
 */
package com.ralledor.sdk.view

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.PixelFormat
import android.graphics.Point
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.ralledor.sdk.R

/**
 * The age-limit badge (layout custom_floating_view): floats over the given activity with its top
 * left corner at the given point, and can be dragged. Showing it on another activity moves it
 * there; the calls may come from any thread.
 */
class CustomFloatingView {
    private var host: Activity? = null
    private var view: View? = null
    /**
     * FLAG_NOT_FOCUSABLE with FLAG_NOT_TOUCH_MODAL lets key input and touches outside the badge
     * reach the activity beneath. TOP or START gravity makes params.x and params.y offsets from
     * the window's top left corner.
     */
    private val params = WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.TYPE_APPLICATION,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
        PixelFormat.TRANSLUCENT
    ).apply { gravity = Gravity.TOP or Gravity.START }

    fun show(activity: Activity, point: Point) {
        activity.runOnUiThread {
            params.x = point.x
            params.y = point.y
            val shown = view
            // Host is compared by identity, so a new instance of the same activity class goes
            // through remove and a fresh inflate.
            if (shown != null && host === activity) {
                activity.windowManager.updateViewLayout(shown, params)
                return@runOnUiThread
            }
            // Detaches any badge from the previous host first; that view is dropped and not
            // reused.
            remove()
            val badge = LayoutInflater.from(activity).inflate(R.layout.custom_floating_view, null)
            // Each new badge gets its own listener, so drag start values never carry over between
            // badges.
            badge.setOnTouchListener(DragListener())
            activity.windowManager.addView(badge, params)
            host = activity
            view = badge
        }
    }

    fun dismiss() {
        // Does nothing when no badge is hosted, since host is null then.
        host?.runOnUiThread { remove() }
    }

    private fun remove() {
        val shown = view ?: return
        // A destroyed host's window is not touched, but the fields are still cleared so the next
        // show adds a new badge.
        host?.let { if (!it.isDestroyed) it.windowManager.removeView(shown) }
        view = null
        host = null
    }

    private inner class DragListener : View.OnTouchListener {
        private var startX = 0f
        private var startY = 0f
        private var fromX = 0
        private var fromY = 0

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                // The down event records the finger's screen position and the badge's offset, and
                // each move adds the finger's travel to that offset. For example, down at rawX 100
                // with params.x 20, then a move to rawX 130, gives params.x 50.
                MotionEvent.ACTION_DOWN -> {
                    startX = event.rawX
                    startY = event.rawY
                    fromX = params.x
                    fromY = params.y
                }
                MotionEvent.ACTION_MOVE -> {
                    params.x = fromX + (event.rawX - startX).toInt()
                    params.y = fromY + (event.rawY - startY).toInt()
                    host?.windowManager?.updateViewLayout(v, params)
                }
            }
            // Every event is consumed, including ACTION_DOWN, which is what keeps the following
            // move events coming here.
            return true
        }
    }
}
