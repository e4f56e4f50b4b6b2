/*
 * Converts between a navigation Bundle and a typed pair of required strings, thematique and
 * niveau. toBundle stores each under a key equal to its property name, and fromBundle reads those
 * same keys back, so both sides must keep the key strings identical.
 */
package com.jaltevex.quizz

import android.os.Bundle

import androidx.navigation.NavArgs

data class QuestionQuizzFragmentArgs(
    val thematique: String,
    val niveau: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("thematique", this.thematique)
        result.putString("niveau", this.niveau)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): QuestionQuizzFragmentArgs {
            bundle.setClassLoader(QuestionQuizzFragmentArgs::class.java.classLoader)
            // Each argument is checked in two steps, and a missing key and a key holding null
            // raise different IllegalArgumentException messages; for example
            // putString("thematique", null) yields the non-null message rather than the missing
            // one.
            val __thematique : String?
            if (bundle.containsKey("thematique")) {
                __thematique = bundle.getString("thematique")
                if (__thematique == null) {
                    throw IllegalArgumentException("Argument \"thematique\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"thematique\" is missing and does not have an android:defaultValue")
            }
            val __niveau : String?
            if (bundle.containsKey("niveau")) {
                __niveau = bundle.getString("niveau")
                if (__niveau == null) {
                    throw IllegalArgumentException("Argument \"niveau\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"niveau\" is missing and does not have an android:defaultValue")
            }
            return QuestionQuizzFragmentArgs(__thematique, __niveau)
        }
    }
}
