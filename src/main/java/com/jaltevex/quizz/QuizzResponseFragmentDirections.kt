/*
 * Builds the navigation action from the quiz response screen to the explanation screen, carrying
 * one QuestionQuizz. The private constructor and private action class leave the companion factory
 * as the only way to create it.
 */
package com.jaltevex.quizz

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.jaltevex.R
import com.jaltevex.classe.QuestionQuizz
import java.io.Serializable

class QuizzResponseFragmentDirections private constructor() {
  private data class ActionQuizzResponseFragmentToQuizzExplicationFragment(
    val question: QuestionQuizz
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_quizzResponseFragment_to_quizzExplicationFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
        val result = Bundle()
        // Parcelable is checked before Serializable, so a type implementing both is stored as a
        // Parcelable under the key question. A type implementing neither throws when the arguments
        // are requested.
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
  }

  companion object {
    fun actionQuizzResponseFragmentToQuizzExplicationFragment(question: QuestionQuizz): NavDirections =
        ActionQuizzResponseFragmentToQuizzExplicationFragment(question)
  }
}
