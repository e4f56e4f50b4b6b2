/*
 * Carries the question array and a question index through a Bundle under "questions" and
 * "question_index". fromBundle rebuilds a typed array, throws IllegalArgumentException when the
 * array is missing or null, and takes the index as given.
 */
package com.jaltevex.perception

import android.os.Bundle
import androidx.navigation.NavArgs
import com.jaltevex.classe.QuestionPerception

data class PerceptionScatterFragmentArgs(
  val questions: Array<QuestionPerception>, val questionIndex: Int = 0) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putParcelableArray("questions", this.questions)
    result.putInt("question_index", this.questionIndex)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): PerceptionScatterFragmentArgs {
      // The bundle needs this class loader to unmarshal QuestionPerception parcelables.
      bundle.classLoader = PerceptionScatterFragmentArgs::class.java.classLoader
      val __questions : Array<QuestionPerception>?
      if (bundle.containsKey("questions")) {
        val __array = bundle.getParcelableArray("questions")
        if (__array != null) {
          __questions = Array(__array.size) {
            // Any element that is not a QuestionPerception throws ClassCastException here.
            __array[it] as QuestionPerception
          }
        } else {
          __questions = null
        }
      } else {
        throw IllegalArgumentException("Required argument \"questions\" is missing and does not have an android:defaultValue")
      }
      if (__questions == null) {
        throw IllegalArgumentException("Argument \"questions\" is marked as non-null but was passed a null value.")
      }
      // getInt returns 0 for an absent key, so a bundle without question_index gives index 0, the
      // same as the constructor default.
      return PerceptionScatterFragmentArgs(__questions, bundle.getInt("question_index"))
    }
  }
}
