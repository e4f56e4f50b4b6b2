/*
 * Builds the navigation request from the category screen to the level screen, carrying the chosen
 * theme string. The private constructors leave the companion factory as the only way to create it.
 */
package com.jaltevex.quizz

import android.os.Bundle
import androidx.navigation.NavDirections
import com.jaltevex.R

class CategorieQuizzFragmentDirections private constructor() {
  private data class ActionCategorieQuizzFragmentToNiveauQuizzFragment(
    val thematique: String,
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_categorieQuizzFragment_to_niveauQuizzFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        // The destination must read the argument under the same key, "thematique".
        result.putString("thematique", this.thematique)
        return result
      }
  }

  companion object {
    public fun actionCategorieQuizzFragmentToNiveauQuizzFragment(thematique: String):
        NavDirections = ActionCategorieQuizzFragmentToNiveauQuizzFragment(thematique)
  }
}
