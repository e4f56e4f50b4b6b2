/*
 * Shows the explanation for the question just answered in a duel. It reads the questions array,
 * the current index and the pseudo from its arguments, then fills the toolbar, question, answer,
 * explanation, sources and an HTML list of links. The host must implement
 * OnFragmentInteractionListener, which onAttach checks. The continue button hands the same three
 * values back through onContinuerClick, and the host then decides whether to advance or submit the
 * score.
 */
package com.jaltevex.duel

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jaltevex.R
import com.jaltevex.classe.QuestionQuizz

/**
 * Argument key names, private to this file.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [DuelExplicationFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class DuelExplicationFragment : Fragment() {
    /**
     * Set in onAttach and cleared in onDetach, so a click that arrives after detach is dropped by
     * the safe call.
     */
    private var mListener: OnFragmentInteractionListener? = null
    /**
     * Kept as a field so the continue listener can pass it back. It is filled from the arguments
     * in onCreateView.
     */
    private var pseudo: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time if the host does not implement the listener, rather than later on a
        // click.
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

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_duel_explication, container, false)
        // The arguments must hold "questions": the !! throws if the bundle or the key is missing,
        // and each element is cast to QuestionQuizz.
        val questions = arguments?.getParcelableArray("questions")!!.map { it as QuestionQuizz }.toTypedArray()
        // Defaults to 0 when the key is absent but is null when arguments itself is null, which
        // the !! below turns into an exception.
        val question_index = arguments?.getInt("question_index", 0)
        pseudo = arguments?.getString("pseudo", "")!!
        // An index outside the array throws here, before any view is filled.
        val question = questions[question_index!!]
        val tv_question: TextView = rootView.findViewById(R.id.tv_quizz_explication_question)
        val tv_explication: TextView = rootView.findViewById(R.id.tv_quizz_explication)
        val tv_sources: TextView = rootView.findViewById(R.id.tv_quizz_explication_sources)
        val tv_plus: TextView = rootView.findViewById(R.id.tv_quizz_explication_plus)
        val bt_continuer: Button = rootView.findViewById(R.id.bt_quizz_explication_continuer)
        val bt_reponse: Button = rootView.findViewById(R.id.bt_quizz_explication_reponse)
        val tv_toolbar: TextView = rootView.findViewById(R.id.tv_quizz_toolbar)
        val thematique = question.thematique.toString()
        val niveau = question.niveau.toString()
        // The toolbar shows the question's thematique and niveau separated by a slash.
        tv_toolbar.text = "$thematique / $niveau"
        val reponse = question.reponse
        bt_reponse.text = reponse
        tv_question.text = question.questions
        tv_explication.text = question.explication
        tv_sources.text = question.sources
        tv_plus.isClickable = true
        // LinkMovementMethod lets the anchors placed in tv_plus respond to taps.
        tv_plus.movementMethod = LinkMovementMethod.getInstance()

        val liens = question.liens
        // Built up as HTML: the text shown has lost the targets of the earlier links
        var html = ""
        // Each link appends an anchor and a line break. With no links, tv_plus keeps the text from
        // its layout.
        for(lien in liens) {
            html += " <a href='" + lien.url + "'>" + lien.intitule + "</a> " + "<br/>"
            // FROM_HTML_MODE_COMPACT needs API level N. Older releases use the one-argument
            // fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tv_plus.setText(
                    Html.fromHtml(
                        html,
                        Html.FROM_HTML_MODE_COMPACT
                    )
                )
            } else {
                tv_plus.setText(Html.fromHtml(html))
            }
        }
        // questions, question_index and pseudo are captured when the view is created, so the
        // callback receives the index this screen displayed.
        bt_continuer.setOnClickListener {
            mListener?.onContinuerClick(questions, question_index, pseudo)
        }
        return rootView
    }

    /**
     * Implemented by DuelActivity, whose onContinuerClick either navigates to the next question or
     * submits the score.
     */
    interface OnFragmentInteractionListener {
        fun onContinuerClick(questions: Array<QuestionQuizz>, question_index: Int, pseudo : String)
        fun backPressed()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment DuelExplicationFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            DuelExplicationFragment().apply {
                arguments = Bundle().apply {

                }
            }
    }
}
