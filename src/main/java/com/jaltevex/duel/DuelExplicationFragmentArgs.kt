/*
 * Carries the duel explanation screen's arguments through a Bundle: the quiz questions, the index
 * of the current question and the pseudo. toBundle writes them under "questions", "question_index"
 * and "pseudo", and fromBundle reads the same keys back, so those strings must match in both
 * methods.
 */
package com.jaltevex.duel

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.jaltevex.classe.QuestionQuizz

data class DuelExplicationFragmentArgs(
  val questions: Array<QuestionQuizz>,
  val questionIndex: Int = 0,
  val pseudo: String
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putParcelableArray("questions", this.questions as Array<Parcelable>)
    result.putInt("question_index", this.questionIndex)
    result.putString("pseudo", this.pseudo)
    return result
  }

  companion object {
    @JvmStatic
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun fromBundle(bundle: Bundle): DuelExplicationFragmentArgs {
      // The class loader is set before reading so the Bundle can rebuild the stored QuestionQuizz
      // parcelables.
      bundle.setClassLoader(DuelExplicationFragmentArgs::class.java.getClassLoader())
      val __questions : Array<QuestionQuizz>
      if (bundle.containsKey("questions")) {
        val __array = bundle.getParcelableArray("questions")
        if (__array != null) {
            // getParcelableArray returns Array<Parcelable>, so each element is cast into a new
            // typed array; an element of another type throws ClassCastException here.
            __questions = __array.map{ it as QuestionQuizz }.toTypedArray()
        } else {
          throw IllegalArgumentException("Argument \"questions\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"questions\" is missing and does not have an android:defaultValue")
      }
      val __questionIndex : Int
      // A missing index falls back to 0, the constructor's default, while questions and pseudo are
      // required and throw IllegalArgumentException when absent or null.
      if (bundle.containsKey("question_index")) {
        __questionIndex = bundle.getInt("question_index")
      } else {
        __questionIndex = 0
      }
      val __pseudo : String?
      if (bundle.containsKey("pseudo")) {
        __pseudo = bundle.getString("pseudo")
        if (__pseudo == null) {
          throw IllegalArgumentException("Argument \"pseudo\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"pseudo\" is missing and does not have an android:defaultValue")
      }
      return DuelExplicationFragmentArgs(__questions, __questionIndex, __pseudo)
    }
  }
}
