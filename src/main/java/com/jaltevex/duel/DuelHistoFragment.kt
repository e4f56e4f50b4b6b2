/*
 * Displays a duel history screen with two lists, one headed by the user's own pseudo from shared
 * preferences and one by the opponent's pseudo from the fragment arguments. onCreateView builds
 * the views, gives each RecyclerView an adapter over one shared score list, then calls
 * getHistorique. getHistorique posts the user id and opponent pseudo through Volley. When the JSON
 * answer arrives, the list contents are replaced and both adapters redraw. Both back buttons
 * forward to the host activity, which must implement OnFragmentInteractionListener.
 */
package com.jaltevex.duel

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.jaltevex.R
import com.jaltevex.classe.MySingleton
import com.jaltevex.classe.Score
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

/**
 * Shows the duel score history of the user and of the opponent.
 * Activities containing this fragment MUST implement the
 * [DuelHistoFragment.OnFragmentInteractionListener] interface.
 */
class DuelHistoFragment : Fragment() {
    /**
     * Set in onAttach and cleared in onDetach, so the back buttons reach the host only while
     * attached.
     */
    private var mListener: OnFragmentInteractionListener? = null
    /**
     * Never changed in this class, so the layout choice below always yields a LinearLayoutManager;
     * a value of 3 would give a three-column grid.
     */
    private var columnCount = 1
    /**
     * Both adapters hold this one list, and getHistorique refills it in place, so a notify is
     * enough to redraw them.
     */
    private val values = ArrayList<Score>()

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
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_duel_histo, container, false)

        val recyclerViewScoreMoi: View = view.findViewById(R.id.rv_histo_moi)
        val recyclerViewScoreAdv: View = view.findViewById(R.id.rv_histo_adversaire)
        val idUser = arguments?.getInt("id_user")
        val pseudoAdv = arguments?.getString("pseudo")
        val buttonRetour: Button = view.findViewById(R.id.button_toolbar_back)
        val sharedPref = context?.getSharedPreferences("default", Context.MODE_PRIVATE)
        val pseudo = sharedPref!!.getString("pseudo_user", "")
        val buttonRetourHisto: Button = view.findViewById(R.id.bt_retour_histo)
        val tvPseudoAdversaire: TextView = view.findViewById(R.id.tv_pseudo_adversaire)
        val tvPseudoMoi: TextView = view.findViewById(R.id.tv_pseudo_moi)
        tvPseudoAdversaire.setText(pseudoAdv)
        tvPseudoMoi.setText(pseudo)
        buttonRetour.setOnClickListener{
            mListener?.backPressed()
        }
        buttonRetourHisto.setOnClickListener{
            mListener?.backPressed()
        }

        if (recyclerViewScoreMoi is RecyclerView) {
            with(recyclerViewScoreMoi) {
                layoutManager = when {
                    columnCount <= 1 -> LinearLayoutManager(context)
                    else -> GridLayoutManager(context, columnCount)
                }
                // Both adapters wrap the same list and differ only by the second argument: 0 here,
                // 1 for the opponent list.
                adapter = HistoRecyclerViewAdapter(values, 0)
            }
        }
        if (recyclerViewScoreAdv is RecyclerView) {
            with(recyclerViewScoreAdv) {
                layoutManager = when {
                    columnCount <= 1 -> LinearLayoutManager(context)
                    else -> GridLayoutManager(context, columnCount)
                }
                adapter = HistoRecyclerViewAdapter(values, 1)
            }
        }

        // The !! calls throw if the arguments bundle or its "pseudo" entry is missing, while a
        // missing "id_user" reads as 0 through getInt.
        getHistorique(idUser!!, pseudoAdv!!)

        return view
    }



    fun getHistorique(id_user : Int, pseudo : String) {
        try {
            // The request runs asynchronously, so this method returns before any data arrives;
            // Volley delivers the result or the error to the listeners on the main thread.
            val stringRequest: StringRequest = object : StringRequest(
                Method.POST, "https://api.example/getAllFull.php",
                Response.Listener { response ->
                    val score : Array<Score> = try { Gson().fromJson(response, Array<Score>::class.java) } catch (e: JsonSyntaxException) { null } ?: return@Listener
                    // The list changes only after a successful parse; a parse failure or a null
                    // result returns early and keeps the previous scores.
                    values.clear()
                    for (e in score) {
                        values.add(e)
                    }
                    // The fragment's view may already be gone when the answer arrives
                    val recyclerViewScoreMoi: RecyclerView? = view?.findViewById(R.id.rv_histo_moi)
                    recyclerViewScoreMoi?.adapter?.notifyDataSetChanged()

                    val recyclerViewScoreAdv: RecyclerView? = view?.findViewById(R.id.rv_histo_adversaire)
                    recyclerViewScoreAdv?.adapter?.notifyDataSetChanged()

                    Log.d("duelHistoFragment", "scores récupérées count = "+score.size)
                },
                Response.ErrorListener { error -> Log.e("duelHistoFragment", error.localizedMessage ?: error.toString()) }
            ) {
                // Volley sends these pairs as the POST form body; the table name is fixed, and the
                // id and pseudo come from the caller.
                override fun getParams(): Map<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    params["table"] = "historiqueDuel"
                    params["id_user"] = id_user.toString()
                    params["pseudo"] = pseudo
                    return params
                }
            }
            MySingleton.getInstance(context).addToRequestQueue(stringRequest)
        } catch (err: Exception) {
            // Only exceptions thrown while building or queueing the request land here; network and
            // server errors go to the ErrorListener.
            Log.e("duelHistoFragment", "error getting categories")
        }
    }

    interface OnFragmentInteractionListener {
        fun backPressed()
    }

    companion object {

        @JvmStatic
        fun newInstance(param1: String, param2: String) = DuelHistoFragment()
    }
}
