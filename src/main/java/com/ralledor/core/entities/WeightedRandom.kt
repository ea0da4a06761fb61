/*
 * Picks an ad mediation at random, in proportion to each platform's absolute weight, by building
 * cumulative upper bounds once in the constructor and drawing a number against them in next.
 */
package com.ralledor.core.entities

import kotlinx.serialization.Serializable
import kotlin.math.absoluteValue
import kotlin.ranges.random

@Serializable
class WeightedRandom {
    // Each platform paired with the cumulative upper bound of its weight
    private var ranges: MutableList<Pair<String, Int>> = mutableListOf()
    private var total: Int = 0
    private var originalWeights: Map<String, Int>? = null

    constructor(weights: Map<String, Int>) {
        val ranges = mutableListOf<Pair<String, Int>>()
        var total = 0
        this.originalWeights = weights
        weights.forEach {
            // Absolute values keep the cutoffs rising; weights 2 and 3 give cutoffs 2 and 5.
            total += it.value.absoluteValue
            ranges.add(Pair(it.key, total))
        }
        this.ranges = ranges
        this.total = total
    }

    /**
     * Returns the stored absolute weight for the mediation's platform, or 0 when it is absent.
     */
    fun getWeight(mediation: AdMediation): Int =
        (originalWeights?.let {
            it[mediation.platform]?.let { weight -> return weight.absoluteValue }
            return 0
        } ?: 0
                ).absoluteValue

    fun next(): AdMediation {
        if (total == 0) {
            return AdMediation.UNKNOW
        }
        val random = (1..total).random()

        // A draw of 3 passes cutoff 2 and stops at 5; zero weights never win.
        ranges.forEach { (id, cutoff) ->
            if (random <= cutoff) {
                return AdMediation.getEnumByValue(id)
            }
        }
        return AdMediation.getEnumByValue(ranges.last().first)
    }
}
