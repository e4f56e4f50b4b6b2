/*
 * Runs a four-question duel round inside a navigation host. It reads the questions and the pseudo
 * from the launching intent and starts the duel navigation graph with them at question index 0. It
 * then acts as the listener for both fragments: onReponseSelected records resultat on the question
 * array and recolours the answer buttons, and onExplicationSelected moves to the explanation
 * screen. The continue callback either advances to the next index or, after index 3, counts the
 * correct answers and posts the score with updateDuelScore. The score depends on the resultat
 * values set in onReponseSelected being present in the array that reaches onContinuerClick.
 */
package com.jaltevex.duel

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.jaltevex.R
import com.jaltevex.classe.MySingleton
import com.jaltevex.classe.QuestionQuizz
import com.jaltevex.classe.mUtilitaire
import java.io.Serializable

/**
 * Implements both fragment listener interfaces so each fragment can hand control back here;
 * backPressed is required by DuelExplicationFragment's interface.
 */
class DuelActivity : AppCompatActivity(),
    DuelResponseFragment.OnFragmentInteractionListener,
    DuelExplicationFragment.OnFragmentInteractionListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_duel)

        //Récupération des questions et du pseudo passés par la première activité
        val questions: Array<QuestionQuizz>? = intent.getParcelableArrayExtra("questions")?.map {
            // The extra comes back as a Parcelable array, so each element is cast on its own. A
            // missing extra leaves questions null, and an element of another type throws
            // ClassCastException.
            it as QuestionQuizz
        }?.toTypedArray()
        val pseudo = intent.getStringExtra("pseudo")

        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment_duel) as NavHostFragment
        val navController = navHostFragment.navController
        val bundle = Bundle()
        // These three entries are the start arguments of the duel graph, so the first screen opens
        // on question index 0.
        bundle.putSerializable("questions", questions as Serializable?)
        bundle.putInt("question_index", 0)
        bundle.putString("pseudo", pseudo)
        // Passing the bundle to setGraph gives these arguments to the graph's start destination.
        navController.setGraph(R.navigation.nav_graph_duel, bundle)
        val sharedPref = baseContext.getSharedPreferences("default", Context.MODE_PRIVATE)
        // The language defaults to "fr" when unset, and any stored value other than "fr" selects
        // "it".
        val sharedLang = sharedPref.getString("langue", "fr")

        //langue
        when (sharedLang) {
            "fr" -> mUtilitaire.setLocale(this, "fr", null)
            else -> mUtilitaire.setLocale(this, "it", null)
        }
    }

    /**
     * Because super is not called, the system back key does nothing here. The activity ends only
     * through finish() once the score request succeeds.
     */
    override fun onBackPressed() {
        // invisible backpress
    }

    /**
     * Satisfies DuelExplicationFragment's listener interface, and calling it has no effect.
     */
    override fun backPressed() {

    }

    /**
     * Sends the duel result as POST form parameters through the shared Volley queue. The call
     * returns at once, and the activity closes only in the success callback.
     */
    fun updateDuelScore(pseudo: String, score: Int) {
        try {
            val sharedPref = this.applicationContext?.getSharedPreferences("default", Context.MODE_PRIVATE)
            // id_user falls back to 0 when no user id is stored and is sent in its string form.
            val id_user = sharedPref?.getInt("id_user", 0)

            // Envoi du score du duel au serveur
            val stringRequest = object : StringRequest(Request.Method.POST,
                "https://jaltevex.example/getAllFull.php",
                { _ ->
                    Log.d("duelActivity", "Score correctement mis à jour avec = "+score)
                    // On success the caller receives RESULT_OK before the activity finishes. On
                    // error only a log line is written and the activity stays open.
                    setResult(Activity.RESULT_OK)
                    finish()
                },
                { error ->
                    Log.e("duelActivity", error.localizedMessage ?: error.toString())
                }) {
                // Volley calls getParams when it builds the POST body. The "table" entry selects
                // the server action, and the other entries carry the user id, the score and the
                // pseudo.
                override fun getParams(): MutableMap<String, String> {
                    return HashMap<String, String>().also {
                        it["table"] = "updateDuelScore"
                        it["id_user"] = id_user.toString()
                        it["score"] = score.toString()
                        it["pseudo"] = pseudo
                    }
                }
            }
            // Enqueuing is asynchronous, so the catch below only sees exceptions from building or
            // enqueuing the request. Network failures arrive in the error listener instead.
            MySingleton.getInstance(this.applicationContext).addToRequestQueue(stringRequest)
        } catch (e: Exception) {
            Log.e("niveauquizzfragment", "error getting categories")
        }
    }

    //fonctions passées à DuelResponseFragment
    override fun onReponseSelected(
        questions: Array<QuestionQuizz>,
        question_index: Int,
        reponse: String,
        bt_duel_reponse_1: Button,
        bt_duel_reponse_2: Button,
        bt_duel_reponse_3: Button,
        bt_duel_reponse_4: Button,
        bt_duel_explication: Button,
        ib_duel_reponse_1: ImageButton,
        ib_duel_reponse_2: ImageButton,
        ib_duel_reponse_3: ImageButton,
        ib_duel_reponse_4: ImageButton
    ) {
        // question and questions[question_index] are the same element, so the resultat writes
        // below land in the array that onContinuerClick later scores.
        val question = questions[question_index]
        // All answer buttons and their image buttons are disabled first, so a second tap cannot
        // change resultat for this question.
        bt_duel_reponse_1.isEnabled = false
        bt_duel_reponse_2.isEnabled = false
        bt_duel_reponse_3.isEnabled = false
        bt_duel_reponse_4.isEnabled = false
        ib_duel_reponse_1.isEnabled = false
        ib_duel_reponse_2.isEnabled = false
        ib_duel_reponse_3.isEnabled = false
        ib_duel_reponse_4.isEnabled = false
        // The chosen answer is compared as a string with question.reponse. A match stores 1 and a
        // miss stores 0, and only the 1s are counted in the score.
        if (reponse == question.reponse) {
            Log.d("duelActivity", "Bonne réponse !")
            questions[question_index].resultat = 1
            // Each proposition equal to reponse gets the first tint and every other proposition
            // gets the second. For example, if proposition_3 matches, pairs 1, 2 and 4 get the
            // second tint.
            if (question.proposition_1 == question.reponse) {
                ib_duel_reponse_1.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#34C759")))
                bt_duel_reponse_1.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#34C759")))
            } else {
                ib_duel_reponse_1.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#8C83F0")))
                bt_duel_reponse_1.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#8C83F0")))
            }
            if (question.proposition_2 == question.reponse) {
                ib_duel_reponse_2.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#34C759")))
                bt_duel_reponse_2.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#34C759")))
            } else {
                ib_duel_reponse_2.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#8C83F0")))
                bt_duel_reponse_2.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#8C83F0")))
            }
            if (question.proposition_3 == question.reponse) {
                ib_duel_reponse_3.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#34C759")))
                bt_duel_reponse_3.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#34C759")))
            } else {
                ib_duel_reponse_3.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#8C83F0")))
                bt_duel_reponse_3.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#8C83F0")))
            }
            if (question.proposition_4 == question.reponse) {
                ib_duel_reponse_4.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#34C759")))
                bt_duel_reponse_4.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#34C759")))
            } else {
                ib_duel_reponse_4.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#8C83F0")))
                bt_duel_reponse_4.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#8C83F0")))
            }
        } else {
            Log.d("duelActivity", "Mauvaise réponse !")
            questions[question_index].resultat = 0
            // In this branch the player's chosen proposition passes neither test, so its pair
            // keeps whatever tint it already had. That sets it apart from the correct pair and the
            // other two.
            if (question.proposition_1 == question.reponse) {
                ib_duel_reponse_1.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#34C759")))
                bt_duel_reponse_1.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#34C759")))
            } else if (question.proposition_1 != reponse) {
                ib_duel_reponse_1.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#8C83F0")))
                bt_duel_reponse_1.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#8C83F0")))
            }
            if (question.proposition_2 == question.reponse) {
                ib_duel_reponse_2.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#34C759")))
                bt_duel_reponse_2.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#34C759")))
            } else if (question.proposition_2 != reponse) {
                ib_duel_reponse_2.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#8C83F0")))
                bt_duel_reponse_2.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#8C83F0")))
            }
            if (question.proposition_3 == question.reponse) {
                ib_duel_reponse_3.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#34C759")))
                bt_duel_reponse_3.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#34C759")))
            } else if (question.proposition_3 != reponse) {
                ib_duel_reponse_3.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#8C83F0")))
                bt_duel_reponse_3.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#8C83F0")))
            }
            if (question.proposition_4 == question.reponse) {
                ib_duel_reponse_4.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#34C759")))
                bt_duel_reponse_4.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#34C759")))
            } else if (question.proposition_4 != reponse) {
                ib_duel_reponse_4.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#8C83F0")))
                bt_duel_reponse_4.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#8C83F0")))
            }
        }
        // The explanation button appears only after an answer has been chosen, and it is the route
        // to onExplicationSelected.
        bt_duel_explication.visibility = View.VISIBLE
    }

    /**
     * Moves from the response screen to the explanation screen with the same questions, index and
     * pseudo, so the explanation shown is for the question just answered.
     */
    override fun onExplicationSelected(questions: Array<QuestionQuizz>, question_index: Int, pseudo : String) {
        var args = DuelResponseFragmentDirections.
            actionDuelResponseFragmentToDuelExplicationFragment(questions, question_index, pseudo)
        Navigation.findNavController(this, R.id.nav_host_fragment_duel)
            .navigate(args)
    }

    //fonctions passées à DuelExplicationFragment
    override fun onContinuerClick(questions: Array<QuestionQuizz>, question_index: Int, pseudo: String) {
        // Indices run from 0 to 3, so the round is four questions long. After index 3 the score is
        // computed instead of navigating.
        if (question_index == 3) {
            // The score is the number of questions whose resultat is 1. For example, results 1, 0,
            // 1, 1 give a score of 3.
            var controlScore = 0
            for(question in questions) {
                if (question.resultat == 1)
                    controlScore++
            }
            updateDuelScore(pseudo, controlScore)
        } else {
            // Otherwise this returns to the response screen at question_index + 1, for example
            // from 1 to 2, and passes along the array with its recorded results.
            var args = DuelExplicationFragmentDirections.
            actionDuelExplicationFragmentToDuelResponseFragment(questions, question_index+1, pseudo)
            Navigation.findNavController(this, R.id.nav_host_fragment_duel)
                .navigate(args)
        }
    }
}
