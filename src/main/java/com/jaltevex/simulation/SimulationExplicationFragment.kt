/*
 * Shows the simulation introduction text and turns five phrases in it into links, each opening a
 * dialog whose title and explanation come from string resources. onCreateView builds one
 * ClickableSpan per phrase and attaches each with applySpan to a shared SpannableString. It then
 * puts that string back on the TextView with a link movement method. The start button forwards to
 * the hosting activity through OnFragmentInteractionListener, which onAttach requires and onDetach
 * releases.
 */
package com.jaltevex.simulation

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.jaltevex.R

/**
 * A simple [Fragment] subclass.
 * Use the [SimulationExplicationFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class SimulationExplicationFragment : Fragment() {
    /**
     * Host activity set in onAttach and cleared in onDetach, so it is null whenever the fragment
     * is not attached.
     */
    private var mListener: OnFragmentInteractionListener? = null
    /**
     * Throws a RuntimeException when the hosting context does not implement the listener, so a
     * wrong host fails as soon as the fragment attaches.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    /**
     * Drops the reference to the activity so the fragment does not keep it after detaching.
     */
    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_simulation_explication, container, false)

        rootView.findViewById<Button>(R.id.bt_simulation_start).setOnClickListener {
            // Starting the game is delegated to the host; the null check skips the call if the
            // fragment has been detached.
            if (mListener != null) mListener!!.startGame()
        }
        val textView = rootView.findViewById<TextView>(R.id.tv_explication)
        var title: String = ""
        var body: String = ""
        // All five spans are added to this one object, which is assigned back to the TextView
        // after the last applySpan call.
        val spannableString = SpannableString.valueOf(textView.text)
        val bcSpan:String = getString(R.string.banque_centrale)

        // Each span shows a dialog with its own title and body strings; title and body are shared
        // vars captured by every click handler and reassigned on each click.
        val bcClickSpan:ClickableSpan = @SuppressLint("ParcelCreator")
        object : ClickableSpan() {
            override fun onClick(widget: View) {
                val builder = AlertDialog.Builder(requireContext())
                title = getString(R.string.banque_centrale)
                body = getString(R.string.explication_banque)
                builder.apply {
                    setTitle(title)
                    setMessage(body)
                    // The OK button has no action of its own; pressing it just closes the dialog.
                    setPositiveButton("OK") { dialog, _ ->
                    }
                    show()
                }
            }

        }
        // Links the first place where the central bank phrase appears in the text.
        applySpan(spannableString,bcSpan,bcClickSpan)
        val missionSpan:String = getString(R.string.mission_double_span)
        val missionClickSpan:ClickableSpan = @SuppressLint("ParcelCreator")
        object : ClickableSpan() {
            override fun onClick(widget: View) {
                val builder = AlertDialog.Builder(requireContext())
                title = getString(R.string.mission_double)
                body = getString(R.string.mission_explication)
                builder.apply {
                    setTitle(title)
                    setMessage(body)
                    setPositiveButton("OK") { dialog, _ ->
                    }
                    show()
                }
            }

        }
        applySpan(spannableString,missionSpan,missionClickSpan)
        val rateSpan:String = getString(R.string.taux_span)
        val rateClickSpan:ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val builder = AlertDialog.Builder(requireContext())
                title = getString(R.string.taux_clic)
                body = getString(R.string.taux_explication)

                builder.apply {
                    setTitle(title)
                    setMessage(body)
                    setPositiveButton("OK") { dialog, _ ->
                    }
                    show()
                }
            }
        }
        applySpan(spannableString,rateSpan,rateClickSpan)
        val inflationSpan:String = getString(R.string.inflation_span)
        val inflationClickSpan:ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val builder = AlertDialog.Builder(requireContext())
                title = getString(R.string.inflation_clic)
                body = getString(R.string.inflation_explication)
                builder.apply {
                    setTitle(title)
                    setMessage(body)
                    setPositiveButton("OK") { dialog, _ ->
                    }
                    show()
                }
            }
        }
        applySpan(spannableString,inflationSpan,inflationClickSpan)
        val shockSpan:String = getString(R.string.choc_span)
        val shockClickSpan:ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val builder = AlertDialog.Builder(requireContext())
                title = getString(R.string.choc_clic)
                body = getString(R.string.chox_explication)

                builder.apply {
                    setTitle(title)
                    setMessage(body)
                    setPositiveButton("OK") { dialog, _ ->
                    }
                    show()
                }
            }
        }
        applySpan(spannableString,shockSpan,shockClickSpan)
        // Reassigning the text makes the TextView display the spanned version.
        textView.text = spannableString
        // Without LinkMovementMethod, touches on the text would not reach the ClickableSpan
        // handlers.
        textView.movementMethod = LinkMovementMethod.getInstance()
        return rootView


    }

    /**
     * Links only the first occurrence of spanText and expects it to be present in the current
     * text. Example: for the text "Le taux baisse" and spanText "taux", indexOf gives 3 and the
     * span covers characters 3 to 7, end excluded. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at
     * either edge out of the link.
     */
    private fun applySpan(spannableString: SpannableString, spanText: String, spanClick: ClickableSpan) {
        val text : String = spannableString.toString()
        val spanIndex: Int = text.indexOf(spanText)
        spannableString.setSpan(spanClick,spanIndex,spanIndex+spanText.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {
        /**
         * Called when the user presses the start button.
         */
        fun startGame()
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String): SimulationExplicationFragment {
            val fragment = SimulationExplicationFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
