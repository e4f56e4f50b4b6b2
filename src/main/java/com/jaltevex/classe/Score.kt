package com.jaltevex.classe

import java.io.Serializable

class Score(val score_1: Int, val score_2:Int) : Serializable, Comparable<Score> {
    /**
     * Compares score_1 first, then score_2: (3,1) comes after (2,5).
     */
    override fun compareTo(other: Score): Int {
        return compareValuesBy(this, other, Score::score_1, Score::score_2)
    }
}
