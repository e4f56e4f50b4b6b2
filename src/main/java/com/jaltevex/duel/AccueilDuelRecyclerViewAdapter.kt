/*
 * Binds a list of DuelAmi records to duel rows in a RecyclerView, showing the opponent's pseudo,
 * both scores and an action button whose label, tint and icon follow the duel state. Clicks on the
 * action and history buttons are forwarded to the optional DuelAccueilFragment listener with the
 * opponent's pseudo; while no listener is set the clicks only log or do nothing.
 */
package com.jaltevex.duel

import android.content.res.ColorStateList
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jaltevex.R
import com.jaltevex.classe.DuelAmi

class AccueilDuelRecyclerViewAdapter(private val values: List<DuelAmi>) : RecyclerView.Adapter<AccueilDuelRecyclerViewAdapter.ViewHolder>() {

    var mListener: DuelAccueilFragment.OnFragmentInteractionListener? = null

    /**
     * Lets the caller supply the listener at creation; the primary constructor leaves mListener
     * null until it is assigned.
     */
    constructor(values: List<DuelAmi>, mListener: DuelAccueilFragment.OnFragmentInteractionListener?) : this(values) {
        this.mListener = mListener
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_duel_accueil, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = values[position]

        holder.tv_pseudo_adversaire.text = item.pseudo
        holder.tv_pseudo_moi.text = "Moi"
        // score must have the form "mine-theirs": "3-1" splits to ["3","1"], shown as 3 for me and
        // 1 for the opponent; a string without a dash makes scores[1] throw
        // IndexOutOfBoundsException.
        val scores = item.score.split("-")
        holder.tv_score_moi.text = scores[0]
        holder.tv_score_adversaire.text = scores[1]

        //etat: 0 = nouvelle partie possible, 1="jouer", 2 = "attente"
        when (item.etat) {
            // Holders are recycled and nothing is reset first, so an etat other than 0, 1 or 2
            // keeps whatever text, tint and icon the holder showed for its previous row.
            0 -> {
                holder.bt_duel.text = holder.bt_duel.context.getString(R.string.nouvelle_partie)

                holder.linear_action_duel.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FF2B65"))
                holder.iv_bt_duel.setImageDrawable(ContextCompat.getDrawable(holder.iv_bt_duel.context,R.drawable.ic_start))
            }
            1 -> {
                holder.bt_duel.text = holder.bt_duel.context.getString(R.string.jouer)

                holder.linear_action_duel.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#34C759"))
                holder.iv_bt_duel.setImageDrawable(ContextCompat.getDrawable(holder.iv_bt_duel.context,R.drawable.ic_start))

            }
            // Only the waiting state uses the clock icon and a light-gray tint.
            2 -> {
                holder.bt_duel.text = holder.bt_duel.context.getString(R.string.attente)

                holder.linear_action_duel.backgroundTintList = ColorStateList.valueOf(Color.LTGRAY)
                holder.iv_bt_duel.setImageDrawable(ContextCompat.getDrawable(holder.iv_bt_duel.context,R.drawable.ic_clock))
            }
        }

        holder.bt_duel.setOnClickListener(View.OnClickListener {

            Log.d("accueilDuelRecycler","bt duel click")

            // The pseudo and etat are captured at bind time, so the listener receives the values
            // of the row as last bound.
            mListener?.duelSend(item.pseudo, item.etat)
        })

        holder.bt_histo.setOnClickListener(View.OnClickListener {

            mListener?.onHistoClick(item.pseudo)
        })
    }

    /**
     * Looks up each row's views once per holder, so onBindViewHolder only sets values.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val tv_score_moi: TextView = view.findViewById(R.id.tv_duel_score_moi)
        val tv_score_adversaire: TextView = view.findViewById(R.id.tv_duel_score_adversaire)
        val tv_pseudo_moi: TextView = view.findViewById(R.id.tv_pseudo_cell_duel_moi)
        val tv_pseudo_adversaire: TextView = view.findViewById(R.id.tv_pseudo_cell_duel_adversaire)

        val bt_histo: Button = view.findViewById(R.id.bt_duel_historique)
        val linear_action_duel: LinearLayout = view.findViewById(R.id.linear_bt_duel)
        val bt_duel: Button = view.findViewById(R.id.bt_duel_action)
        val iv_bt_duel: ImageView = view.findViewById(R.id.iv_bt_duel)


        override fun toString(): String {
            return super.toString() + " '" + tv_score_moi.text + "'"
        }
    }

    override fun getItemCount(): Int = values.size
}
