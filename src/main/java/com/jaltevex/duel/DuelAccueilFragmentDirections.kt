/*
 * Describes the navigation from the duel home screen to the duel history screen. It packs the user
 * id and pseudo into the argument Bundle, and a companion factory builds these directions.
 */
package com.jaltevex.duel

import android.os.Bundle
import androidx.navigation.NavDirections
import com.jaltevex.R

class DuelAccueilFragmentDirections private constructor() {
    private data class ActionDuelAccueilFragmentToDuelHistoFragment(
        val idUser: Int,
        val pseudo: String
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_duelAccueilFragment_to_duelHistoFragment

        /**
         * A new Bundle is built on every call, using the keys "id_user" and "pseudo".
         */
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putInt("id_user", this.idUser)
            result.putString("pseudo", this.pseudo)
            return result
        }
    }

    companion object {
        fun actionDuelAccueilFragmentToDuelHistoFragment(idUser: Int, pseudo: String): NavDirections
                = ActionDuelAccueilFragmentToDuelHistoFragment(idUser, pseudo)
    }
}
