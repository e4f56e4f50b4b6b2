package com.jaltevex.classe

import java.io.Serializable

/**
 * Classe permettant de représenter les demandes de duel
 */
class DuelAmi(val id_adversaire: String, val pseudo: String , val score: String, val etat: Int): Serializable,
    Comparable<DuelAmi> {

    /**
     * Permet de classer les demandes de duel par ordre alphabétique
     */
    override fun compareTo(other: DuelAmi): Int {
        // Orders by pseudo alone, case-sensitively, so "Zoe" sorts before "adam".
        return pseudo.compareTo(other.pseudo)
    }
}
