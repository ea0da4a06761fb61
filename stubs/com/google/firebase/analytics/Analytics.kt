// Stand-in for the Firebase Analytics KTX extension Firebase.analytics.
package com.google.firebase.analytics

import com.google.firebase.Firebase

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.getInstance(null)
