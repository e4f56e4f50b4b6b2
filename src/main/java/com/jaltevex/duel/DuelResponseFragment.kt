/*
 * Shows one duel question with two to four answer slots, as text buttons or image buttons, under a
 * 30-second circular countdown, and hands every user action to the host activity. The host is
 * captured as the listener in onAttach and dropped in onDetach. onCreateView reads the question
 * array and index from the navigation arguments, fills the views, wires the clicks and then starts
 * the timer.
 */
package com.jaltevex.duel

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jaltevex.R
import com.jaltevex.classe.MySingleton
import com.jaltevex.classe.QuestionQuizz
import com.squareup.picasso.Picasso
import com.view.circulartimerview.CircularTimerListener
import com.view.circulartimerview.CircularTimerView
import com.view.circulartimerview.TimeFormatEnum

private const val ARG_PARAM1 = "question"

/**
 * Affiche la question question_index du duel (réponses texte ou images, 2 à 4 propositions) sous un
 * compte à rebours de 30 secondes, comme QuizzResponseFragment.
 */
class DuelResponseFragment : Fragment() {

    /**
     * Host activity while attached; the safe calls below do nothing once onDetach has cleared it.
     */
    private var mListener: OnFragmentInteractionListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the listener fails at attach time with a
        // RuntimeException, not later on the first click.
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
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mView = inflater.inflate(R.layout.fragment_quizz_response, container, false)
        // fromBundle throws if questions or pseudo is missing; an index outside the array throws
        // on the lookup just below.
        val args = DuelResponseFragmentArgs.fromBundle(requireArguments())
        val questions = args.questions
        val question_index = args.questionIndex
        val question = questions[question_index]

        val btnExplication = mView.findViewById<Button>(R.id.bt_quizz_explication)
        // The text buttons, image buttons and propositions share one index, so slot i of each
        // refers to proposition i + 1.
        val btReponses = arrayOf(
            mView.findViewById<Button>(R.id.bt_quizz_reponse_1), mView.findViewById<Button>(R.id.bt_quizz_reponse_2),
            mView.findViewById<Button>(R.id.bt_quizz_reponse_3), mView.findViewById<Button>(R.id.bt_quizz_reponse_4))
        val ibReponses = arrayOf(
            mView.findViewById<ImageButton>(R.id.ib_quizz_reponse_1), mView.findViewById<ImageButton>(R.id.ib_quizz_reponse_2),
            mView.findViewById<ImageButton>(R.id.ib_quizz_reponse_3), mView.findViewById<ImageButton>(R.id.ib_quizz_reponse_4))
        val propositions = arrayOf(question.proposition_1, question.proposition_2, question.proposition_3, question.proposition_4)
        val progressBar = mView.findViewById<CircularTimerView>(R.id.progress_circular)

        mView.findViewById<TextView>(R.id.tv_quizz_toolbar).text = question.thematique + " / " + question.niveau
        mView.findViewById<TextView>(R.id.tv_question_quizz).text = question.questions
        mView.findViewById<Button>(R.id.button_toolbar_back)?.setOnClickListener { mListener?.backPressed() }
        btnExplication.visibility = View.INVISIBLE

        // Réponses texte si type "texte", sinon images ; les emplacements 3 et 4 suivent nb_proposition
        val texte = question.type == "texte"
        MySingleton.getInstance(context) // avant le premier Picasso.get() (réglage jaltevex.server)
        for (i in 0..3) {
            // The first two slots always show, and slots 3 and 4 show only below nb_proposition.
            // For example, nb_proposition = 3 shows slots 0 to 2 and hides slot 3, while any value
            // under 2 still shows two slots.
            val visible = i < 2 || i < question.nb_proposition
            btReponses[i].visibility = if (texte && visible) View.VISIBLE else View.INVISIBLE
            ibReponses[i].visibility = if (!texte && visible) View.VISIBLE else View.INVISIBLE
            // For text questions the button shows its proposition. For image questions the text is
            // blanked and the slot's picture is loaded, numbered i + 1 after the question id and
            // resized to 96 by 96.
            btReponses[i].text = if (texte) propositions[i] else ""
            if (!texte) {
                Picasso.get()
                    .load("https://quiz.example/intranet/questions/" + question.id + "/" + (i + 1) + ".png")
                    .resize(96, 96)
                    .into(ibReponses[i])
            }
            // Halts the countdown, then passes the slot's proposition string (even for image
            // answers) and every button to the host, so the host can update them.
            val reponseClick = View.OnClickListener {
                progressBar.stopTimer()
                mListener?.onReponseSelected(
                    questions, question_index, propositions[i],
                    btReponses[0], btReponses[1], btReponses[2], btReponses[3], btnExplication,
                    ibReponses[0], ibReponses[1], ibReponses[2], ibReponses[3]
                )
            }
            btReponses[i].setOnClickListener(reponseClick)
            ibReponses[i].setOnClickListener(reponseClick)
        }

        btnExplication.setOnClickListener {
            mListener?.onExplicationSelected(questions, question_index, args.pseudo)
        }

        // The ring starts at 0 and the listener is set before startTimer, so the tick and finish
        // callbacks are in place when the countdown runs.
        progressBar.progress = 0F
        progressBar.setCircularTimerListener(object : CircularTimerListener {
            override fun updateDataOnTick(remainingTimeInMs: Long): String {
                // Shows whole seconds rounded up: 12,400 ms gives ceil(12.4) = 13, and 1 ms still
                // shows 1.
                return Math.ceil(remainingTimeInMs / 1000.0).toInt().toString()
            }
            override fun onTimerFinished() {
                // The explanation button, hidden during setup, becomes visible only when the
                // countdown ends.
                btnExplication.visibility = View.VISIBLE
            }
        }, 30L, TimeFormatEnum.SECONDS)
        progressBar.startTimer()

        return mView
    }

    /**
     * Callbacks the host activity must implement, as onAttach checks.
     */
    interface OnFragmentInteractionListener {
        fun onReponseSelected(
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
        )
        fun onExplicationSelected(questions: Array<QuestionQuizz>, question_index: Int, pseudo: String)
        fun backPressed()
    }
}
