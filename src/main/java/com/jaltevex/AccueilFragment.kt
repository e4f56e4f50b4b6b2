package com.jaltevex

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl
import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentSelectedListener

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Not read by AccueilFragment, which keeps a listener of its own: shared by every instance, an old
 * fragment's onDetach would clear the listener of the one that replaced it.
 */
internal var mListener: AccueilFragment.OnFragmentInteractionListener? = null

/**
 * Activities that contain this fragment must implement the
 * [AccueilFragment.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [AccueilFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class AccueilFragment : Fragment() {
    private var mListener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The host must implement OnFragmentInteractionListener, or attaching throws a
     * RuntimeException. This is what lets the click handlers below call mListener while the
     * fragment is attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    /**
     * Clearing the listener turns any later callback into a no-op instead of reaching the host the
     * fragment just left.
     */
    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_accueil, container, false)
        val tvPseudo = view.findViewById<TextView>(R.id.home_tv_pseudo)



        val btn_switch = view.findViewById<SegmentedControl>(R.id.segmented_control)
        // récupération des préférences utilisateurs
        val sharedPref : SharedPreferences? = context?.getSharedPreferences(
            "default", Context.MODE_PRIVATE
        )

        // mise en place du segmented control selon la langue
        if(sharedPref?.getString("langue", "fr") == "fr"){
            // Segment 0 is selected when the stored language is "fr" or when nothing is stored,
            // because the default is "fr". Any other stored value selects segment 1.
            btn_switch.setSelectedSegment(0)
        } else {
            btn_switch.setSelectedSegment(1)
        }

        // "observeur" du choix de la langue de l'utilisateur
        btn_switch.addOnSegmentSelectListener(
            object : OnSegmentSelectedListener<String> {
                override fun onSegmentSelected(
                    segmentViewHolder: SegmentViewHolder<String>,
                    isSelected : Boolean, // whether the segment that was selected or not
                    isUserAction : Boolean
                ) {
                    // Callbacks with isSelected false are ignored, so each change writes the
                    // preference only once.
                    if (isSelected) {
                        // The segment data is compared with uppercase "FR", while the preference
                        // stores lowercase. Any other segment counts as Corsican and is stored as
                        // "co".
                        if(segmentViewHolder.segmentData == "FR"){
                            // on met à jour les préférences
                            sharedPref?.edit()?.putString("langue", "fr")?.apply()

                            // appel a la méthode permettant de changer la langue
                            mListener?.change_langue_nav("fr")
                            Toast.makeText(context, "L'application est désormais en Français !", Toast.LENGTH_LONG).show()
                            Log.d("accueilFragment", "langue FR put")

                        } else {
                            // la valeur 'langue' sera soit 'fr' soit 'co'
                            sharedPref?.edit()?.putString("langue", "co")?.apply()

                            // appel a la méthode permettant de changer la langue
                            mListener?.change_langue_nav("it")
                            Toast.makeText(context, "L'application est désormais en Corse !", Toast.LENGTH_LONG).show()
                            Log.d("accueilFragment", "langue CO put")
                        }
                    }
                }
            }
        )


        // recuperation des preferences
        val id_user : Int = sharedPref!!.getInt("id_user",0)
        // The !! on the previous line smart-casts sharedPref to non-null here.
        val pseudo : String? = sharedPref.getString("pseudo_user",null)


        val burgerbtn= view.findViewById<Button>(R.id.button_burger)
        burgerbtn.setOnClickListener {
            mListener?.onDrawerClick()
        }

        val quizzbtn = view.findViewById<Button>(R.id.bt_quizz)
        quizzbtn.setOnClickListener {
            Log.d("accueilFragment", "btn quizz click")
            mListener?.onQuizzClick()
        }

        val duelBtn = view.findViewById<Button>(R.id.bt_duel)
        duelBtn.setOnClickListener {
            mListener?.onDuelClick()
        }

        val perceptionbtn = view.findViewById<Button>(R.id.bt_corse_europe)
        perceptionbtn.setOnClickListener {
            mListener?.onPerceptionClick()
        }

        val simulationbtn = view.findViewById<Button>(R.id.bt_simulation)
        simulationbtn.setOnClickListener {
            mListener?.onSimulationClick()
        }


        // A user counts as logged in only when a pseudo is stored and id_user is above 0. The
        // default of 0 means no user. Otherwise the host decides what tvPseudo shows.
        if (pseudo != null && id_user > 0){
            tvPseudo.text = pseudo
        } else {
            mListener?.onUserNotLogged(tvPseudo)
        }

        return view
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    interface OnFragmentInteractionListener {
        fun onQuizzClick()
        fun onDuelClick()
        fun onPerceptionClick()
        fun onSimulationClick()
        fun onDrawerClick()
        fun onUserNotLogged(tvPseudo: TextView)

        /**
         * This fragment passes "fr" or "it", while the preference it saves holds "fr" or "co".
         */
        fun change_langue_nav(langue : String)
    }

    companion object {
        @JvmStatic
        fun newInstance(): AccueilFragment {
            // No arguments bundle is set, so the fragment reads nothing from getArguments().
            return AccueilFragment()
        }
    }
}
