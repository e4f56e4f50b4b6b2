package com.jaltevex.data.model

/**
 * Classe représentant une ligne du classement : le pseudo d'un joueur et son score.
 */
data class LoggedInUser(val displayName: String, val score: Int)
