/*
 * Typed holder for the response fragment's navigation arguments, converting to and from a Bundle
 * under "questions" and "question_index". fromBundle requires the questions array and throws
 * IllegalArgumentException when it is missing or null, while a missing index defaults to 0.
 */
package com.jaltevex.perception

import android.os.Bundle
import androidx.navigation.NavArgs
import com.jaltevex.classe.QuestionPerception

data class PerceptionResponseFragmentArgs(
    val questions: Array<QuestionPerception>,
    val questionIndex: Int = 0
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putParcelableArray("questions", this.questions)
        result.putInt("question_index", this.questionIndex)
        return result
    }

    companion object {
        @JvmStatic
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        fun fromBundle(bundle: Bundle): PerceptionResponseFragmentArgs {
            // The class loader is set so that the Parcelable QuestionPerception elements can be
            // unmarshalled from the Bundle.
            bundle.setClassLoader(PerceptionResponseFragmentArgs::class.java.classLoader)
            val __questions : Array<QuestionPerception>?
            if (bundle.containsKey("questions")) {
                // Elements are cast one by one to rebuild a typed array; an element that is not a
                // QuestionPerception throws ClassCastException.
                __questions = bundle.getParcelableArray("questions")?.map { (it as QuestionPerception) }?.toTypedArray()
                if (__questions == null) {
                    throw IllegalArgumentException("Argument \"questions\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"questions\" is missing and does not have an android:defaultValue")
            }
            val __question_index : Int
            if (bundle.containsKey("question_index")) {
                __question_index = bundle.getInt("question_index")
            } else {
                __question_index = 0
            }
            return PerceptionResponseFragmentArgs(__questions, __question_index)
        }
    }
}
