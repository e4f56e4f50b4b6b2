/*
 * Shows one question from a parcelled QuestionPerception array as a map page in a WebView, with a
 * toolbar showing its thematique and title and two buttons whose clicks go to the host.
 * newInstance stores the array and index as arguments, and onCreate reads them back to pick the
 * current question. onAttach requires the host to implement OnFragmentInteractionListener, and
 * onDetach clears it. The language stored in shared preferences picks the locale both when the
 * view is built and again on every resume.
 */
package com.jaltevex.perception

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jaltevex.R
import com.jaltevex.classe.QuestionPerception
import com.jaltevex.classe.mUtilitaire

/**
 * These key strings match the "questions" and "question_index" keys used by the navigation Args
 * and Directions classes, so a bundle built either way is read the same.
 */
private const val ARG_PARAM1 = "questions"
private const val ARG_PARAM2 = "question_index"

/**
 * A simple [Fragment] subclass.
 * Use the [PerceptionCarteFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class PerceptionCarteFragment : Fragment() {
    /**
     * Resolved once in onCreate as questions[question_index]; stays null when the fragment has no
     * arguments.
     */
    private var question: QuestionPerception? = null
    private var question_index: Int = 0
    private var questions : Array<QuestionPerception>? = null
    /**
     * Held only between onAttach and onDetach, so a click after detaching does nothing.
     */
    private var mListener: OnFragmentInteractionListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Each element is cast; a non-QuestionPerception element throws ClassCastException,
            // and a missing key leaves questions null so the next-but-one line throws.
            questions = it.getParcelableArray(ARG_PARAM1)?.map { q -> q as QuestionPerception }?.toTypedArray()
            question_index = it.getInt(ARG_PARAM2)
            // The index must be in 0 until size; for example, index 3 in a 3-element array throws
            // ArrayIndexOutOfBoundsException.
            question = questions!![question_index]
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_perception_carte, container, false)
        val webview = view.findViewById<WebView>(R.id.webview_perception)
        val btNext = view.findViewById<Button>(R.id.bt_next_perception)
        val btQuit = view.findViewById<Button>(R.id.bt_quit_perception)
        val quizz_toolbar = view.findViewById<TextView>(R.id.tv_quizz_toolbar)
        // With no question this shows "null / null", because a null in a Kotlin string template
        // prints as "null".
        quizz_toolbar.text = "${question?.getThematique()} / ${question?.getTitre()}"
        btNext.setOnClickListener {
            // Sends the unchanged current index; the host decides which question comes next.
            mListener?.suivantCarteClick(questions!!, question_index)
        }
        btQuit.setOnClickListener {
            mListener?.quitClick()
        }
        // Falls back to "fr" when nothing is stored; any other value, or a null when there is no
        // context, selects the "it" locale.
        val prefs: SharedPreferences? = context?.getSharedPreferences("default", Context.MODE_PRIVATE)
        val langue = prefs?.getString("langue", "fr")
        if (langue.equals("fr")){
            mUtilitaire.setLocale(requireActivity(),"fr", null)
            Log.d("perceptioncarte","Langue is fr")
        }
        else {
            mUtilitaire.setLocale(requireActivity(),"it", null)
            Log.d("perceptioncarte","Langue is co")
        }
        btNext.text = getString(R.string.suivant)
        btQuit.text = getString(R.string.quitter)
        // The page gets the raw stored language string rather than the chosen locale, so a stored
        // "co" sends lang=co.
        webview.loadUrl("https://maps.example/testMap.php?id_question=${question?.getId()}&lang=${langue}")
        val webSettings = webview.settings
        webSettings.javaScriptEnabled = true
        return view
    }

    /**
     * The host activity implements this; onAttach throws if it does not.
     */
    interface OnFragmentInteractionListener {
        fun quitClick()
        fun suivantCarteClick(questions :Array<QuestionPerception>, question_index :Int)
    }
    /**
     * Reapplies the stored locale each time the fragment resumes, but the button texts and the
     * page are not refreshed here.
     */
    override fun onResume() {
        super.onResume()
        val prefs: SharedPreferences? = context?.getSharedPreferences("default", Context.MODE_PRIVATE)
        val langue = prefs?.getString("langue", "fr")
        if (langue.equals("fr")){
            mUtilitaire.setLocale(requireActivity(),"fr", null)
            Log.d("perceptioncarte","Langue is fr")
        }
        else {
            mUtilitaire.setLocale(requireActivity(),"it", null)
            Log.d("perceptioncarte","Langue is co")
        }
    }


    companion object {

        /**
         * The array and index stored here are read back in onCreate under the same keys.
         */
        @JvmStatic
        fun newInstance(param1: Array<QuestionPerception>, param2: Int) =
            PerceptionCarteFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArray(ARG_PARAM1, param1)
                    putInt(ARG_PARAM2, param2)
                }
            }
    }

}
