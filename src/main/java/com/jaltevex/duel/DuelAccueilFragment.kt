/*
 * Shows the user's friends as duel entries in a RecyclerView with dividers, and fills it from a
 * remote API. onAttach requires the host to implement the listener. onCreateView builds the
 * adapter over the shared values list and calls getAmi. getAmi posts the stored user id and parses
 * the JSON response into DuelAmi objects. It then replaces the list contents and notifies
 * whichever adapter the current view's RecyclerView holds.
 */
package com.jaltevex.duel

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.jaltevex.R
import com.jaltevex.classe.DuelAmi
import com.jaltevex.classe.MySingleton
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

/**
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the
 * [DuelAccueilFragment.OnFragmentInteractionListener] interface.
 */
class DuelAccueilFragment : Fragment() {

    /**
     * Nothing here ever changes this value, so the list always uses a LinearLayoutManager.
     */
    private var columnCount = 1

    private var mListener: OnFragmentInteractionListener? = null
    /**
     * The adapter is built with this object, and getAmi clears and refills it rather than
     * replacing it.
     */
    private val values = ArrayList<DuelAmi>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host Activity must implement the listener. Otherwise attaching throws a
        // RuntimeException.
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

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_duel_accueil_list, container, false)

        val recyclerView = view.findViewById<View>(R.id.list_duel)
        val btnBack = view.findViewById<Button>(R.id.button_toolbar_back)

        btnBack.setOnClickListener {
            mListener?.backPressed()
        }

        // Set the adapter
        if (recyclerView is RecyclerView) {
            with(recyclerView) {
                layoutManager = when {
                    columnCount <= 1 -> LinearLayoutManager(context)
                    else -> GridLayoutManager(context, columnCount)
                }
                // Draws a line between rows.
                addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
                // The adapter is given the listener, which is how the duelSend and onHistoClick
                // callbacks reach the host.
                adapter = AccueilDuelRecyclerViewAdapter(values, mListener)
                getAmi()
            }
        }
        return view
    }

    interface OnFragmentInteractionListener {
        fun duelSend(pseudo: String, etat: Int)
        fun onHistoClick(pseudo: String)
        fun backPressed()
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            DuelAccueilFragment().apply {

            }
    }

    /**
     * Requests the friend list for the stored user from the table "duelAmi". A response that is
     * not a valid JSON array is ignored. Request errors are only logged, with no toast.
     */
    fun getAmi() {
        try {
            val prefs: SharedPreferences? = context?.getSharedPreferences(
                "default", Context.MODE_PRIVATE
            )
            // The default is 0 when no id is stored. If there is no context, the value is null
            // instead.
            val idUser = prefs?.getInt("id_user", 0)
            val postRequest: StringRequest = object : StringRequest(
                Request.Method.POST,
                "https://quiz-api.example/getAllFull.php",
                Response.Listener { response ->
                    //traiter le résultat recu (format JSON)
                    val result = try { Gson().fromJson<Array<DuelAmi>>(
                        response,
                        Array<DuelAmi>::class.java) } catch (e: JsonSyntaxException) { null } ?: return@Listener

                    //ajouter les amis à la liste et notifier l'adapteur
                    values.clear()

                    // Entries are added in the order the response lists them.
                    for (i in result) {

                        values.add(i)

                    }

                    // The adapter is looked up through the fragment's current view. If that view
                    // no longer exists, values are still updated but nothing is notified.
                    val amiRecycler = view?.findViewById<RecyclerView>(R.id.list_duel)
                    val adapter = amiRecycler?.adapter
                    if (adapter != null) {
                        adapter.notifyDataSetChanged()
                    }
                },
                Response.ErrorListener { error ->
                    //erreur lors de la requête
                    Log.e("duelAccueilFragment", error.localizedMessage ?: error.toString())
                }) {
                override fun getParams(): Map<String, String> {
                    //paramètres transmis à l'API PHP (BDD)
                    val params: MutableMap<String, String> = HashMap()
                    //la table à cibler

                    params["table"] = "duelAmi"

                    // Sent as text. For example, the stored id 42 becomes "42".
                    params["id_user"] = idUser.toString()

                    return params
                }
            }
            //envoyer la requête
            MySingleton.getInstance(context).addToRequestQueue(postRequest)
        } catch (e: Exception) {

            //en cas d'erreur
            Log.e("duelAccueilFragment", "error getting categories")
        }

    }
}
