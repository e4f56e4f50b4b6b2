/*
 * Carries the single required question argument for the explanation screen: toBundle writes the
 * QuestionQuizz under the key "question", and fromBundle reads it back. Both choose Parcelable or
 * Serializable storage by checking at runtime which interface QuestionQuizz implements. Both throw
 * UnsupportedOperationException when it implements neither.
 */
package com.jaltevex.quizz

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import com.jaltevex.classe.QuestionQuizz

import java.io.Serializable

import kotlin.jvm.JvmStatic

data class QuizzExplicationFragmentArgs(
  val question: QuestionQuizz
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is tested first, so a class implementing both interfaces is stored as a
    // Parcelable.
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
    fun fromBundle(bundle: Bundle): QuizzExplicationFragmentArgs {
      // Sets the class loader so the bundle can rebuild the QuestionQuizz when it is unmarshalled.
      bundle.setClassLoader(QuizzExplicationFragmentArgs::class.java.getClassLoader())
      val __question : QuestionQuizz?
      if (bundle.containsKey("question")) {
        if (Parcelable::class.java.isAssignableFrom(QuestionQuizz::class.java) ||
            Serializable::class.java.isAssignableFrom(QuestionQuizz::class.java)) {
          __question = bundle.get("question") as QuestionQuizz?
        } else {
          throw UnsupportedOperationException(QuestionQuizz::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A present key holding null and a missing key both end in IllegalArgumentException, so a
        // returned object always holds a question.
        if (__question == null) {
          throw IllegalArgumentException("Argument \"question\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"question\" is missing and does not have an android:defaultValue")
      }
      return QuizzExplicationFragmentArgs(__question)
    }
  }
}
