/*
 * Builds the navigation action that opens the history screen with a question array and a starting
 * index. The companion factory wraps both values in a private NavDirections, whose bundle uses the
 * same keys that PerceptionScatterFragmentArgs reads.
 */
package com.jaltevex.perception

import android.os.Bundle
import androidx.navigation.NavDirections
import com.jaltevex.R
import com.jaltevex.classe.QuestionPerception

/**
 * The private constructor leaves the companion factory as the only way in.
 */
class PerceptionResponseFragmentDirections private constructor() {
  private data class ActionPerceptionResponseFragmentToPerceptionHistoFragment2(
    val questions: Array<QuestionPerception>,
    val questionIndex: Int = 0
  ) : NavDirections {
    /**
     * The navigation component looks up the destination through this action id.
     */
    override fun getActionId(): Int = R.id.action_perceptionResponseFragment_to_perceptionHistoFragment2

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putParcelableArray("questions", this.questions)
      // The index defaults to 0 when the caller omits it, so it is always written.
      result.putInt("question_index", this.questionIndex)
      return result
    }
  }

  companion object {
    fun actionPerceptionResponseFragmentToPerceptionHistoFragment2(questions: Array<QuestionPerception>,
        questionIndex: Int = 0): NavDirections =
        ActionPerceptionResponseFragmentToPerceptionHistoFragment2(questions, questionIndex)
  }
}
