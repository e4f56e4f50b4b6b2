/*
 * Shows a list of perception questions passed in as arguments, titled with the first question's
 * thematique, with a quit button that hands control back to the host. onAttach requires the host
 * to implement OnFragmentInteractionListener and holds it until onDetach. onCreate unpacks the
 * parcelable array from the arguments, and onCreateView then gives that array to
 * ResultatPerceptionRecyclerViewAdapter.
 */
package com.jaltevex.perception

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaltevex.R
import com.jaltevex.classe.QuestionPerception

private const val ARG_PARAM1 = "questions"
private const val ARG_PARAM2 = "question_index"

/**
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the
 * [PerceptionResultatFragment.OnFragmentInteractionListener] interface.
 */
class PerceptionResultatFragment : Fragment() {

    /**
     * With this fixed at 1, onCreateView always picks LinearLayoutManager; a value of 2 would give
     * a two-column grid instead.
     */
    private val columnCount = 1
    private var mListener: OnFragmentInteractionListener? = null
    private var questions: Array<QuestionPerception>? = null


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Checking at attach time makes a host without the interface fail at once, not later when
        // quit is pressed.
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the reference means a click after detach reaches no host, because quitClick is
        // called through a null-safe call.
        mListener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // Each element is cast, so an element of another type throws ClassCastException; a
            // missing key leaves questions null.
            questions = arguments?.getParcelableArray("questions")?.map { it as QuestionPerception }?.toTypedArray()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_perception_resultat, container, false)
        // If questions is null, the whole chain is null and the title reads "null"; an empty array
        // throws on get(0).
        view.findViewById<TextView>(R.id.tv_quizz_toolbar).text = (questions?.get(0)?.thematique).toString()
        view.findViewById<Button>(R.id.bt_quit_perception).setOnClickListener {
            mListener?.quitClick()
        }

        // Set the adapter
        val list = view.findViewById<RecyclerView>(R.id.list_perception_resultat)
        if (list is RecyclerView) {
            with(list) {
                layoutManager = when {
                    columnCount <= 1 -> LinearLayoutManager(context)
                    else -> GridLayoutManager(context, columnCount)
                }
                // Adds a vertical divider between rows.
                addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
                // The !! throws NullPointerException when no question array was supplied in the
                // arguments.
                adapter = ResultatPerceptionRecyclerViewAdapter(questions!!)
            }
        }
        return view
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    interface OnFragmentInteractionListener {
        /**
         * Called by the quit button's click listener while a host is attached.
         */
        fun quitClick()
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: Array<QuestionPerception>) =
                PerceptionResultatFragment().apply {
                    // Only the questions key is set, so this path supplies no question_index.
                    arguments = Bundle().apply { putParcelableArray("questions", param1) }
                }
    }
}
