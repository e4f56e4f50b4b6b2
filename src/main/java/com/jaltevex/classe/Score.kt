package com.jaltevex.classe

import java.io.Serializable

class Score(val score_1: Int, val score_2:Int) : Serializable, Comparable<Score> {
    /**
     * Adds the two field comparisons: (3,1) against (2,5) gives 1 + -1 = 0.
     */
    override fun compareTo(other: Score): Int {
        return (score_1.compareTo(other.score_1) + score_2.compareTo(other.score_2))
    }
}
