/*
 * Holds the single required navigation argument, thematique, and converts it to and from a Bundle
 * under the key "thematique". fromBundle throws IllegalArgumentException when the key is absent or
 * holds null, so every instance it returns has a non-null thematique.
 */
package com.jaltevex.quizz

import android.os.Bundle

import androidx.navigation.NavArgs

data class NiveauQuizzFragmentArgs(
    val thematique: String
) : NavArgs {


    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("thematique", this.thematique)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): NiveauQuizzFragmentArgs {
            // The class loader is set before any value is read, so unparcelling uses the app's
            // classes.
            bundle.setClassLoader(NiveauQuizzFragmentArgs::class.java.classLoader)
            val __thematique : String?
            if (bundle.containsKey("thematique")) {
                __thematique = bundle.getString("thematique")
                if (__thematique == null) {
                    throw IllegalArgumentException("Argument \"thematique\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"thematique\" is missing and does not have an android:defaultValue")
            }
            return NiveauQuizzFragmentArgs(__thematique)
        }
    }
}
