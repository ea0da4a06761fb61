/*
 * Takes a TrackingKit when constructed, and its init block runs once for each instance.
 */
package com.ralledor.core

import com.ralledor.core.tracking.TrackingKit

class TrackingSetup(tracking: TrackingKit) {
    init {
        LinkedHashMap<String, Any>()
    }
}
