/*
 * Lists the user's friends and friend requests from the server, and lets the user request a friend
 * by pseudo or accept a request. onCreate takes id_user from the arguments, and onCreateView wires
 * the views and calls getAmi. getAmi posts table=ami and refills the shared values list that the
 * inner adapter reads. updateAmi posts an action and, when the server answers 1, calls getAmi
 * again so the list shows the change. The hosting activity must implement
 * OnFragmentInteractionListener, which the back button calls.
 */
package com.jaltevex.menuBurger

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.jaltevex.R
import com.jaltevex.classe.Ami
import com.jaltevex.classe.MySingleton
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

/**
 * Liste des amis de l'utilisateur : ajout d'un ami par son pseudo, acceptation d'une demande reçue.
 */
class AmiFragment : Fragment() {

    private var mListener: OnFragmentInteractionListener? = null
    /**
     * Stays 0 when there are no arguments or no id_user key.
     */
    private var id_user: Int = 0
    /**
     * getAmi empties and refills this list in place and never reassigns it, so the adapter always
     * indexes the current rows.
     */
    private val values = ArrayList<Ami>()
    private val amiAdapter = AmiRecyclerViewAdapter()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            // Failing at attach time catches a host without backPressed before any click.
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
            id_user = it.getInt("id_user", 0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_ami_list, container, false)

        view.findViewById<Button>(R.id.button_toolbar_back).setOnClickListener {
            // mListener is null after onDetach, so a click at that point does nothing.
            mListener?.backPressed()
        }

        val et_pseudo = view.findViewById<EditText>(R.id.et_pseudo_ami)
        view.findViewById<Button>(R.id.bt_ajout_ami).setOnClickListener {
            val pseudo = et_pseudo.text.toString().trim()
            // Blank input sends nothing, and surrounding spaces are trimmed: "  bob " sends "bob".
            if (pseudo.isNotEmpty()) {
                updateAmi(mapOf("action" to "ajoutAmi", "id_user" to id_user.toString(), "pseudo" to pseudo))
            }
        }

        val recyclerView = view.findViewById<RecyclerView>(R.id.list_ami)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        recyclerView.adapter = amiAdapter
        // Runs every time the view is created, so the list reloads each time the screen is shown
        // again.
        getAmi()

        return view
    }

    fun getAmi() {
        // The try covers only building and queueing the request. The listeners run later on the
        // main thread, outside it.
        try {
            val postRequest: StringRequest = object : StringRequest(
                Request.Method.POST,
                "https://quiz-server.example/getAllFull.php",
                Response.Listener { response ->
                    val result = try { Gson().fromJson(response, Array<Ami>::class.java) } catch (e: JsonSyntaxException) { null } ?: return@Listener
                    // Reached only when the body parsed to an array. Malformed JSON or a null body
                    // returns early and keeps the previous rows.
                    values.clear()
                    values.addAll(result)
                    // ordre alphabétique (Ami.compareTo)
                    values.sort()
                    amiAdapter.notifyDataSetChanged()
                },
                Response.ErrorListener { error ->
                    if (context != null) Toast.makeText(context, "Vérifiez votre connexion internet pour utiliser correctement l'application", Toast.LENGTH_LONG).show()
                    // Log.e refuses a null message and localizedMessage can be null, hence the
                    // toString fallback.
                    Log.e("amiFragment", error.localizedMessage ?: error.toString())
                }) {
                // Volley calls this when it builds the form body, so id_user is read at that
                // moment.
                override fun getParams(): Map<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    params["table"] = "ami"
                    params["id_user"] = id_user.toString()
                    return params
                }
            }
            MySingleton.getInstance(context).addToRequestQueue(postRequest)
        } catch (e: Exception) {
            Log.e("amiFragment", "error getting amis")
        }
    }

    /**
     * action "ajoutAmi" (pseudo) ou "accepterAmi" (id_demandeur) : le serveur répond 1 si c'est fait.
     */
    fun updateAmi(params: Map<String, String>) {
        try {
            val postRequest: StringRequest = object : StringRequest(
                Request.Method.POST,
                "https://quiz-server.example/updateApp.php",
                Response.Listener { response ->
                    if (context == null) return@Listener
                    // Only the JSON number 1 counts as success: "1" parses to 1 and takes the
                    // success branch. "0" or malformed text gives the failure toast for the
                    // action.
                    val res = try { Gson().fromJson<Int>(response, Int::class.java) } catch (e: JsonSyntaxException) { null }
                    if (res == 1) {
                        if (params["action"] == "ajoutAmi") {
                            Toast.makeText(context, "Demande envoyée", Toast.LENGTH_LONG).show()
                            // view may already be null if the screen was closed before the answer
                            // came.
                            view?.findViewById<EditText>(R.id.et_pseudo_ami)?.setText("")
                        }
                        // Reloading makes the new pending row or the accepted state appear.
                        getAmi()
                    } else if (params["action"] == "ajoutAmi") {
                        Toast.makeText(context, "Pseudo inconnu", Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(context, "Impossible d'accepter cette demande", Toast.LENGTH_LONG).show()
                    }
                },
                Response.ErrorListener { error ->
                    if (context != null) Toast.makeText(context, "Vérifiez votre connexion internet pour utiliser correctement l'application", Toast.LENGTH_LONG).show()
                    Log.e("amiFragment", error.localizedMessage ?: error.toString())
                }) {
                // Sends the caller's map unchanged as the form fields.
                override fun getParams(): Map<String, String> = params
            }
            MySingleton.getInstance(context).addToRequestQueue(postRequest)
        } catch (e: Exception) {
            Log.e("amiFragment", "error updating ami")
        }
    }

    /**
     * An inner class, so it reads the fragment's values and id_user directly.
     */
    inner class AmiRecyclerViewAdapter : RecyclerView.Adapter<AmiRecyclerViewAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_ami, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = values[position]
            holder.tv_pseudo.text = item.pseudo
            // etat 0 = demande en attente : celui qui l'a reçue peut l'accepter
            val recue = item.etat == 0 && item.id_demandeur != id_user
            // Traced: etat 0 with id_demandeur equal to id_user shows "En attente" and no button.
            // etat 0 from another user shows no text and the button. Any other etat shows neither.
            holder.tv_etat.text = if (item.etat == 0 && !recue) "En attente" else ""
            holder.bt_accepter.visibility = if (recue) View.VISIBLE else View.GONE
            // The listener is set again on every bind, so a recycled holder acts on the row it now
            // shows.
            holder.bt_accepter.setOnClickListener {
                updateAmi(mapOf("action" to "accepterAmi", "id_user" to id_user.toString(), "id_demandeur" to item.id_demandeur.toString()))
            }
        }

        override fun getItemCount(): Int = values.size

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tv_pseudo: TextView = view.findViewById(R.id.tv_pseudo_ami)
            val tv_etat: TextView = view.findViewById(R.id.tv_etat_ami)
            val bt_accepter: Button = view.findViewById(R.id.bt_accepter_ami)
        }
    }

    interface OnFragmentInteractionListener {
        fun backPressed()
    }
}
