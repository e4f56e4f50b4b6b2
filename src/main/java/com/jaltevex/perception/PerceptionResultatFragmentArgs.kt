/*
 * Carries the question array for the result screen through a Bundle. toBundle writes it under
 * "questions", and fromBundle reads it back into a typed array, throwing IllegalArgumentException
 * if the key is missing or its value is null.
 */
package com.jaltevex.perception

import android.os.Bundle
import androidx.navigation.NavArgs
import com.jaltevex.classe.QuestionPerception

data class PerceptionResultatFragmentArgs(
  val questions: Array<QuestionPerception>) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putParcelableArray("questions", this.questions)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): PerceptionResultatFragmentArgs {
      // The bundle needs this class loader to unmarshal QuestionPerception parcelables.
      bundle.classLoader = PerceptionResultatFragmentArgs::class.java.classLoader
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
      // Reached when the key exists but holds null.
      if (__questions == null) {
        throw IllegalArgumentException("Argument \"questions\" is marked as non-null but was passed a null value.")
      }
      return PerceptionResultatFragmentArgs(__questions)
    }
  }
}
