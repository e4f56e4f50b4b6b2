/*
 * Builds a NavDirections holding just the action id and no arguments; the private constructor
 * leaves the companion function as the only way in.
 */
package com.jaltevex.quizz

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.jaltevex.R

class QuestionQuizzFragmentDirections private constructor() {
    companion object {
        fun actionQuestionQuizzFragmentToCategorieQuizzFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_questionQuizzFragment_to_categorieQuizzFragment)
    }
}
