/*
 * Typed navigation arguments for the carte fragment: a required question array and an index that
 * defaults to 0. toBundle writes both under the keys the fragment reads, and fromBundle rebuilds
 * the object, rejecting a missing or null array.
 */
package com.jaltevex.perception

import android.os.Bundle
import androidx.navigation.NavArgs

data class PerceptionCarteFragmentArgs(
  val questions: Array<com.jaltevex.classe.QuestionPerception>,
  val questionIndex: Int = 0
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putParcelableArray("questions", this.questions)
    result.putInt("question_index", this.questionIndex)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): PerceptionCarteFragmentArgs {
      // Sets the class loader so the parcelled QuestionPerception elements can be unmarshalled.
      bundle.setClassLoader(PerceptionCarteFragmentArgs::class.java.classLoader)
      val __questions : Array<com.jaltevex.classe.QuestionPerception>?
      if (bundle.containsKey("questions")) {
        val __array = bundle.getParcelableArray("questions")
        if (__array != null) {
          __questions = __array.map { it as com.jaltevex.classe.QuestionPerception }.toTypedArray()
        } else {
          __questions = null
        }
      } else {
        throw IllegalArgumentException("Required argument \"questions\" is missing and does not have an android:defaultValue")
      }
      if (__questions == null) {
        throw IllegalArgumentException("Argument \"questions\" is marked as non-null but was passed a null value.")
      }
      val __questionIndex : Int
      // A missing index becomes 0, the same as the constructor default.
      if (bundle.containsKey("question_index")) {
        __questionIndex = bundle.getInt("question_index")
      } else {
        __questionIndex = 0
      }
      return PerceptionCarteFragmentArgs(__questions, __questionIndex)
    }
  }
}
