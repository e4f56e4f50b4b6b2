/*
 * Shows one row per perception question, with its title and an icon tinted by its result. The
 * adapter reads straight from the array passed to its constructor: the item count is the array's
 * size, and each row is bound by position. Nothing here sends change notifications, so the array
 * is treated as fixed while the adapter is in use.
 */
package com.jaltevex.perception

import android.content.res.ColorStateList
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.jaltevex.R
import com.jaltevex.classe.QuestionPerception

/**
 * [RecyclerView.Adapter] that displays the result of each perception question.
 */
class ResultatPerceptionRecyclerViewAdapter(
    private val values: Array<QuestionPerception>
) : RecyclerView.Adapter<ResultatPerceptionRecyclerViewAdapter.ViewHolder>() {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

    // attachToRoot is false because the RecyclerView adds the row view itself, while parent still
    // supplies the layout params.
    val view =
        LayoutInflater.from(parent.context)
            .inflate(
                R.layout.perception_resultat, parent, false)
    return ViewHolder(view)
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val item = values[position]
    holder.textView.text = item.titre

    // 0 = wrong answer, 1 = right answer
    if ( item.resultat == 0){
      Log.d("questionRecyclerView","Mauvaise réponse")

      // The tint goes through ImageViewCompat so that it also applies on platform versions without
      // ImageView tint support.
      ImageViewCompat.setImageTintList(holder.imageView, ColorStateList.valueOf(Color.RED))
    }
    else if ( item.resultat == 1){
      Log.d("questionRecyclerView","Bonne réponse")

      // The green is given as a hex string and parsed again each time a right answer is bound.
      ImageViewCompat.setImageTintList(holder.imageView, ColorStateList.valueOf(Color.parseColor("#34C759")))
    }
  }

  override fun getItemCount(): Int = values.size

  inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Both ids must exist in the perception_resultat layout, or findViewById fails when the holder
     * is built.
     */
    val imageView: ImageView = view.findViewById(R.id.imageView3)
    val textView: TextView = view.findViewById(R.id.textView)

    override fun toString(): String {
      return super.toString() + " '" + textView.text + "'"
    }
  }
}
