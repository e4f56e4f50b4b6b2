/*
 * Builds the navigation requests that leave the home screen, each pairing an action id with the
 * argument Bundle its destination reads. Actions without arguments use ActionOnlyNavDirections,
 * while those with arguments use private data classes whose getArguments writes each field under a
 * fixed key. Callers reach all of them only through the companion factories.
 */
package com.jaltevex

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

/**
 * The private constructor leaves the companion functions as the only entry point.
 */
class AccueilFragmentDirections private constructor() {
    /**
     * Being a data class, two requests with the same table and idUser compare equal.
     */
    private data class ActionAccueilFragmentToClassementFragment(
        val table: String = "classement",
        val idUser: Int = 0
    ) : NavDirections {
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("table", this.table)
            // The key is "id_user", not the property name, so the destination must read that exact
            // key.
            result.putInt("id_user", this.idUser)
            return result
        }

        override fun getActionId(): Int = R.id.action_accueilFragment_to_classementFragment
    }

    private data class ActionAccueilFragmentToAmiFragment(
        val idUser: Int = 0
    ) : NavDirections {
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putInt("id_user", this.idUser)
            return result
        }

        override fun getActionId(): Int = R.id.action_accueilFragment_to_amiFragment
    }

    /**
     * url has no default, so every caller has to supply one.
     */
    private data class ActionAccueilFragmentToWebViewFragment(
        val url: String
    ) : NavDirections {
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("url", this.url)
            return result
        }

        override fun getActionId(): Int = R.id.action_accueilFragment_to_webViewFragment
    }

    companion object {
        fun actionAccueilFragmentToCategorieQuizzFragment2(): NavDirections =
                ActionOnlyNavDirections(R.id.action_accueilFragment_to_categorieQuizzFragment2)

        /**
         * With no arguments this yields a Bundle holding table "classement" and id_user 0.
         */
        fun actionAccueilFragmentToClassementFragment(table: String = "classement", idUser: Int = 0):
                NavDirections = ActionAccueilFragmentToClassementFragment(table, idUser)

        fun actionAccueilFragmentToAmiFragment(idUser: Int = 0): NavDirections =
                ActionAccueilFragmentToAmiFragment(idUser)

        fun actionAccueilFragmentToDuelAccueilFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_accueilFragment_to_duelAccueilFragment)

        fun actionAccueilFragmentToCategoriePerceptionFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_accueilFragment_to_categoriePerceptionFragment)

        fun actionAccueilFragmentToSimulationExplicationFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_accueilFragment_to_simulationExplicationFragment)

        fun actionAccueilFragmentToWebViewFragment(url: String): NavDirections =
                ActionAccueilFragmentToWebViewFragment(url)
    }
}
