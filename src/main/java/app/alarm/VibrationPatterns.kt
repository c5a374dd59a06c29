/*
 * Converts vibration patterns into LongArray durations. A pattern is a list of booleans where each
 * entry is one 250 ms slot, true for vibrating and false for pausing. getVibrationPattern joins
 * the built-in patterns with custom ones parsed from JSON, picks one by position and hands its
 * slots to toTimings.
 */
package app.alarm

import app.vibration.VibrationPattern
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object VibrationPatterns {
    /**
     * Built-ins take positions 0 to 2, so custom patterns start at 3, and an index beyond the
     * joined list throws.
     */
    @JvmStatic
    fun getVibrationPattern (patternsStr: String, index: Int): LongArray {
        val patterns = defaultPatterns()
        patterns += parsePatterns(patternsStr)

        val pattern = patterns[index]
        return toTimings(pattern.pattern)
    }

    @JvmStatic
    fun toTimings(boolPattern: ArrayList<Boolean>): LongArray {
        val timings = ArrayList<Long>();
        val freq = 250L;
        var startDelay = 0L
        val startsWithPause = !boolPattern[0]

        // Leading pauses delay the first vibration
        if (startsWithPause && boolPattern.any { el: Boolean -> el }) {
            // [false, false, true] gives a delay of 500.
            includesTrue@for (i in 0 until boolPattern.indexOf(boolPattern.first{ el: Boolean -> el })){
                startDelay += 1 * freq
            }
        }
        // Only the first true slot enters the body, which returns, so with no true slot the loop
        // ends at the throw.
        for (el in boolPattern) {
            if (el) {
                // Merges equal neighbours into one run, starting from the first true slot: [true,
                // true, false, false, true, true] gives 500, 500, 500.
                for (subele in boolPattern.indexOf(el) until boolPattern.size) {
                    if (timings.isNotEmpty()) {
                        if (subele > 0) {
                            if (boolPattern[subele - 1] == boolPattern[subele]) {
                                timings[timings.size - 1] += freq
                            } else {
                                timings.add(freq)
                            }
                        } else {
                            timings.add(freq)
                        }

                    } else {
                        timings.add(freq)
                    }
                }

                // The pause leads, so that example becomes [0, 500, 500, 500] and [false, false,
                // true] becomes [500, 250].
                timings.add(0, startDelay)

                var i = 0
                val res = LongArray(timings.size)

                for (el in timings) {
                    res[i] = el
                    i++
                }

                return@toTimings res
            }
        }
        throw NoSuchElementException("Collection contains no element matching the predicate.")
    }

    /**
     * Builds a new list on every call, so appending custom patterns never alters the built-ins.
     */
    @JvmStatic
    fun defaultPatterns(): ArrayList<VibrationPattern> {
        val patterns = ArrayList<VibrationPattern>()

        patterns.add(
            VibrationPattern(
                0,
                "Simple",
                ArrayList()
            )
        )
        patterns[0].pattern.add(true)
        patterns.add(
            VibrationPattern(
                1,
                "Knock-knock",
                ArrayList()
            )
        )
        patterns[1].pattern.add(true)
        patterns[1].pattern.add(false)
        patterns[1].pattern.add(true)
        patterns[1].pattern.add(false)
        patterns[1].pattern.add(true)
        patterns.add(
            VibrationPattern(
                2,
                "The two",
                ArrayList()
            )
        )
        patterns[2].pattern.add(true)
        patterns[2].pattern.add(true)
        patterns[2].pattern.add(false)
        patterns[2].pattern.add(false)
        patterns[2].pattern.add(true)
        patterns[2].pattern.add(true)

        return patterns
    }

    /**
     * An empty string skips Gson and yields an empty list.
     */
    @JvmStatic
    fun parsePatterns(str: String): ArrayList<VibrationPattern> {
        return if (str.isNotEmpty()) {
                Gson().fromJson<ArrayList<VibrationPattern>>(
                    str,
                    object : TypeToken<ArrayList<VibrationPattern>>() {}.type
                )
            } else {
                ArrayList()
            }
    }

    /**
     * A null list is written as an empty JSON array.
     */
    @JvmStatic
    fun serializePatterns(patterns: ArrayList<VibrationPattern>?): String{
        return Gson().toJson(patterns ?: ArrayList<VibrationPattern>())
    }
}
