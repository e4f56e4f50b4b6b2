/*
 * Shows a single quiz question. The activity receives a QuestionQuizz from its launching intent
 * and passes it to the navigation graph as start arguments. It then serves as the listener for
 * both hosted fragments. When the response fragment reports a choice, onReponseSelected locks
 * every answer control, sends a 0 or 1 result to the server through updateScore, tints the answers
 * and reveals the explanation button. From there, onExplicationSelected moves to the explanation
 * fragment, backPressed goes back up the navigation stack, and onContinuerClick closes the
 * activity with RESULT_OK.
 */
package com.jaltevex.quizz

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.jaltevex.R
import com.jaltevex.classe.MySingleton
import com.jaltevex.classe.QuestionQuizz
import com.jaltevex.classe.mUtilitaire

/**
 * Both fragments' listener interfaces are implemented here, so answer handling, scoring and
 * navigation all live in the activity.
 */
class QuizzActivity : AppCompatActivity(),
    QuizzResponseFragment.OnFragmentInteractionListener, QuizzExplicationFragment.OnFragmentInteractionListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MySingleton.getInstance(applicationContext) // avant le premier Picasso.get() (réglage jaltevex.server)
        setContentView(R.layout.activity_quizz)

        // The question extra is required: the !! throws if the intent carries no "question"
        // parcelable, before the navigation graph is configured.
        val questionPassed = intent.getParcelableExtra<QuestionQuizz>("question")!!

        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment_quizz) as NavHostFragment
        val bundle = Bundle()
        bundle.putParcelable("question", questionPassed)
        // Passing the bundle to setGraph makes it the arguments of the start destination, which is
        // how the first fragment receives the question.
        navHostFragment.navController.setGraph(R.navigation.nav_graph_quizz, bundle)

        // Récupération de la bonne traduction de l'interface
        val mPref = baseContext.getSharedPreferences("default", Context.MODE_PRIVATE)
        // A missing "langue" key falls back to "fr", but any stored value other than "fr" selects
        // "it".
        val langue = mPref.getString("langue", "fr")
        when (langue) {
            "fr" -> mUtilitaire.setLocale(
                this,
                "fr",
                null
            )
            else -> mUtilitaire.setLocale(
                this,
                "it",
                null
            )
        }
    }

    /**
     * Sends the result for one question to the server as a form POST through the shared Volley
     * queue. The call returns at once and the outcome is only logged, so callers never learn
     * whether the update succeeded.
     */
    fun updateScore(question: QuestionQuizz, resultat: Int) {

        try {
            val prefs: SharedPreferences? = applicationContext.getSharedPreferences("default", Context.MODE_PRIVATE)
            // The user id falls back to 0 when none has been stored in the "default" preferences.
            val id_user = prefs?.getInt("id_user", 0)
            Log.d("quizzActivity", "question = " + question.id + " id_user = " + id_user +" resultat = " + resultat)
            // An anonymous subclass is needed because StringRequest only supplies POST form fields
            // through an overridden getParams.
            val stringRequest: StringRequest = object: StringRequest(
                Request.Method.POST, "https://quiz.example/updateApp.php",
                Response.Listener { response ->
                    Log.d("quizzActivity", "Score correctement mis à jour avec = " + resultat)
                },
                Response.ErrorListener { error ->
                    Log.e("quizzActivity", error.localizedMessage ?: error.toString())
                })
            {
                // Volley form-encodes this map as the request body. For example, question 12
                // answered correctly by user 5 sends action=updateResultatSolo, id_question=12,
                // id_user=5 and resultat=1.
                override fun getParams(): Map<String, String>? {

                    val map: MutableMap<String, String> = HashMap()
                    map["action"] = "updateResultatSolo"
                    map["id_question"] = question.id.toString()
                    map["id_user"] = id_user.toString()
                    map["resultat"] = resultat.toString()

                    return map
                }
            }
            // Access the RequestQueue through your singleton class.
            MySingleton.getInstance(applicationContext).addToRequestQueue(stringRequest)
        } catch (e: Exception) {
            Log.e("niveauquizzfragment", "error getting categories")
        }
    }

    /**
     * RESULT_OK tells the launching screen that the question was completed before this activity
     * finishes.
     */
    override fun onContinuerClick() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * The chosen text is compared with question.reponse, so propositions are matched by string
     * equality, not by slot position. If two propositions share the correct text, both slots are
     * treated as correct.
     */
    override fun onReponseSelected(question: QuestionQuizz, reponse: String) {
        // Désactivation de tous les boutons de réponse et d'image au clic de la réponse
        findViewById<Button>(R.id.bt_quizz_reponse_1).isEnabled = false
        // Disabling all eight controls before scoring means a second tap cannot reach this method
        // again and post another result for the same question.
        findViewById<Button>(R.id.bt_quizz_reponse_2).isEnabled = false
        findViewById<Button>(R.id.bt_quizz_reponse_3).isEnabled = false
        findViewById<Button>(R.id.bt_quizz_reponse_4).isEnabled = false
        findViewById<ImageButton>(R.id.ib_quizz_reponse_1).isEnabled = false
        findViewById<ImageButton>(R.id.ib_quizz_reponse_2).isEnabled = false
        findViewById<ImageButton>(R.id.ib_quizz_reponse_3).isEnabled = false
        findViewById<ImageButton>(R.id.ib_quizz_reponse_4).isEnabled = false

        // updateScore only enqueues the request, so the tinting below runs immediately without
        // waiting for the server.
        if (reponse == question.reponse) {
            Log.d("quizzActivity","Bonne réponse !")
            updateScore(question, 1)

            // On a correct answer every slot is tinted. The proposition equal to question.reponse
            // gets #34C759 and every other slot gets #FAA5B0, on both its text button and its
            // image button.
            if (question.proposition_1 == question.reponse) {
                findViewById<Button>(R.id.bt_quizz_reponse_1).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#34C759"))
                findViewById<ImageButton>(R.id.ib_quizz_reponse_1).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#34C759"))
            } else {
                findViewById<ImageButton>(R.id.ib_quizz_reponse_1).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FAA5B0"))
                findViewById<Button>(R.id.bt_quizz_reponse_1).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FAA5B0"))
            }
            if (question.proposition_2 == question.reponse) {
                findViewById<ImageButton>(R.id.ib_quizz_reponse_2).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#34C759"))
                findViewById<Button>(R.id.bt_quizz_reponse_2).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#34C759"))
            } else {
                findViewById<ImageButton>(R.id.ib_quizz_reponse_2).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FAA5B0"))
                findViewById<Button>(R.id.bt_quizz_reponse_2).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FAA5B0"))
            }
            if (question.proposition_3 == question.reponse) {
                findViewById<ImageButton>(R.id.ib_quizz_reponse_3).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#34C759"))
                findViewById<Button>(R.id.bt_quizz_reponse_3).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#34C759"))
            } else {
                findViewById<ImageButton>(R.id.ib_quizz_reponse_3).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FAA5B0"))
                findViewById<Button>(R.id.bt_quizz_reponse_3).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FAA5B0"))
            }
            if (question.proposition_4 == question.reponse) {
                findViewById<ImageButton>(R.id.ib_quizz_reponse_4).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#34C759"))
                findViewById<Button>(R.id.bt_quizz_reponse_4).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#34C759"))
            } else {
                findViewById<ImageButton>(R.id.ib_quizz_reponse_4).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FAA5B0"))
                findViewById<Button>(R.id.bt_quizz_reponse_4).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FAA5B0"))
            }
        }
        else {
            Log.d("quizzActivity","Mauvaise réponse !")
            updateScore(question, 0)

            // On a wrong answer, the slot the user picked matches neither branch and keeps its
            // existing tint. For example, with the correct answer in slot 1 and the user picking
            // slot 2, slot 1 gets #34C759, slot 2 is left unchanged, and slots 3 and 4 get
            // #FAA5B0.
            if (question.proposition_1 == question.reponse) {
                findViewById<ImageButton>(R.id.ib_quizz_reponse_1).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#34C759"))
                findViewById<Button>(R.id.bt_quizz_reponse_1).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#34C759"))
            } else if (question.proposition_1 != reponse){
                findViewById<ImageButton>(R.id.ib_quizz_reponse_1).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FAA5B0"))
                findViewById<Button>(R.id.bt_quizz_reponse_1).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FAA5B0"))
            }
            if (question.proposition_2 == question.reponse) {
                findViewById<ImageButton>(R.id.ib_quizz_reponse_2).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#34C759"))
                findViewById<Button>(R.id.bt_quizz_reponse_2).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#34C759"))
            } else if (question.proposition_2 != reponse){
                findViewById<ImageButton>(R.id.ib_quizz_reponse_2).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FAA5B0"))
                findViewById<Button>(R.id.bt_quizz_reponse_2).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FAA5B0"))
            }
            if (question.proposition_3 == question.reponse) {
                findViewById<ImageButton>(R.id.ib_quizz_reponse_3).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#34C759"))
                findViewById<Button>(R.id.bt_quizz_reponse_3).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#34C759"))
            } else if (question.proposition_3 != reponse){
                findViewById<ImageButton>(R.id.ib_quizz_reponse_3).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FAA5B0"))
                findViewById<Button>(R.id.bt_quizz_reponse_3).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FAA5B0"))
            }
            if (question.proposition_4 == question.reponse) {
                findViewById<ImageButton>(R.id.ib_quizz_reponse_4).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#34C759"))
                findViewById<Button>(R.id.bt_quizz_reponse_4).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#34C759"))
            } else if (question.proposition_4 != reponse){
                findViewById<ImageButton>(R.id.ib_quizz_reponse_4).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FAA5B0"))
                findViewById<Button>(R.id.bt_quizz_reponse_4).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FAA5B0"))
            }
        }

        // On active le bouton "Explication" à la fin
        findViewById<Button>(R.id.bt_quizz_explication).visibility = View.VISIBLE
    }

    /**
     * This Safe Args direction starts from the response fragment, so the navigation is valid only
     * while that fragment is the current destination. The question travels as the explanation
     * fragment's argument.
     */
    override fun onExplicationSelected(question: QuestionQuizz) {
        val action = QuizzResponseFragmentDirections.actionQuizzResponseFragmentToQuizzExplicationFragment(
            question
        )
        findNavController(R.id.nav_host_fragment_quizz).navigate(action)
    }

    /**
     * navigateUp pops the quiz graph back to the previous destination, for example from the
     * explanation fragment to the response fragment.
     */
    override fun backPressed() {
        findNavController(R.id.nav_host_fragment_quizz).navigateUp()
    }
}
