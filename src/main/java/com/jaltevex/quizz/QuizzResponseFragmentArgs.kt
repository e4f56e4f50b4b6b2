/*
 * Carries the single required QuestionQuizz navigation argument to and from a Bundle under the key
 * "question". toBundle writes it in the form its class supports, and fromBundle reads it back and
 * rejects a missing key, a null value or an unsupported type; the fragment itself reads that same
 * key with getParcelable.
 */
package com.jaltevex.quizz

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.jaltevex.classe.QuestionQuizz
import java.io.Serializable

data class QuizzResponseFragmentArgs(
    val question: QuestionQuizz
) : NavArgs {
    /**
     * Parcelable is tested first, so a class that implements both is stored with putParcelable,
     * matching the fragment's getParcelable read; the tests look at the class, not the instance.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(QuestionQuizz::class.java)) {
            result.putParcelable("question", this.question as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(QuestionQuizz::class.java)) {
            result.putSerializable("question", this.question as Serializable)
        } else {
            throw UnsupportedOperationException(QuestionQuizz::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): QuizzResponseFragmentArgs {
            // Set so that unparcelling can resolve the QuestionQuizz class.
            bundle.classLoader = QuizzResponseFragmentArgs::class.java.classLoader
            val __question : QuestionQuizz?
            if (bundle.containsKey("question")) {
                if (Parcelable::class.java.isAssignableFrom(QuestionQuizz::class.java) ||
                        Serializable::class.java.isAssignableFrom(QuestionQuizz::class.java)) {
                    // get returns whichever form toBundle stored; a key that is present but holds
                    // null fails here rather than later.
                    __question = bundle.get("question") as QuestionQuizz?
                    if (__question == null) {
                        throw IllegalArgumentException("Argument \"question\" is marked as non-null but was passed a null value.")
                    }
                } else {
                    throw UnsupportedOperationException(QuestionQuizz::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                // A missing key is an error because the argument has no default value.
                throw IllegalArgumentException("Required argument \"question\" is missing and does not have an android:defaultValue")
            }
            return QuizzResponseFragmentArgs(__question)
        }
    }
}
