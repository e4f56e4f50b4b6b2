/*
 * Builds the navigation action from the history screen to the map screen, packing a question array
 * and a starting index into a Bundle. The private data class can only be created through the
 * companion factory, which returns it as a plain NavDirections.
 */
package com.jaltevex.perception

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.jaltevex.R
import com.jaltevex.classe.QuestionPerception

class PerceptionHistoFragmentDirections private constructor() {
    private data class ActionPerceptionHistoFragment2ToPerceptionCarteFragment(
            val questions: Array<QuestionPerception>,
    val questionIndex: Int = 0
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_perceptionHistoFragment2_to_perceptionCarteFragment

        @Suppress("UNCHECKED_CAST")
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putParcelableArray("questions", this.questions)
            // The Bundle key is snake-case, unlike the property name, so receivers must read
            // "question_index".
            result.putInt("question_index", this.questionIndex)
            return result
        }
    }

    companion object {
        fun actionPerceptionHistoFragment2ToPerceptionCarteFragment(
                questions: Array<QuestionPerception>,
                questionIndex: Int = 0
        ): NavDirections =
            ActionPerceptionHistoFragment2ToPerceptionCarteFragment(questions, questionIndex)
    }
}
