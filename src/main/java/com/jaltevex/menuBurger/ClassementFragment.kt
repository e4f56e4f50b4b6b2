/*
 * Shows a ranking loaded from the server. The table argument, "classement" by default or
 * "classementAmi", is sent to the server and also picks the toolbar title. onCreateView installs a
 * ClassementRecyclerViewAdapter over values and passes that adapter to getClassement.
 * getClassement's answer refills values and notifies the adapter. The host activity must implement
 * OnFragmentInteractionListener for the back button.
 */
package com.jaltevex.menuBurger

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.jaltevex.R
import com.jaltevex.classe.MySingleton
import com.jaltevex.data.model.LoggedInUser
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

/**
 * Classement des joueurs : "classement" (top 50) ou "classementAmi" (les amis de l'utilisateur).
 */
class ClassementFragment : Fragment() {

    private var mListener: OnFragmentInteractionListener? = null
    /**
     * Used when there are no arguments; getString also falls back to it when the key is missing.
     */
    private var table: String = "classement"
    private var id_user: Int = 0
    private val values = ArrayList<LoggedInUser>()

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
        // With mListener null, a back click after detach does nothing.
        mListener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            table = it.getString("table", "classement")
            id_user = it.getInt("id_user", 0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_classement_list, container, false)

        // Any table other than "classementAmi" is titled "Top 50".
        view.findViewById<TextView>(R.id.tv_quizz_toolbar).text =
            if (table == "classementAmi") "Classement amis" else "Top 50"
        view.findViewById<Button>(R.id.button_toolbar_back).setOnClickListener {
            mListener?.backPressed()
        }

        val recyclerView = view.findViewById<RecyclerView>(R.id.list_classement)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = ClassementRecyclerViewAdapter(values)
        // The adapter is passed in so the listener notifies the same instance that is set on the
        // list.
        getClassement(recyclerView.adapter as ClassementRecyclerViewAdapter)

        return view
    }

    fun getClassement(adapter: ClassementRecyclerViewAdapter) {
        // Only building and queueing the request are inside the try; the listeners run later.
        try {
            val postRequest: StringRequest = object : StringRequest(
                Request.Method.POST,
                "https://quiz-server.example/getAllFull.php",
                Response.Listener { response ->
                    // Les lignes arrivent déjà triées par score
                    val result = try { Gson().fromJson(response, Array<LoggedInUser>::class.java) } catch (e: JsonSyntaxException) { null } ?: return@Listener
                    // Reached only when the body parsed to an array; otherwise the early return
                    // keeps the previous rows.
                    values.clear()
                    values.addAll(result)
                    adapter.notifyDataSetChanged()
                },
                Response.ErrorListener { error ->
                    if (context != null) Toast.makeText(context, "Vérifiez votre connexion internet pour utiliser correctement l'application", Toast.LENGTH_LONG).show()
                    // Falls back to toString because Log.e refuses a null message.
                    Log.e("classementFragment", error.localizedMessage ?: error.toString())
                }) {
                override fun getParams(): Map<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    // Read when Volley builds the body; id_user is 0 when no argument supplied
                    // one.
                    params["table"] = table
                    params["id_user"] = id_user.toString()
                    return params
                }
            }
            MySingleton.getInstance(context).addToRequestQueue(postRequest)
        } catch (e: Exception) {
            Log.e("classementFragment", "error getting classement")
        }
    }

    interface OnFragmentInteractionListener {
        fun backPressed()
    }
}
