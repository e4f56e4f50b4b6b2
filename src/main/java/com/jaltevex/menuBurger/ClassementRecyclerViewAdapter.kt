/*
 * Shows a ranked list of LoggedInUser entries, one row per user with name and score, inflated from
 * the fragment_classement row layout. onBindViewHolder fills each recycled ViewHolder and tints
 * the row one way when its displayName matches the "pseudo_user" string stored in the "default"
 * preferences, and another way otherwise. It also marks the first three positions with medal
 * drawables. The ranking comes entirely from the order of values, since the adapter does no
 * sorting.
 */
package com.jaltevex.menuBurger

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jaltevex.R
import com.jaltevex.data.model.LoggedInUser

/**
 * [RecyclerView.Adapter] that can display a [LoggedInUser].
 */
class ClassementRecyclerViewAdapter(
    private val values: List<LoggedInUser>
) : RecyclerView.Adapter<ClassementRecyclerViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_classement, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = values[position]
        holder.tv_pseudo.text = item.displayName
        holder.tv_score.text=item.score.toString()


        // Preferences are read on every bind, so a change to the stored pseudo shows once a row is
        // rebound.
        val sharedPref: SharedPreferences? =
            holder.tv_pseudo.context.getSharedPreferences("default", Context.MODE_PRIVATE)
        val pseudoUser = sharedPref!!.getString("pseudo_user", "")

        // Both branches set the tint because holders are recycled; setting only the match case
        // would leave a reused row with a previous user's highlight.
        if(item.displayName==pseudoUser){
            val color: Int = Color.parseColor("#6859EA")
            val colorStateList: ColorStateList = ColorStateList.valueOf(color)
            holder.linear_classement.backgroundTintList=colorStateList
        }else{
            val color: Int = Color.parseColor("#FF185D")
            val colorStateList: ColorStateList = ColorStateList.valueOf(color)
            holder.linear_classement.backgroundTintList=colorStateList
        }

        // Positions 0, 1 and 2 get ic_medal_or, ic_medal_argent and ic_medal_bronze; for example,
        // a list of five users shows medals on rows 0 to 2 only.
        when(position){
            0->{
                holder.iv_medal.visibility=View.VISIBLE
                holder.iv_medal.setImageDrawable(
                    ContextCompat.getDrawable(
                        holder.iv_medal.context,
                        R.drawable.ic_medal_or
                    )
                )
            }
            1->{
                holder.iv_medal.visibility=View.VISIBLE
                holder.iv_medal.setImageDrawable(
                    ContextCompat.getDrawable(
                        holder.iv_medal.context,
                        R.drawable.ic_medal_argent
                    )
                )
            }
            2->{
                holder.iv_medal.visibility=View.VISIBLE
                holder.iv_medal.setImageDrawable(
                    ContextCompat.getDrawable(
                        holder.iv_medal.context,
                        R.drawable.ic_medal_bronze
                    )
                )
            }
            else -> {
                // A recycled holder may still show a medal from an earlier position. INVISIBLE
                // rather than GONE keeps the icon's space, so the text does not shift.
                holder.iv_medal.visibility=View.INVISIBLE

            }
        }
    }

    override fun getItemCount(): Int = values.size

    /**
     * Looks up the four row views once per inflated row, so binding does not repeat findViewById.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_pseudo: TextView = view.findViewById(R.id.tv_pseudo_classement)
        val tv_score: TextView = view.findViewById(R.id.tv_score_classement)
        val iv_medal: ImageView = view.findViewById(R.id.iv_medal_classement)
        val linear_classement: LinearLayout = view.findViewById(R.id.linear_classement)

        override fun toString(): String {
            return super.toString() + " '" + tv_pseudo.text + "'"
        }
    }

}
