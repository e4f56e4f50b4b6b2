/*
 * Builds the navigation action from the duel explanation screen to the duel response screen,
 * packing the questions, the question index and the pseudo into a Bundle under the same keys
 * DuelExplicationFragmentArgs uses.
 */
package com.jaltevex.duel

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.jaltevex.R
import com.jaltevex.classe.QuestionQuizz

class DuelExplicationFragmentDirections private constructor() {
  private data class ActionDuelExplicationFragmentToDuelResponseFragment(
    val questions: Array<QuestionQuizz>,
    val questionIndex: Int = 0,
    val pseudo: String
  ) : NavDirections {
    /**
     * Navigation looks this id up in the navigation graph to find the action's destination.
     */
    override fun getActionId(): Int = R.id.action_duelExplicationFragment_to_duelResponseFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putParcelableArray("questions", this.questions as Array<Parcelable>)
      result.putInt("question_index", this.questionIndex)
      result.putString("pseudo", this.pseudo)
      return result
    }
  }

  companion object {
    /**
     * Callers only see NavDirections, so the private data class stays hidden; questionIndex
     * defaults to 0.
     */
    public fun actionDuelExplicationFragmentToDuelResponseFragment(
      questions: Array<QuestionQuizz>,
      questionIndex: Int = 0,
      pseudo: String
    ): NavDirections = ActionDuelExplicationFragmentToDuelResponseFragment(questions,
        questionIndex, pseudo)
  }
}
