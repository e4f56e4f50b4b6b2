/*
 * Binds a list of strings to buttons in a RecyclerView and sends a tap to one of four listener
 * types, depending on which secondary constructor built the adapter. Each secondary constructor
 * sets one listener field and leaves the others null. The click handler tests them in a fixed
 * order (category quiz, level with thematique, duel, perception) and calls the first that applies,
 * passing the tapped button's string. Duel and perception modes also recolour the buttons at bind
 * time. The adapter reads the list it was given on every bind, so a caller can fill that same list
 * later and then call notifyDataSetChanged.
 */
package com.jaltevex.quizz

import android.content.res.ColorStateList
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.jaltevex.R
import com.jaltevex.duel.CategorieDuelFragment
import com.jaltevex.perception.CategoriePerceptionFragment

/**
 * [RecyclerView.Adapter] that shows each string as a button and forwards clicks
 * to whichever listener was supplied through the constructor.
 */
class MyCategorieRecyclerViewAdapter(
    private val values: List<String>
) : RecyclerView.Adapter<MyCategorieRecyclerViewAdapter.ViewHolder>() {

    /**
     * The non-null listener decides both the button styling in onBindViewHolder and which callback
     * a click reaches.
     */
    var mListenerCat : CategorieQuizzFragment.OnFragmentInteractionListener? = null
    var mListenerNiv : NiveauQuizzFragment.OnFragmentInteractionListener? = null
    var mListenerCatDuel : CategorieDuelFragment.OnFragmentInteractionListener? = null
    var mListenerCatPerception : CategoriePerceptionFragment.OnFragmentInteractionListener? = null
    /**
     * thematique is passed with the level on click, and the level branch is skipped while it is
     * null; pseudo is passed to the duel listener.
     */
    var thematique : String? = null
    var pseudo : String? = null
    constructor(values: List<String>, mListener: CategorieQuizzFragment.OnFragmentInteractionListener?) : this(values){
        mListenerCat = mListener
    }
    /**
     * Level mode: the click sends the tapped level together with the thematique given here.
     */
    constructor(values: List<String>, mListener : NiveauQuizzFragment.OnFragmentInteractionListener?, thematique : String?) : this(values){
        mListenerNiv = mListener
        this.thematique = thematique
    }
    constructor(values: List<String>, mListener : CategorieDuelFragment.OnFragmentInteractionListener?, pseudo : String?) : this(values){
        mListenerCatDuel = mListener
        this.pseudo = pseudo
    }

    constructor(values: List<String>, mListener : CategoriePerceptionFragment.OnFragmentInteractionListener?) : this(values){
        mListenerCatPerception = mListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_categorie_quizz, parent, false)
        return ViewHolder(view)
    }

    /**
     * Only duel and perception modes change colours, and the other modes keep the layout's
     * defaults. One adapter has a single mode, so recycled holders always receive the same
     * styling.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = values.get(position)
        holder.buttonView.setText(item)
        if(mListenerCatDuel != null){
            holder.buttonView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#6859EA")))
            Log.d("MyCategorieRecyclerView", "Duel open")
        }
        else if(mListenerCatPerception != null){
            holder.buttonView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#6ACBE0")))
            holder.buttonView.setTextColor(Color.BLACK)
            Log.d("MyCategorieRecyclerView", "Perception open")
        }

        // The lambda captures this position's item and is replaced on every bind, so a recycled
        // holder reports its current string.
        holder.buttonView.setOnClickListener {
            if(mListenerCat != null && mListenerCat is CategorieQuizzFragment.OnFragmentInteractionListener){
                mListenerCat?.onCategorieSelected(item)
                Log.d("MyCategorieRecyclerView", "Categorie quizz open")
            }
            else if(mListenerNiv != null && thematique != null){
                if(mListenerNiv is NiveauQuizzFragment.OnFragmentInteractionListener){
                    mListenerNiv?.onNiveauSelected(item, thematique!!)
                }
                Log.d("MyCategorieRecyclerView", "Niveau quizz open")
            }
            else if(mListenerCatDuel != null){
                mListenerCatDuel?.onCategorieDuelSelected(item, pseudo!!)
            }
            else if(mListenerCatPerception != null){
                mListenerCatPerception?.onCategoriePerceptionSelected(item)
            }

        }
    }

    /**
     * The count is read from the shared list on each call, so items added to it show after a
     * notify call.
     */
    override fun getItemCount(): Int = values.size

    inner class ViewHolder( view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Every row layout must contain a Button with the id bt_quizz2, or findViewById fails
         * here.
         */
        val buttonView: Button = view.findViewById(R.id.bt_quizz2)


        override fun toString(): String {
            return super.toString() + " '" + buttonView.text + "'"
        }
    }

}
