/*
 * Builds the navigation action from the level screen to the question screen. The factory wraps
 * thematique and niveau in a private NavDirections that stores them under the keys "thematique"
 * and "niveau". The destination must read its arguments with those same keys.
 */
package com.jaltevex.quizz

import android.os.Bundle

import androidx.navigation.NavDirections

import com.jaltevex.R

/**
 * The private constructor leaves the companion factory as the only entry point.
 */
class NiveauQuizzFragmentDirections private constructor() {
    private data class ActionNiveauQuizzFragmentToQuestionQuizzFragment(
        val thematique: String,
        val niveau: String
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_niveauQuizzFragment_to_questionQuizzFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("thematique", this.thematique)
            result.putString("niveau", this.niveau)
            return result
        }
    }

    companion object {
        fun actionNiveauQuizzFragmentToQuestionQuizzFragment(thematique: String, niveau: String):
                NavDirections = ActionNiveauQuizzFragmentToQuestionQuizzFragment(thematique, niveau)
    }
}
