/*
 * Shows a list of perception categories fetched from the backend and forwards user actions to the
 * host activity. onAttach requires the host to implement OnFragmentInteractionListener, and
 * onDetach drops it; the listener goes to the back button and to MyCategorieRecyclerViewAdapter.
 * onCreateView builds the list around the categories field. getCategories then posts a request
 * through the MySingleton queue, and on reply it refills that same list and tells the adapter to
 * redraw. Until the reply arrives, the list is empty.
 */
package com.jaltevex.perception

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

/**
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the
 * [CategoriePerceptionFragment.OnFragmentInteractionListener] interface.
 */
class CategoriePerceptionFragment : Fragment() {

    /**
     * Null outside the attach–detach window; callers use ?. so clicks after detach do nothing.
     */
    private var mListener: OnFragmentInteractionListener? = null
    /**
     * Stays 1 unless arguments set it; getInt returns 0 when the key is absent, which also selects
     * the linear layout.
     */
    private var columnCount = 1
    /**
     * This is the same list object handed to the adapter; getCategories mutates it in place
     * instead of assigning a new one.
     */
    private var categories = ArrayList<String>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            // Failing at attach surfaces a host without the interface immediately, not on the
            // first click.
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            columnCount = it.getInt(ARG_COLUMN_COUNT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_perception_categorie_list, container, false)

        val recyclerView = view.findViewById<RecyclerView>(R.id.list_categorie_perception)

        val tvQuizzToolbar: TextView = view.findViewById(R.id.tv_quizz_toolbar)
        tvQuizzToolbar.text=getString(R.string.corse_en_europe)

        val buttonToolbarBack: Button = view.findViewById(R.id.button_toolbar_back)
        buttonToolbarBack.setOnClickListener {
            mListener?.backPressed()
        }


        // Set the adapter
        if (recyclerView is RecyclerView) {
            with(recyclerView) {
                // A count of 1 or less gives a vertical list; for example, 3 gives a three-column
                // grid.
                layoutManager = when {
                    columnCount <= 1 -> LinearLayoutManager(context)
                    else -> GridLayoutManager(context, columnCount)
                }
                adapter=MyCategorieRecyclerViewAdapter(categories,mListener)
            }
            // Called after the adapter is set, so the notifyDataSetChanged in the reply reaches
            // it.
            getCategories(recyclerView.adapter as MyCategorieRecyclerViewAdapter)
        }
        return view
    }


    interface OnFragmentInteractionListener {
        fun backPressed()
        fun onCategoriePerceptionSelected(categorie: String)
    }

    companion object {

        const val ARG_COLUMN_COUNT = "column-count"

        @JvmStatic
        fun newInstance(columnCount: Int ) =
            CategoriePerceptionFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COLUMN_COUNT, columnCount)
                }
            }
    }


    /**
     * Sends a POST whose form fields are table and langue; langue comes from preferences, with
     * "fr" as the default.
     */
    fun getCategories(adapter: MyCategorieRecyclerViewAdapter){
        val table = "categoriePerception"
        try {
            val sharedPref: SharedPreferences? = context?.getSharedPreferences("default", Context.MODE_PRIVATE)
            val langue = sharedPref?.getString("langue", "fr")

            val getAllRequest = object : StringRequest(
                Request.Method.POST,
                "https://backend.example/getAllFull.php",
                Response.Listener { response ->
                    val array = try { Gson().fromJson(response, Array<String>::class.java) } catch (e: JsonSyntaxException) { null } ?: return@Listener

                    // Clearing first makes each reply replace the previous contents instead of
                    // appending duplicates.
                    this.categories.clear()

                    for (item in array) {
                        this.categories.add( item)
                    }
                    adapter.notifyDataSetChanged()
                    Log.d("categoriequizzfrfagment", "categories récupérées count = "+ array.size)
                },
                Response.ErrorListener { e ->
                    if (context != null) Toast.makeText(this.context, "Vérifiez votre connexion internet pour utiliser correctement l'application", Toast.LENGTH_LONG).show()
                    Log.e("categoriequizzfragment", e.localizedMessage ?: e.toString())
                }
            ) {
                override fun getParams(): Map<String, String>? {
                    val params: MutableMap<String, String> = HashMap()
                    params["table"] = table
                    // Falls back to "fr" when preferences were unavailable and langue is null.
                    params["langue"] = langue ?: "fr"
                    return params
                }
            }
            // The surrounding catch covers only errors thrown while building or queuing the
            // request; network failures arrive later in the ErrorListener.
            MySingleton.getInstance(this.context).addToRequestQueue(getAllRequest)
        }catch (e: Exception){
            Toast.makeText(this.context, "Vérifiez votre connexion internet pour utiliser correctement l'application", Toast.LENGTH_LONG).show()
            Log.e("categoriequizzfragment", "error getting categories")
        }

    }
}
