/*
 * Builds the navigation action from the carte fragment to the scatter fragment. The private data
 * class pairs the action id with an argument bundle, and the companion function is the only way to
 * create it.
 */
package com.jaltevex.perception

import android.os.Bundle
import androidx.navigation.NavDirections
import com.jaltevex.R

class PerceptionCarteFragmentDirections private constructor() {
  private data class ActionPerceptionCarteFragmentToPerceptionScatterFragment(
    val questions: Array<com.jaltevex.classe.QuestionPerception>,
    val questionIndex: Int = 0
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_perceptionCarteFragment_to_perceptionScatterFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // Uses the same keys as the Args classes, so the target can read this bundle with a matching
      // fromBundle.
      result.putParcelableArray("questions", this.questions)
      result.putInt("question_index", this.questionIndex)
      return result
    }
  }

  companion object {
    fun actionPerceptionCarteFragmentToPerceptionScatterFragment(questions:
        Array<com.jaltevex.classe.QuestionPerception>, questionIndex: Int = 0): NavDirections =
        ActionPerceptionCarteFragmentToPerceptionScatterFragment(questions, questionIndex)
  }
}
