/*
 * Converts the duel answer screen's arguments, namely the full question array, the index of the
 * current question and the pseudo, to and from a Bundle under the keys "questions",
 * "question_index" and "pseudo". The fragment calls fromBundle on its arguments. The index
 * defaults to 0 both in the constructor and when its key is absent, while the other two arguments
 * are required.
 */
package com.jaltevex.duel

import android.os.Bundle

import androidx.navigation.NavArgs

import com.jaltevex.classe.QuestionQuizz

/**
 * As a data class holding an array, its equals and hashCode compare questions by reference, not by
 * content.
 */
data class DuelResponseFragmentArgs(
  val questions: Array<QuestionQuizz>,
  val questionIndex: Int = 0,
  val pseudo: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putParcelableArray("questions", this.questions)
    result.putInt("question_index", this.questionIndex)
    result.putString("pseudo", this.pseudo)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): DuelResponseFragmentArgs {
      bundle.setClassLoader(DuelResponseFragmentArgs::class.java.getClassLoader())
      val __questions : Array<QuestionQuizz>?
      if (bundle.containsKey("questions")) {
        // getParcelableArray yields Parcelable elements, so each element is cast to QuestionQuizz;
        // an element of any other type throws ClassCastException.
        __questions = bundle.getParcelableArray("questions")?.map { it as QuestionQuizz }?.toTypedArray()
        if (__questions == null) {
          throw IllegalArgumentException("Argument \"questions\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"questions\" is missing and does not have an android:defaultValue")
      }
      val __questionIndex : Int
      // The index is optional: with no key it falls back to 0, the first question, and no bounds
      // check is done here.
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
      return DuelResponseFragmentArgs(__questions, __questionIndex, __pseudo)
    }
  }
}
