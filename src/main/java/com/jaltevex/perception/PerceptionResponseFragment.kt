/*
 * Shows one perception question and lets the user pick an answer on a SeekBar whose positions map
 * to the question's propositions. onCreate reads a Parcelable question array and an index from the
 * arguments, and the selected question then drives the view built in onCreateView. Clicks are
 * forwarded to the host activity, which onAttach requires to implement
 * OnFragmentInteractionListener. The "next" click passes the whole array, the index and the
 * proposition text currently displayed.
 */
package com.jaltevex.perception

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jaltevex.R
import com.jaltevex.classe.QuestionPerception

private const val ARG_PARAM1 = "questions"
private const val ARG_PARAM2 = "question_index"

class PerceptionResponseFragment : Fragment() {
    private var mListener: OnFragmentInteractionListener? = null
    private var question : QuestionPerception?=null
    private var question_index : Int =0
    private var questions: Array<QuestionPerception>?=null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Failing here at attach time means mListener can later be null only after onDetach.
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The returned array is not typed as QuestionPerception, so each element is cast and a
            // typed array is rebuilt.
            questions = it.getParcelableArray("questions")?.map { q -> q as QuestionPerception }?.toTypedArray()
            question_index= it.getInt("question_index")
            // An index outside the array throws here; with no arguments at all, question stays
            // null and onCreateView fails on question!!.
            question = questions!![question_index]
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_perception_response, container, false)

        val tvQuestion: TextView = v.findViewById(R.id.tv_question_perception)
        val tvReponse: TextView = v.findViewById(R.id.tv_reponse_perception)
        val btNext: Button = v.findViewById(R.id.bt_next_perception)
        val btQuit: Button = v.findViewById(R.id.bt_quit_perception)
        val tvQuizzToolbar: TextView = v.findViewById(R.id.tv_quizz_toolbar)
        val seekbar: SeekBar = v.findViewById(R.id.seekbar_perception)

        btNext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The answer sent is whatever text the label shows, meaning the proposition last
                // selected, or proposition_3 if the bar was never moved.
                mListener?.validerClick(questions!!, question_index, tvReponse.text.toString())
            }
        })


        btQuit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mListener?.quitClick()
            }
        })


        tvQuestion.text = question?.question
        // The default answer shown before any seek is proposition_3.
        tvReponse.text = question?.proposition_3
        tvQuizzToolbar.text = question?.thematique.toString() +" / "+ question?.titre.toString()

        // More than five classes gives six positions (0–5, up to proposition_6); otherwise there
        // are five positions (0–4, up to proposition_5).
        if(question!!.nb_classe>5){
            seekbar.max = 5
        }
        else{
            seekbar.max = 4
        }

        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar,
                                           progress: Int, fromUser: Boolean) {
                // Progress maps to proposition_(progress+1), so 2 gives proposition_3; any value
                // outside 0–5 falls back to proposition_1.
                tvReponse.text = when(progress){
                    0 ->  if(question!=null) question?.proposition_1 else question?.proposition_1
                    1 -> if(question!=null) question?.proposition_2 else question?.proposition_1
                    2 -> if(question!=null) question?.proposition_3 else question?.proposition_1
                    3 -> if(question!=null) question?.proposition_4 else question?.proposition_1
                    4 -> if(question!=null) question?.proposition_5 else question?.proposition_1
                    5 -> if(question!=null) question?.proposition_6 else question?.proposition_1
                    else -> {if(question!=null) question?.proposition_1 else question?.proposition_1}

                }


            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })


        return v
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {
        fun validerClick(questions: Array<QuestionPerception>, question_index :Int, reponse_user:String)
        fun quitClick()
    }

    companion object {

        /**
         * Builds the fragment with the same Bundle keys that onCreate reads.
         */
        @JvmStatic
        fun newInstance(param1: Array<QuestionPerception>, param2: Int) =
                PerceptionResponseFragment().apply {
                    arguments = Bundle().apply {
                        putParcelableArray("questions", param1)
                        putInt("question_index", param2)
                    }
                }
    }
}
