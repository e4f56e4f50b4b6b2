/*
 * Holds one question with its answer choices, its display settings and the player's result. Gson
 * fills the public fields by matching JSON keys, and the Parcelable methods let the object travel
 * in an Intent or in saved state. A parcel carries no field names, so writeToParcel and the Parcel
 * constructor must handle the same fields in the same order. Android calls CREATOR to rebuild the
 * object.
 */
package com.jaltevex.classe;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Classe représentant une question "Corse en Europe", lue par Gson depuis le serveur :
 * chaque clé JSON porte le nom du champ.
 */
public class QuestionPerception implements Parcelable {
    public int id;
    public String thematique;
    /**
     * Boxed, so a missing thematique_id stays null. It is parcelled with writeValue and readValue,
     * which can carry null; writeInt could not.
     */
    public Integer thematique_id;
    public String titre;
    public String question;
    public String proposition_1;
    public String proposition_2;
    public String proposition_3;
    public String proposition_4;
    public String proposition_5;
    public String proposition_6;
    public String reponse_juste;
    public int nb_classe;
    public String label_classe_1;
    public String label_classe_2;
    public String label_classe_3;
    public String label_classe_4;
    public String label_classe_5;
    public String label_classe_6;
    public String var_geojson;
    public String echelle_bulle;
    public String bulles_axehorizontal;
    public String phrase_histogramme;
    public String credit_eurostat;
    public String url_donnees;
    public String table_eurst;
    // 0 = mauvaise réponse, 1 = bonne réponse
    public int resultat;

    /**
     * Gson uses a no-argument constructor when one exists. It leaves every field at its default
     * until the JSON values are applied.
     */
    public QuestionPerception() {
    }

    /**
     * Lit les champs dans l'ordre exact où writeToParcel les écrit.
     */
    protected QuestionPerception(Parcel in) {
        // A new field needs its read inserted here at the same position as its write in
        // writeToParcel. If the two orders differ, every later value is read into the wrong field.
        id = in.readInt();
        thematique = in.readString();
        thematique_id = (Integer) in.readValue(Integer.class.getClassLoader());
        titre = in.readString();
        question = in.readString();
        proposition_1 = in.readString();
        proposition_2 = in.readString();
        proposition_3 = in.readString();
        proposition_4 = in.readString();
        proposition_5 = in.readString();
        proposition_6 = in.readString();
        reponse_juste = in.readString();
        nb_classe = in.readInt();
        label_classe_1 = in.readString();
        label_classe_2 = in.readString();
        label_classe_3 = in.readString();
        label_classe_4 = in.readString();
        label_classe_5 = in.readString();
        label_classe_6 = in.readString();
        var_geojson = in.readString();
        echelle_bulle = in.readString();
        bulles_axehorizontal = in.readString();
        phrase_histogramme = in.readString();
        credit_eurostat = in.readString();
        url_donnees = in.readString();
        table_eurst = in.readString();
        resultat = in.readInt();
    }

    /**
     * flags is ignored: every field is a primitive, a String or an Integer, and each is written
     * the same way in all cases.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(thematique);
        dest.writeValue(thematique_id);
        dest.writeString(titre);
        dest.writeString(question);
        dest.writeString(proposition_1);
        dest.writeString(proposition_2);
        dest.writeString(proposition_3);
        dest.writeString(proposition_4);
        dest.writeString(proposition_5);
        dest.writeString(proposition_6);
        dest.writeString(reponse_juste);
        dest.writeInt(nb_classe);
        dest.writeString(label_classe_1);
        dest.writeString(label_classe_2);
        dest.writeString(label_classe_3);
        dest.writeString(label_classe_4);
        dest.writeString(label_classe_5);
        dest.writeString(label_classe_6);
        dest.writeString(var_geojson);
        dest.writeString(echelle_bulle);
        dest.writeString(bulles_axehorizontal);
        dest.writeString(phrase_histogramme);
        dest.writeString(credit_eurostat);
        dest.writeString(url_donnees);
        dest.writeString(table_eurst);
        dest.writeInt(resultat);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android looks this field up by the name CREATOR, for example when it reads an Intent extra
     * back, so the field must be public static final.
     */
    public static final Creator<QuestionPerception> CREATOR = new Creator<QuestionPerception>() {
        @Override
        public QuestionPerception createFromParcel(Parcel in) {
            return new QuestionPerception(in);
        }

        @Override
        public QuestionPerception[] newArray(int size) {
            return new QuestionPerception[size];
        }
    };

    /**
     * Only id, thematique and titre have getters; other code reads the public fields directly.
     */
    public int getId() {
        return id;
    }

    public String getThematique() {
        return thematique;
    }

    public String getTitre() {
        return titre;
    }
}
