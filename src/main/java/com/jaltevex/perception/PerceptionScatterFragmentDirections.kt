/*
 * Builds the navigation requests for the two screens reached from the scatter screen: the results
 * screen and the response screen. Both data classes and the outer constructor are private, so
 * callers can only get a request through the companion factories. Each request returns a fixed
 * action id and packs its fields into a Bundle under string keys, which the destination must read
 * by the same names.
 */
package com.jaltevex.perception

import android.os.Bundle
import androidx.navigation.NavDirections
import com.jaltevex.R
import com.jaltevex.classe.QuestionPerception

class PerceptionScatterFragmentDirections private constructor() {
  private data class ActionPerceptionScatterFragmentToPerceptionResultatFragment(
    val questions: Array<QuestionPerception>,
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_perceptionScatterFragment_to_perceptionResultatFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        // The key "questions" must match the argument name that the results destination reads.
        result.putParcelableArray("questions", this.questions)
        return result
      }

    /**
     * contentToString prints each question, whereas an array's own toString shows only its type
     * and identity hash.
     */
    override fun toString(): String =
        "ActionPerceptionScatterFragmentToPerceptionResultatFragment(questions=" +
        "${questions.contentToString()})"
  }

  private data class ActionPerceptionScatterFragmentToPerceptionResponseFragment(
    val questions: Array<QuestionPerception>,
    val questionIndex: Int = 0,
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_perceptionScatterFragment_to_perceptionResponseFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putParcelableArray("questions", this.questions)
        // The key is snake case, "question_index", unlike the property name, so the destination
        // must read "question_index".
        result.putInt("question_index", this.questionIndex)
        return result
      }

    override fun toString(): String =
        "ActionPerceptionScatterFragmentToPerceptionResponseFragment(questions=" +
        "${questions.contentToString()}, questionIndex=$questionIndex)"
  }

  companion object {
    public fun
        actionPerceptionScatterFragmentToPerceptionResultatFragment(questions:
        Array<QuestionPerception>): NavDirections =
        ActionPerceptionScatterFragmentToPerceptionResultatFragment(questions)

    /**
     * The default index of 0 matches the data class default, so both ways of building the request
     * send 0 when no index is given.
     */
    public fun
        actionPerceptionScatterFragmentToPerceptionResponseFragment(questions:
        Array<QuestionPerception>, questionIndex: Int = 0): NavDirections =
        ActionPerceptionScatterFragmentToPerceptionResponseFragment(questions, questionIndex)
  }
}
