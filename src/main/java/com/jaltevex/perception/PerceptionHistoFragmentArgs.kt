/*
 * Typed navigation arguments for the histo fragment, matching the carte fragment's argument class
 * field for field. Because the key strings are the same, a bundle produced by either class or by
 * newInstance decodes here; a missing or null array throws, and a missing index becomes 0.
 */
package com.jaltevex.perception

import android.os.Bundle
import androidx.navigation.NavArgs

data class PerceptionHistoFragmentArgs(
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
    fun fromBundle(bundle: Bundle): PerceptionHistoFragmentArgs {
      // Needed before reading the array so the Parcelable elements resolve to QuestionPerception.
      bundle.setClassLoader(PerceptionHistoFragmentArgs::class.java.classLoader)
      val __questions : Array<com.jaltevex.classe.QuestionPerception>?
      if (bundle.containsKey("questions")) {
        val __array = bundle.getParcelableArray("questions")
        if (__array != null) {
          // Each element is cast, so a foreign Parcelable in the array throws ClassCastException.
          __questions = __array.map { it as com.jaltevex.classe.QuestionPerception }.toTypedArray()
        } else {
          __questions = null
        }
      } else {
        throw IllegalArgumentException("Required argument \"questions\" is missing and does not have an android:defaultValue")
      }
      if (__questions == null) {
        // A key explicitly holding null is rejected, even though it passed the containsKey check.
        throw IllegalArgumentException("Argument \"questions\" is marked as non-null but was passed a null value.")
      }
      val __questionIndex : Int
      // Without this key the index falls back to 0, pointing at the first question.
      if (bundle.containsKey("question_index")) {
        __questionIndex = bundle.getInt("question_index")
      } else {
        __questionIndex = 0
      }
      return PerceptionHistoFragmentArgs(__questions, __questionIndex)
    }
  }
}
