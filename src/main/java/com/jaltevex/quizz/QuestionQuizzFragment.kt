/*
 * Shows one theme and level of a quiz as a list, filled by a Volley POST. It also steers the user
 * to the next unanswered question or offers to reset the level. onCreate reads the level, theme
 * and column count from the arguments. onCreateView builds the list and the "next" button, then
 * calls getQuestion, whose response splits the questions into answered and remaining lists and
 * rewires the button. razLevel posts a reset request and, on success, reloads through getQuestion.
 * Navigation goes to the host activity's OnFragmentInteractionListener, held between onAttach and
 * onDetach.
 */
package com.jaltevex.quizz

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.jaltevex.R
import com.jaltevex.classe.MySingleton
import com.jaltevex.classe.QuestionQuizz
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

/**
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the
 * [QuestionQuizzFragment.OnFragmentInteractionListener] interface.
 */
class QuestionQuizzFragment : Fragment() {

    /**
     * Grid column count: 1 or less gives a vertical list, anything higher a grid with that many
     * columns.
     */
    private var columnCount = 1
    private var mListener: OnFragmentInteractionListener? = null
    var niveau = "";
    var thematique = "";
    var bt_question_suivante : Button? = null
    /**
     * All three lists are cleared and refilled in place on each response, so the adapter keeps
     * pointing at the same list instance.
     */
    var questions: ArrayList<QuestionQuizz> = ArrayList()
    var questions_restantes: ArrayList<QuestionQuizz> = ArrayList()
    var questions_repondus: ArrayList<QuestionQuizz> = ArrayList()
    /**
     * Replaced in onCreateView by an adapter over questions_repondus, so the visible list only
     * ever shows answered questions.
     */
    var myAdapter : QuestionQuizzRecyclerViewAdapter = QuestionQuizzRecyclerViewAdapter(questions)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the listener; otherwise attaching throws at once rather than
        // failing later on a click.
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getInt returns 0 when the key is absent, which falls into the linear-list branch.
            // newInstance sets only this key, so niveau and thematique stay empty unless the
            // arguments carry them.
            columnCount = it.getInt(ARG_COLUMN_COUNT)
            niveau = it.getString("niveau", "")
            thematique = it.getString("thematique", "")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_question_quizz_list, container, false)

        val tv_toolbar = view.findViewById<TextView>(R.id.tv_quizz_toolbar)
        val tv_titre = view.findViewById<TextView>(R.id.tv_titre_question_quizz)
        val back_button: Button = view.findViewById(R.id.button_toolbar_back)
        val bt_change_theme: Button = view.findViewById(R.id.bt_changer_theme)

        tv_toolbar.text = "$thematique / $niveau"

        back_button.setOnClickListener {
            mListener?.backPressed()
        }

        bt_change_theme.setOnClickListener {
            mListener?.themePressed()
        }

        val list = view.findViewById<RecyclerView>(R.id.list_niveau_quizz)
        // mListener is already set here because onAttach runs before onCreateView.
        myAdapter = QuestionQuizzRecyclerViewAdapter(questions_repondus, mListener)
        bt_question_suivante = view.findViewById<Button>(R.id.bt_question_suivante)
        // Shown up front; the response handler later decides its text and what a click does.
        bt_question_suivante?.visibility = View.VISIBLE;

        // Set the adapter
        if (list is RecyclerView) {
            with(list) {
                layoutManager = when {
                    columnCount <= 1 -> LinearLayoutManager(context)
                    else -> GridLayoutManager(context, columnCount)
                }
                addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
                adapter = myAdapter
                // Fetches after the adapter is attached, so notifyDataSetChanged reaches the list;
                // each recreation of the view triggers a new fetch.
                getQuestion()
            }
        }

        return view
    }

    /**
     * Loads every question of the current theme and level for the stored user and language. It
     * then sorts them into answered and remaining lists, sets the button for one of three cases,
     * and shows the score.
     */
    fun getQuestion() {
        try {
            val sharedPref = context?.getSharedPreferences("default", Context.MODE_PRIVATE)
            val langue = sharedPref?.getString("langue", "fr")
            // A missing user id defaults to 0 and is sent as the text "0".
            val id_user = context?.getSharedPreferences("default", Context.MODE_PRIVATE)?.getInt("id_user", 0);

            val request = object : StringRequest(
                Method.POST, "https://app.example/getAllFull.php",
                Response.Listener { response ->
                    // The user may have left the list: its view is gone, and it reloads when shown again
                    if (view == null) return@Listener
                    // A JSON syntax error or a null parse result ends the handler and leaves the
                    // lists and button untouched.
                    val result = try { Gson().fromJson(response, Array<QuestionQuizz>::class.java) } catch (e: JsonSyntaxException) { null } ?: return@Listener
                    Log.d("questionQuizzFragment", "Réponse = $response")
                    questions?.clear()
                    questions_restantes?.clear()
                    questions_repondus?.clear()

                    var nb_reussies = 0
                    // Any non-null resultat counts as answered; only the value 1 also counts as a
                    // success.
                    result.forEach {
                        questions?.add(it)

                        if (it.resultat != null) {
                            if (it.resultat == 1) {
                                nb_reussies++
                            }
                            questions_repondus?.add(it)
                        } else {
                            questions_restantes?.add(it)
                        }
                    }
                    myAdapter?.notifyDataSetChanged()

                    // First case: nothing is answered yet and questions remain. The first
                    // remaining question opens immediately, and the button reopens it.
                    if (questions_repondus.size == 0 && questions_restantes.size > 0) {
                        bt_question_suivante?.text = resources.getString(R.string.suivant)
                        bt_question_suivante?.setOnClickListener(View.OnClickListener {
                            mListener?.onQuestionSelected(questions_restantes[0])
                        })
                        mListener?.onQuestionSelected(questions_restantes[0])
                    } else {
                        // Second case: every question is answered. An empty response also lands
                        // here, since 0 equals 0, so the button offers a reset instead.
                        if (questions_repondus.size == questions.size) {
                            bt_question_suivante?.text = getString(R.string.raz)
                            bt_question_suivante?.setOnClickListener(View.OnClickListener {
                                val dialogBuilder = AlertDialog.Builder(requireContext())
                                val message =
                                    "Êtes-vous sûr de vouloir remettre à zéro votre avancée du thème $thematique / $niveau ? votre score au quizz sera conservé."

                                dialogBuilder.setTitle("Remise à zéro du thème")
                                dialogBuilder.setMessage(message)
                                // The reset runs only from the OK button; closing the dialog any
                                // other way changes nothing.
                                dialogBuilder.setPositiveButton("OK")
                                { _, _ -> razLevel() }

                                dialogBuilder.show()
                            })
                        } else {
                            // Third case: some questions are answered and some remain. The button
                            // opens the first remaining one; its text is not set here.
                            bt_question_suivante?.visibility = View.VISIBLE;
                            bt_question_suivante?.setOnClickListener(View.OnClickListener {
                                mListener?.onQuestionSelected(questions_restantes[0])
                            })
                        }
                    }

                    // With no answered question the score line keeps whatever text it had.
                    if (questions_repondus.size > 0) {
                        // Integer percentage that truncates, e.g. 2 successes out of 3 answered
                        // gives 200 / 3 = 66.
                        val score = nb_reussies * 100 / questions_repondus.size
                        val score_quizz = resources.getString(R.string.score)

                        // The handler returned early if the view was null, so requireView finds it
                        // here.
                        val score_tv = requireView().findViewById<TextView>(R.id.tv_titre_score_quizz)
                        score_tv.text = score_quizz + " : " + nb_reussies + " / " + questions_repondus.size + " (" + score + " %" + ")"
                    }
                    Log.d("niveauquizzfragment", "categories récupérées count = ${result.size}")
                },
                Response.ErrorListener {
                    // The fragment may be detached when the error arrives, so the toast needs a
                    // context check.
                    if (context != null) Toast.makeText(context, "Vérifiez votre connexion internet pour utiliser correctement l'application", Toast.LENGTH_LONG).show()
                    Log.e("niveauquizzfragment", it.localizedMessage ?: it.toString())
                }
            ) {
                // Form fields of the POST; "table" chooses the question listing, and a missing
                // language falls back to "fr".
                override fun getParams(): MutableMap<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    params["table"] = "question"
                    params["thematique"] = thematique
                    params["niveau"] = niveau
                    params["langue"] = langue ?: "fr"
                    params["id_user"] = id_user.toString()
                    return params
                }
            }
            // The request runs asynchronously, so its listeners fire after getQuestion has
            // returned.
            MySingleton.getInstance(context).addToRequestQueue(request)
        } catch (e: Exception) {
            // Any exception while building or queuing the request ends here with the same
            // connectivity toast.
            Toast.makeText(context, "Vérifiez votre connexion internet pour utiliser correctement l'application", Toast.LENGTH_LONG).show()
            Log.e("niveauquizzfragment", "error getting categories")
        }
    }

    /**
     * Sends a reset request for the current theme and level, using the same URL and user data as
     * getQuestion but with "table" set to "razLevel".
     */
    fun razLevel() {
        try {
            val sharedPref = context?.getSharedPreferences("default", Context.MODE_PRIVATE)
            val langue = sharedPref?.getString("langue", "fr")
            val id_user = context?.getSharedPreferences("default", Context.MODE_PRIVATE)?.getInt("id_user", 0);

            val request = object : StringRequest(
                Method.POST, "https://app.example/getAllFull.php",
                Response.Listener { response ->
                    val result : Int? = try { Gson().fromJson(response, Int::class.java) } catch (e: JsonSyntaxException) { null }
                    // Only an exact 1 counts as success; any other number, a null parse or an answer
                    // that is not a number shows the failure toast.
                    if (result == 1){
                        // Reloads the lists, so the button and score reflect the cleared progress.
                        getQuestion()
                        Log.d("questionQuizzFragment", "Niveau correctement remis à zéro")
                    } else {
                        if (context != null) Toast.makeText(context, "Un problème est survenu pendant la remise à zéro du niveau ! Veuillez réesayez ultérieurement...", Toast.LENGTH_LONG).show()
                    }
                },
                Response.ErrorListener {
                    // As in getQuestion, a network error only toasts when the fragment still has a
                    // context.
                    if (context != null) Toast.makeText(context, "Vérifiez votre connexion internet pour utiliser correctement l'application", Toast.LENGTH_LONG).show()
                    Log.e("questionQuizzFragment", it.localizedMessage ?: it.toString())
                }
            ) {
                override fun getParams(): MutableMap<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    // This field tells the endpoint to reset rather than list questions; the other
                    // fields identify the level and user.
                    params["table"] = "razLevel"
                    params["niveau"] = niveau
                    params["id_user"] = id_user.toString()
                    params["langue"] = langue ?: "fr"
                    params["thematique"] = thematique
                    return params
                }
            }
            MySingleton.getInstance(context).addToRequestQueue(request)
        } catch (e: Exception) {
            Toast.makeText(context, "Vérifiez votre connexion internet pour utiliser correctement l'application", Toast.LENGTH_LONG).show()
            Log.e("questionQuizzFragment", "error getting categories")
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {
        /**
         * Receives the first entry of questions_restantes, whether from the button or from the
         * automatic opening in getQuestion.
         */
        fun onQuestionSelected(question: QuestionQuizz)
        fun backPressed()
        fun themePressed()
    }

    companion object {

        /**
         * Bundle key for the column count, read back in onCreate.
         */
        const val ARG_COLUMN_COUNT = "column-count"

        @JvmStatic
        fun newInstance(columnCount: Int) =
            QuestionQuizzFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COLUMN_COUNT, columnCount)
                }
            }
    }
}
