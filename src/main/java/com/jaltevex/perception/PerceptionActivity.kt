/*
 * Hosts the perception quiz navigation graph and acts as listener for its fragments. onCreate
 * starts the graph with the question array from the intent at index 0. Each question then runs
 * Response, Histo, Carte and Scatter. Scatter moves either to the next question's Response or,
 * after the last one, to the results screen. The same questions array travels through every
 * navigation action, and validerClick records each answer's resultat on it as 0 or 1.
 */
package com.jaltevex.perception

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavDirections
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import com.jaltevex.R
import com.jaltevex.classe.QuestionPerception
import com.jaltevex.classe.mUtilitaire

class PerceptionActivity : AppCompatActivity(), PerceptionResponseFragment.OnFragmentInteractionListener,
    PerceptionHistoFragment.OnFragmentInteractionListener, PerceptionCarteFragment.OnFragmentInteractionListener, PerceptionScatterFragment.OnFragmentInteractionListener, PerceptionResultatFragment.OnFragmentInteractionListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_perception)

        // The extra arrives as a Parcelable array and is cast element by element; a missing extra
        // leaves questionArray null.
        val questions = this.intent.getParcelableArrayExtra("questions")
        val questionArray = questions?.map { it as QuestionPerception }?.toTypedArray()

        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment_perception) as NavHostFragment
        val navController = navHostFragment.navController
        val bundle = Bundle()
        bundle.putSerializable("questions",questionArray)
        bundle.putInt("question_index",0)
        // Passing the bundle to setGraph makes questions and question_index the start
        // destination's arguments.
        navController.setGraph(R.navigation.nav_graph_perception, bundle)

    }

    override fun onResume() {
        super.onResume()
        // Any stored language other than "fr" switches the locale to "it". This runs on every
        // resume, so a language change made elsewhere applies on return.
        if(baseContext.getSharedPreferences("default", MODE_PRIVATE).getString("langue", "fr").equals("fr")) {
            mUtilitaire.setLocale(this, "fr", null)
            Log.d("perceptionActivity", "Langue is fr")
        }
        else {
            mUtilitaire.setLocale(this, "it", null)
            Log.d("perceptionActivity", "Langue is co")
        }
    }



    /**
     * Reports RESULT_CANCELED to the starting activity, then closes.
     */
    override fun quitClick() {
        this.setResult(RESULT_CANCELED)
        this.finish()
    }

    override fun suivantCarteClick(questions: Array<QuestionPerception>, question_index:Int) {
        val action = PerceptionCarteFragmentDirections.actionPerceptionCarteFragmentToPerceptionScatterFragment(questions,question_index)
        Navigation.findNavController(this,R.id.nav_host_fragment_perception).navigate(action)
    }

    override fun suivantScatterClick(questions: Array<QuestionPerception>, question_index: Int) {
        var action: NavDirections = PerceptionScatterFragmentDirections.actionPerceptionScatterFragmentToPerceptionResultatFragment(questions)

        // Example with three questions: index 0 or 1 goes to the next Response; index 2 fails 2 <
        // 2 and keeps the results action.
        if (question_index < questions.size-1){
            action = PerceptionScatterFragmentDirections.actionPerceptionScatterFragmentToPerceptionResponseFragment(
                questions, question_index+1)
        }
        Navigation.findNavController(this,R.id.nav_host_fragment_perception).navigate(action)
    }

    override fun suivantHistoClick(questions: Array<QuestionPerception>, question_index: Int) {
        val action = PerceptionHistoFragmentDirections.actionPerceptionHistoFragment2ToPerceptionCarteFragment(questions,question_index)
        Navigation.findNavController(this,R.id.nav_host_fragment_perception).navigate(action)
    }


    override fun validerClick(questions: Array<QuestionPerception>, question_index: Int,
                              reponse_user: String) {
        val question = questions[question_index]
        var titre = "Dommage ! \uD83D\uDE13"
        var message = "La bonne réponse est : ${question.reponse_juste}"
        // Reset to 0 first, so validating the same question again cannot leave an earlier 1 in
        // place.
        questions[question_index].resultat= 0

        if(reponse_user == question.reponse_juste) {
            message = "Félicitations ! ${question.reponse_juste} est la bonne réponse !"
            titre = "Bravo ! \uD83E\uDD29"
            questions[question_index].resultat=1
        }
        val builder = AlertDialog.Builder(this)
        builder.setTitle(titre)
        builder.setMessage(message)
        // Navigation to the histogram waits for the positive button, so the result must be
        // acknowledged before moving on.
        builder.setPositiveButton(android.R.string.yes
        ) { _, _ ->
            val action = PerceptionResponseFragmentDirections.actionPerceptionResponseFragmentToPerceptionHistoFragment2(questions,question_index)
            Navigation.findNavController(this,R.id.nav_host_fragment_perception).navigate(action)
        }
        builder.show()
    }
}
