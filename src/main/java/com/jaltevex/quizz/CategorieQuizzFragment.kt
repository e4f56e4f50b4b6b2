/*
 * Shows quiz categories loaded from a server, as a list or a grid, and passes back presses to the
 * host activity through a listener. The host must implement the listener interface, which onAttach
 * checks, and onDetach clears the reference again. onCreateView gives the adapter the fragment's
 * own categories list and then starts a POST request. When the response arrives, that same list is
 * refilled in place and the adapter is told to redraw. The column count comes from the arguments
 * that newInstance writes.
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

/** A fragment representing a list of Items. */
class CategorieQuizzFragment : Fragment() {

  /**
   * One column or fewer gives a vertical list, and more gives a grid, so 3 shows three categories
   * per row.
   */
  private var columnCount = 1
  private var mListener: OnFragmentInteractionListener? = null
  /**
   * The adapter holds this same list object, so updates must change it in place and never assign a
   * new list.
   */
  private var categories = ArrayList<String>()

  override fun onAttach(context: Context) {
    super.onAttach(context)
    if (context is OnFragmentInteractionListener) {
      mListener = context
    } else {
      // Fails at once when the host lacks the interface, instead of letting button clicks do
      // nothing without a sign.
      throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
    }
  }

  override fun onDetach() {
    super.onDetach()
    // Once this is null, the back button's mListener?.backPressed() call does nothing.
    mListener = null
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // getInt returns 0 when the key is absent, and 0 also falls into the single-column list
    // branch.
    arguments?.let { columnCount = it.getInt(ARG_COLUMN_COUNT) }
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    val view =
        inflater.inflate(R.layout.fragment_categorie_quizz_list, container, false).apply {
          val toolbarTitle = findViewById<TextView>(R.id.tv_quizz_toolbar)
          findViewById<TextView>(R.id.tv_titre_categorie).setText(R.string.choix_categorie)
          toolbarTitle.text = "Quizz"
          // The listener is read at click time, so it uses whatever host is attached at that
          // moment.
          findViewById<Button>(R.id.button_toolbar_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
              mListener?.backPressed()
            }

          })
        }
    val list = view.findViewById<RecyclerView>(R.id.list_categorie_quizz)
    // Set the adapter
    if (list is RecyclerView) {
      with(list) {
        layoutManager =
            when {
              columnCount <= 1 -> LinearLayoutManager(context)
              else -> GridLayoutManager(context, columnCount)
            }
        // The adapter receives the listener as it is now, which is set because onAttach runs
        // before onCreateView.
        adapter = MyCategorieRecyclerViewAdapter(categories, mListener)
      }
      // A new request is sent each time the view is created, for example when the fragment returns
      // from the back stack.
      getCategories(list.adapter as MyCategorieRecyclerViewAdapter)
    }
    return view
  }



  fun getCategories(adapter: MyCategorieRecyclerViewAdapter) {
    try {
      // The language comes from the "default" preferences and is "fr" when nothing is saved.
      val sharedPref = context?.getSharedPreferences("default", Context.MODE_PRIVATE)
      val langue = sharedPref?.getString("langue", "fr")


      (object : StringRequest(
          Request.Method.POST, "https://api.example/getAllFull.php",
          Response.Listener<String> { response ->
            val gson = Gson()
            // The response must be a JSON array of strings. This runs later on the callback,
            // outside the surrounding try: any other answer is dropped.
            val categories_list = try { gson.fromJson(response, Array<String>::class.java) } catch (e: JsonSyntaxException) { null } ?: return@Listener

            // Clearing first means a repeated response replaces the categories instead of adding
            // duplicates.
            categories.clear()
            for (categorie in categories_list) {
              categories.add(categorie)
            }


            // The whole list is redrawn, because the contents may differ from the previous ones in
            // any position.
            adapter.notifyDataSetChanged()
            Log.d("categoriequizzfrfagment", "categories récupérées count = ${categories_list.size}")

          },
          Response.ErrorListener { error ->
            if (context != null) Toast.makeText(
                    context,"Vérifiez votre connexion internet pour utiliser correctement l'application",
                    Toast.LENGTH_LONG).show()
            // localizedMessage can be null, for example on a timeout error, so the error's
            // toString is logged instead.
            Log.e("categoriequizzfragment", error.localizedMessage ?: error.toString())
          }){
        // Volley sends these as form fields in the POST body: table=categorie plus the language,
        // which falls back to "fr" if it was null.
        override fun getParams(): MutableMap<String, String> {
          val params = HashMap<String, String>()
          params["table"] = "categorie"
          params["langue"] = langue ?: "fr"
          return params
        }
      }).also { MySingleton.getInstance(context).addToRequestQueue(it) }
    }
    catch (error:Exception) {
      // This catch covers only building and queueing the request; failures during the network call
      // go to the ErrorListener.
      Toast.makeText(
              context,"Vérifiez votre connexion internet pour utiliser correctement l'application",
              Toast.LENGTH_LONG).show()
      Log.e("categoriequizzfragment", "error getting categories")
    }
  }

  /**
   * This interface must be implemented by activities that contain this fragment to allow an
   * interaction in this fragment to be communicated to the activity and potentially other fragments
   * contained in that activity.
   */
  interface OnFragmentInteractionListener {

    fun onCategorieSelected(categorie: String)
    fun backPressed()
  }

  companion object {

    /**
     * The key that newInstance writes and onCreate reads, so the two must stay in step.
     */
    const val ARG_COLUMN_COUNT = "column-count"

    @JvmStatic
    fun newInstance(columnCount: Int): CategorieQuizzFragment =
        CategorieQuizzFragment().apply {
          arguments =
              Bundle().apply { putInt(ARG_COLUMN_COUNT, columnCount) }
        }
  }


}
