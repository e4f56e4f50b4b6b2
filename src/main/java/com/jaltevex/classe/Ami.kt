package com.jaltevex.classe

import java.io.Serializable

/**
 * Classe permettant de représenter les amis
 */
class Ami(val id_demandeur: Int, val pseudo: String , val bloquer:Int, val etat: Int): Serializable,
    Comparable<Ami> {

    /**
     * Permet de classer les amis par ordre alphabétique
     */
    override fun compareTo(other: Ami): Int {
        // Case-sensitive order on pseudo only; equal pseudos compare as 0.
        return pseudo.compareTo(other.pseudo)
    }
}
