/*
 * Wraps ShareActivity's share flow in a new promise, forwards success or failure and prints the
 * outcome to stdout. The deprecated array form shares only the first item.
 */
package com.ralledor.sdk.utils

import android.app.Activity
import com.ralledor.core.entities.ShareContent
import com.ralledor.core.entities.ShareResult
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseInterface
import com.ralledor.sdk.activity.ShareActivity

/**
 * Share activity open share platform.
 */
object ShareKit {

  fun share(activity: Activity, shareContent: ShareContent): PromiseInterface<ShareResult> {
    val promise = Promise<ShareResult>()

    val pi = ShareActivity.startSelf(activity, shareContent)
    pi.then {
      println("shareText  " + it + " success")
      promise.resolve(it)
    }
    pi.otherwise {
      println("shareText  " + it + " fail")
      promise.reject(it)
    }

    return promise
  }

  @Deprecated("Use the single ShareContent version instead.")
  fun share(activity: Activity, shareContents: Array<ShareContent>): PromiseInterface<Unit> {
    // An empty array is rejected at once, without starting the activity.
    if (shareContents.isEmpty()) return Promise.rejectedPromise(Throwable("Unsupported platform"))

    val promise = Promise<Unit>()

    // Only shareContents[0] is shared; later entries are ignored, and the ShareResult is dropped
    // in favour of Unit.
    share(activity, shareContents[0]).then {
      promise.resolve(Unit)
    }.otherwise { promise.reject(it) }

    return promise
  }
}
