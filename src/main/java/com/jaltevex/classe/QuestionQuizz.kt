/*
 * Holds one quiz question (four propositions, answer, level, sources, explanation, optional
 * resultat and linked Lien entries) and lets Android pass it between components as a Parcelable.
 * The Parcel constructor reads fields in exactly the order writeToParcel writes them, so any added
 * or reordered field must change in both places, and CREATOR hands that constructor to the
 * framework.
 */
package com.jaltevex.classe

import android.os.Parcel
import android.os.Parcelable

class QuestionQuizz(val id: Int, val thematique: String, val questions: String, val proposition_1: String, val proposition_2: String, val proposition_3: String, val proposition_4: String, val nb_proposition: Int, val reponse: String, val niveau: String, val sources: String, val explication: String, val type: String, var resultat: Int?, val liens: Array<Lien>) : Parcelable {

    /**
     * Every string is asserted non-null with !!, so a parcel holding a null string throws
     * NullPointerException here; only resultat may come back null.
     */
    constructor(parcel: Parcel) : this(
        id = parcel.readInt(),
        thematique = parcel.readString()!!,
        questions = parcel.readString()!!,
        proposition_1 = parcel.readString()!!,
        proposition_2 = parcel.readString()!!,
        proposition_3 = parcel.readString()!!,
        proposition_4 = parcel.readString()!!,
        nb_proposition = parcel.readInt(),
        reponse = parcel.readString()!!,
        niveau = parcel.readString()!!,
        sources = parcel.readString()!!,
        explication = parcel.readString()!!,
        type = parcel.readString()!!,
        resultat= parcel.readValue(Int::class.java.classLoader) as? Int,
        liens = parcel.createTypedArray(Lien.CREATOR)!!){
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(thematique)
        parcel.writeString(questions)
        parcel.writeString(proposition_1)
        parcel.writeString(proposition_2)
        parcel.writeString(proposition_3)
        parcel.writeString(proposition_4)
        parcel.writeInt(nb_proposition)
        parcel.writeString(reponse)
        parcel.writeString(niveau)
        parcel.writeString(sources)
        parcel.writeString(explication)
        parcel.writeString(type)
        // writeValue keeps a null resultat, which writeInt cannot express; the constructor reads
        // it back with readValue and a safe cast to Int.
        parcel.writeValue(resultat)
        parcel.writeTypedArray(liens, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<QuestionQuizz> {
        override fun createFromParcel(parcel: Parcel): QuestionQuizz {
            return QuestionQuizz(parcel)
        }

        override fun newArray(size: Int): Array<QuestionQuizz?> {
            return arrayOfNulls(size)
        }
    }
}
