package com.jaltevex.classe

import android.os.Parcel
import android.os.Parcelable

/**
 * La classe Lien représente un lien (intitulé et url) rattaché à une question.
 */
class Lien constructor(val id: String,val id_question: String,val intitule: String, val url:String): Parcelable {

    /**
     * Reads the fields in the exact order writeToParcel writes them; a null string here throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    /**
     * Permet d'écrire un Lien dans un objet Parcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Keep this order in step with the Parcel constructor.
        parcel.writeString(id)
        parcel.writeString(id_question)
        parcel.writeString(intitule)
        parcel.writeString(url)
    }

    /**
     * Retourne 0.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the static field CREATOR to rebuild a Lien from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Lien> {

        /**
         * Permet de créer un Lien depuis un objet Parcel.
         */
        override fun createFromParcel(parcel: Parcel): Lien {
            return Lien(parcel)
        }

        /**
         * Retourne un tableau de Lien de la taille donnée.
         */
        override fun newArray(size: Int): Array<Lien?> {
            return arrayOfNulls(size)
        }
    }
}
