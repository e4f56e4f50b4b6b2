/*
 * Binds a list of Score rows to history cells of four icons, tinting them by a score so that the
 * first N icons take the #34C759 tint and the rest turn red. The index_score passed in at
 * construction picks the field read for every row: 0 uses score_1, and 1 uses score_2. Tints are
 * reset on each bind because RecyclerView reuses holders.
 */
package com.jaltevex.duel

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.jaltevex.R
import com.jaltevex.classe.Score

/**
 * values is only read by position here, and index_score is fixed for the adapter's lifetime, so
 * one adapter shows a single score field.
 */
class HistoRecyclerViewAdapter(
    private val values: List<Score>, private val index_score: Int
) : RecyclerView.Adapter<HistoRecyclerViewAdapter.ViewHolder>() {

    /**
     * Looks up the four icons once per holder, so binding only changes their tints.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iv_reponse_1: ImageView = view.findViewById(R.id.iv_reponse_1_histo)
        val iv_reponse_2: ImageView = view.findViewById(R.id.iv_reponse_2_histo)
        val iv_reponse_3: ImageView = view.findViewById(R.id.iv_reponse_3_histo)
        val iv_reponse_4: ImageView = view.findViewById(R.id.iv_reponse_4_histo)
    }

    /**
     * Inflates fragment_cell_histo without attaching it, because RecyclerView adds the view to its
     * parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.fragment_cell_histo, parent, false
            )
        )

    }

    /**
     * One cell per Score; an empty list shows no cells.
     */
    override fun getItemCount(): Int = values.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = values[position]

        // Only 0 and 1 are handled. Any other index_score sets no tint, so a reused holder keeps
        // the previous row's colors.
        when (index_score) {
            0 -> {
                // Thresholds are tested from highest to lowest, and the first match wins. A score
                // of 4 or more tints all four icons, 3 tints three, 2 tints two and 1 tints one. A
                // score of 0 or below turns all four red.
                if (item.score_1 > 3) {
                    // ColorStateList.valueOf gives one color for every view state. A score above
                    // 3, such as 5, still tints only the four icons there are.
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_1, ColorStateList.valueOf(Color.parseColor("#34C759"))
                    )
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_2, ColorStateList.valueOf(Color.parseColor("#34C759"))
                    )
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_3, ColorStateList.valueOf(Color.parseColor("#34C759"))
                    )
                    // Each branch sets all four icons, so no icon keeps a tint from an earlier
                    // row.
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_4, ColorStateList.valueOf(Color.parseColor("#34C759"))
                    )

                } else if (item.score_1 > 2) {
                    // Score exactly 3: icons 1 to 3 take the #34C759 tint and icon 4 is red.
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_1, ColorStateList.valueOf(Color.parseColor("#34C759"))
                    )
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_2, ColorStateList.valueOf(Color.parseColor("#34C759"))
                    )
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_3, ColorStateList.valueOf(Color.parseColor("#34C759"))
                    )
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_4, ColorStateList.valueOf(Color.RED)
                    )
                } else if (item.score_1 > 1) {
                    // Score exactly 2: icons 1 and 2 take the #34C759 tint, and icons 3 and 4 are
                    // red.
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_1, ColorStateList.valueOf(Color.parseColor("#34C759"))
                    )
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_2, ColorStateList.valueOf(Color.parseColor("#34C759"))
                    )
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_3, ColorStateList.valueOf(Color.RED)
                    )
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_4, ColorStateList.valueOf(Color.RED)
                    )
                } else if (item.score_1 > 0) {
                    // Score exactly 1: only icon 1 takes the #34C759 tint.
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_1, ColorStateList.valueOf(Color.parseColor("#34C759"))
                    )
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_2, ColorStateList.valueOf(Color.RED)
                    )
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_3, ColorStateList.valueOf(Color.RED)
                    )
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_4, ColorStateList.valueOf(Color.RED)
                    )
                } else {
                    // Score 0 or negative: every icon is red.
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_1, ColorStateList.valueOf(Color.RED)
                    )
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_2, ColorStateList.valueOf(Color.RED)
                    )
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_3, ColorStateList.valueOf(Color.RED)
                    )
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_4, ColorStateList.valueOf(Color.RED)
                    )
                }
            }

            // Same thresholds and colors as the score_1 branch, applied to score_2. A change to
            // one branch must be copied to the other to keep both fields drawn alike.
            1 -> {
                // A score_2 of 3 fails this test and lands in the next branch, giving three
                // #34C759 icons and one red.
                if (item.score_2 > 3) {
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_1, ColorStateList.valueOf(Color.parseColor("#34C759"))
                    )
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_2, ColorStateList.valueOf(Color.parseColor("#34C759"))
                    )
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_3, ColorStateList.valueOf(Color.parseColor("#34C759"))
                    )
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_4, ColorStateList.valueOf(Color.parseColor("#34C759"))
                    )

                } else if (item.score_2 > 2) {
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_1, ColorStateList.valueOf(Color.parseColor("#34C759"))
                    )
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_2, ColorStateList.valueOf(Color.parseColor("#34C759"))
                    )
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_3, ColorStateList.valueOf(Color.parseColor("#34C759"))
                    )
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_4, ColorStateList.valueOf(Color.RED)
                    )
                } else if (item.score_2 > 1) {
                    // score_2 exactly 2: two tinted icons, then two red.
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_1, ColorStateList.valueOf(Color.parseColor("#34C759"))
                    )
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_2, ColorStateList.valueOf(Color.parseColor("#34C759"))
                    )
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_3, ColorStateList.valueOf(Color.RED)
                    )
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_4, ColorStateList.valueOf(Color.RED)
                    )
                } else if (item.score_2 > 0) {
                    // score_2 exactly 1: only the first icon is tinted.
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_1, ColorStateList.valueOf(Color.parseColor("#34C759"))
                    )
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_2, ColorStateList.valueOf(Color.RED)
                    )
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_3, ColorStateList.valueOf(Color.RED)
                    )
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_4, ColorStateList.valueOf(Color.RED)
                    )
                } else {
                    // score_2 of 0 or below: all four icons are red.
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_1, ColorStateList.valueOf(Color.RED)
                    )
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_2, ColorStateList.valueOf(Color.RED)
                    )
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_3, ColorStateList.valueOf(Color.RED)
                    )
                    ImageViewCompat.setImageTintList(
                        holder.iv_reponse_4, ColorStateList.valueOf(Color.RED)
                    )
                }
            }
        }
    }
}
