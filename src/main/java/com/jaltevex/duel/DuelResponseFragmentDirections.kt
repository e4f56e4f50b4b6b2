/*
 * Builds the navigation action from the duel answer screen to the duel explanation screen. It
 * packs the question array, the question index and the pseudo under the same keys, with the same
 * index default of 0, as DuelResponseFragmentArgs.
 */
package com.jaltevex.duel

import android.os.Bundle

import androidx.navigation.NavDirections

import com.jaltevex.R
import com.jaltevex.classe.QuestionQuizz

/**
 * The private constructor leaves the companion factory as the only way to obtain the action.
 */
class DuelResponseFragmentDirections private constructor() {
  private data class ActionDuelResponseFragmentToDuelExplicationFragment(
    val questions: Array<QuestionQuizz>,
    val questionIndex: Int = 0,
    val pseudo: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_duelResponseFragment_to_duelExplicationFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putParcelableArray("questions", this.questions)
      result.putInt("question_index", this.questionIndex)
      result.putString("pseudo", this.pseudo)
      return result
    }
  }

  companion object {
    fun actionDuelResponseFragmentToDuelExplicationFragment(
      questions: Array<QuestionQuizz>,
      questionIndex: Int = 0,
      pseudo: String
    ): NavDirections = ActionDuelResponseFragmentToDuelExplicationFragment(questions, questionIndex, pseudo)
  }
}
