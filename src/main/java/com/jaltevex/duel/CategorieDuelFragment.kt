/*
 * Shows a list of question categories for a duel, in a list or grid, and loads them from a remote
 * API. onAttach binds the host as listener. onCreateView builds the RecyclerView and its adapter,
 * then calls getCategories. That method sends a Volley POST with the user's stored language. When
 * the JSON array of strings comes back, it refills the shared categories list and notifies the
 * adapter.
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
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.jaltevex.R
import com.jaltevex.classe.MySingleton
import com.jaltevex.quizz.MyCategorieRecyclerViewAdapter
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

class CategorieDuelFragment : Fragment() {

    /**
     * Read from the arguments in onCreate. A value of 1 or less gives a single-column list and
     * anything higher gives a grid.
     */
    private var columnCount = 1
    /**
     * The same list object is handed to the adapter, so getCategories refills it in place rather
     * than assigning a new list.
     */
    private var categories = ArrayList<String>()
    /**
     * Set in onAttach and cleared in onDetach, so callers use safe calls.
     */
    private var mListener: OnFragmentInteractionListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host Activity must implement the interface, otherwise attaching fails with a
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // getInt returns 0 when the key is missing, and 0 takes the linear-layout branch just
            // like 1.
            columnCount = it.getInt(ARG_COLUMN_COUNT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_duel_categorie_list, container, false)

        val recyclerView = view.findViewById<View>(R.id.list_categorie_duel)
        val title = view.findViewById<TextView>(R.id.tv_quizz_toolbar)
        title.text = "Duel"
        val btnBack = view.findViewById<Button>(R.id.button_toolbar_back)
        // newInstance only stores the column count, so pseudo stays null unless the caller adds a
        // "pseudo" argument itself.
        val pseudo: String? = arguments?.getString("pseudo")

        btnBack.setOnClickListener {
            mListener?.backPressed()
        }

        // Set the adapter
        if (recyclerView is RecyclerView) {

            with(recyclerView) {
                // For example, columnCount 3 gives a 3-column grid, while 0 or 1 gives a vertical
                // list.
                layoutManager = when {
                    columnCount <= 1 -> LinearLayoutManager(context)
                    else -> GridLayoutManager(context, columnCount)
                }
                // onAttach runs before onCreateView, so the adapter receives the listener that is
                // current at this point.
                adapter = MyCategorieRecyclerViewAdapter(categories, mListener, pseudo)
                //permet de récupérer la liste des catégories
                getCategories(adapter as MyCategorieRecyclerViewAdapter)
            }
        }
        return view
    }


    interface OnFragmentInteractionListener {
        fun onCategorieDuelSelected(categorie: String, pseudo: String)
        fun backPressed()
    }

    companion object {
        const val ARG_COLUMN_COUNT = "column-count"

        @JvmStatic
        fun newInstance(columnCount: Int) =
            CategorieDuelFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COLUMN_COUNT, columnCount)
                }
            }
    }

    /**
     * Lance une requête à la BDD pour récupérer la liste des catégories des questions
     * @see categories
     * @param adapter : should be instance of MyCategorieRecyclerViewAdapter
     * @see MyCategorieRecyclerViewAdapter
     */
    fun getCategories(adapter: MyCategorieRecyclerViewAdapter) {
        // The try covers building and queuing the request. Network and server failures arrive
        // later in the ErrorListener instead.
        try {
            //récupèrer le langage de l'utilisateur (contenu dans SharedPreferences)
            val prefs: SharedPreferences? = context?.getSharedPreferences(
                "default", Context.MODE_PRIVATE
            )

            // "fr" is used when nothing is stored. If there is no context, prefs is null and the
            // request parameter falls back to "fr" too.
            val langage = prefs?.getString("langue", "fr")
            //puis requête HTTP
            val postRequest: StringRequest = object : StringRequest(Request.Method.POST,
                "https://quiz-api.example/getAllFull.php",
                Response.Listener { response ->
                    //traiter le résultat recu (format JSON)
                    val result = try { Gson().fromJson<Array<String>>(
                        response,
                        Array<String>::class.java) } catch (e: JsonSyntaxException) { null } ?: return@Listener

                    //ajouter les catégories à la liste et notifier l'adapteur
                    categories.clear()
                    // Reached only when the response parsed into a non-null array. Invalid JSON
                    // returns early, and the previous categories stay on screen.
                    for (i in result) {
                        categories.add(i)
                    }
                    // The whole data set is reported as changed, so every row is rebound.
                    adapter.notifyDataSetChanged()
                    Log.d("categoriequizzfrfagment", "categories récupérées count = " + result.size)
                },
                Response.ErrorListener { error ->
                    //erreur lors de la requête
                    if (context != null) Toast.makeText(
                        context,
                        "Vérifiez votre connexion internet pour utiliser correctement l'application",
                        Toast.LENGTH_LONG
                    ).show()
                    Log.e("categoriequizzfragment", error.localizedMessage ?: error.toString())
                }) {
                // Volley calls this when it builds the POST body. It uses the language captured
                // when getCategories ran.
                override fun getParams(): Map<String, String> {
                    //paramètres transmis à l'API PHP (BDD)
                    val params: MutableMap<String, String> = HashMap()

                    //la table à cibler
                    params["table"] = "categorie"

                    //langage souhaité par l'utilisateur
                    params["langue"] = langage ?: "fr"

                    return params
                }
            }
            //envoyer la requête
            MySingleton.getInstance(context).addToRequestQueue(postRequest)
        } catch (e: Exception) {
            //en cas d'erreur
            Toast.makeText(
                context,
                "Vérifiez votre connexion internet pour utiliser correctement l'application",
                Toast.LENGTH_LONG
            ).show()
            Log.e("categoriequizzfragment", "error getting categories")
        }
    }
}
