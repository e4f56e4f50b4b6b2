/*
 * Shows the difficulty levels for a chosen thematique and reports the user's choice to the hosting
 * activity. onAttach takes the activity as the listener. onCreateView sets the titles, wires the
 * toolbar back button, attaches a level-mode adapter over the still-empty niveaux list and starts
 * a POST request on the Volley queue. When the response arrives, its JSON string array replaces
 * the contents of niveaux and the adapter is refreshed, so the list stays empty until then. The
 * request asks for the "niveau" table in the language saved in preferences.
 */
package com.jaltevex.quizz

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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.jaltevex.R
import com.jaltevex.classe.MySingleton
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

/**
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the
 * [NiveauQuizzFragment.OnFragmentInteractionListener] interface.
 */
class NiveauQuizzFragment : Fragment() {

    /**
     * A value of 1 or less gives a vertical list, and any larger value gives a grid with that many
     * columns.
     */
    private var columnCount = 1

    /**
     * Set in onAttach and cleared in onDetach, so calls made through it after detach do nothing.
     */
    private var mListener: OnFragmentInteractionListener? = null
    /**
     * The adapter holds this same list object, so it must be changed in place with clear and add;
     * assigning a new list would leave the adapter showing the old one.
     */
    private var niveaux : ArrayList<String> = ArrayList()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host activity that does not implement the interface fails with an exception as soon as
        // it attaches.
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
        // getInt returns 0 when the key is absent, which still selects the linear layout.
        arguments?.let {
            columnCount = it.getInt(ARG_COLUMN_COUNT)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_niveau_quizz_list, container, false)
        val titre = view.findViewById<TextView>(R.id.tv_titre_niveau)
        // The thematique may be null, and toString on a null String? gives the text "null".
        val thematique = arguments?.getString("thematique")
        val tvQuizz = view.findViewById<TextView>(R.id.tv_quizz_toolbar)
        tvQuizz.setText(thematique.toString())
        titre.setText(R.string.choix_niveau)

        //un listener pour le bouton de la toolbar
        val toolbarButton = view.findViewById<Button>(R.id.button_toolbar_back)
        toolbarButton.setOnClickListener {
            mListener?.backPressed()
        }


        // Set the adapter
        val list = view.findViewById<RecyclerView>(R.id.list_niveau_quizz)
        if (list is RecyclerView) {
            with(list) {
                // Example: newInstance(3) gives a three-column grid, while newInstance(1) or no
                // arguments gives a plain list.
                layoutManager = when {
                    columnCount <= 1 -> LinearLayoutManager(context)
                    else -> GridLayoutManager(context, columnCount)
                }
                // onAttach has already run, so mListener is set here; the adapter keeps its own
                // reference from this point.
                this.setAdapter(MyCategorieRecyclerViewAdapter(niveaux, mListener, thematique))
                val adapter = this.adapter as MyCategorieRecyclerViewAdapter
                // Each time the view is created a new request is sent, so recreating the view
                // fetches the levels again.
                getCategories(adapter)
            }
        }
        return view
    }

    interface OnFragmentInteractionListener {
        fun onNiveauSelected(niveau: String, thematique: String)
        fun backPressed()
    }

    companion object {

        const val ARG_COLUMN_COUNT = "column-count"

        @JvmStatic
        fun newInstance(columnCount: Int) =
            NiveauQuizzFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COLUMN_COUNT, columnCount)
                }
            }
    }

    /**
     * Loads the level names for the adapter asynchronously; the adapter has to be the one built
     * over niveaux, because only that list is refilled here.
     */
    fun getCategories(adapter : MyCategorieRecyclerViewAdapter){
        try{
            val sharedPref = context?.getSharedPreferences("default",
                Context.MODE_PRIVATE)
            // The language defaults to "fr" when no preference is saved, and getParams falls back
            // to "fr" again.
            val lang  = sharedPref?.getString("langue","fr")
            val url = "https://quizapp.example/getAllFull.php"
            val stringRequest = object : StringRequest(
                Request.Method.POST, url,
                Response.Listener { response ->
                    val categories = try { Gson().fromJson(response, Array<String>::class.java) } catch (e: JsonSyntaxException) { null } ?: return@Listener
                    // Clearing first makes each response replace the list rather than add to it.
                    // Example: 3 old levels plus a response of ["a","b"] leaves 2 items.
                    niveaux.clear()
                    for (cat in categories){
                        niveaux.add(cat)
                    }
                    adapter.notifyDataSetChanged()
                    Log.d("niveauquizzfragment", "categories récupérées count = "+categories.size)
                },
                Response.ErrorListener {
                    // context is null once the fragment is detached, so the toast is skipped then
                    // but the error is still logged.
                    if (context != null) Toast.makeText(context, "Vérifiez votre connexion internet pour utiliser correctement l'application",Toast.LENGTH_LONG).show()
                    Log.e("niveauquizzfragment", it.localizedMessage ?: it.toString())
                }
            ){
                // Volley calls getParams to build the form-encoded POST body, which sends
                // table=niveau and the language.
                override fun getParams(): MutableMap<String, String> {
                    val map = HashMap<String, String>()
                    map["table"] = "niveau"
                    map["langue"] = lang ?: "fr"
                    return map
                }
            }


            // Access the RequestQueue and add the request to it
            MySingleton.getInstance(context).addToRequestQueue(stringRequest)
        }
        catch (e : Exception){

            // This catch only covers exceptions thrown while building or queueing the request;
            // network failures go to the ErrorListener above.
            Toast.makeText(context, "Vérifiez votre connexion internet pour utiliser correctement l'application",Toast.LENGTH_LONG).show()
            Log.e("niveauquizzfragment", "error getting categories")
        }
    }
}
