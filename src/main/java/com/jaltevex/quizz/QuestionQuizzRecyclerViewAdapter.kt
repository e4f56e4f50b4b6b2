/*
 * Renders each QuestionQuizz as one row showing its question text and an icon tinted from its
 * resultat. Clicking a row passes that item to mListenerQuestionQuizz, which only the secondary
 * constructor sets; while it is null, clicks do nothing.
 */
package com.jaltevex.quizz

import android.content.res.ColorStateList
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.jaltevex.R
import com.jaltevex.classe.QuestionQuizz

class QuestionQuizzRecyclerViewAdapter(
private val values: List<QuestionQuizz>
	) : RecyclerView.Adapter<QuestionQuizzRecyclerViewAdapter.ViewHolder>(){
	
	var mListenerQuestionQuizz : QuestionQuizzFragment.OnFragmentInteractionListener? = null
	
	constructor(values: List<QuestionQuizz>, mListener: QuestionQuizzFragment.OnFragmentInteractionListener?) : this(values){
		mListenerQuestionQuizz = mListener
	}
	
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		
		val inflater = LayoutInflater.from(parent.context)
		// attachToRoot is false because the RecyclerView adds the row itself; parent is still
		// passed so the row's layout params resolve against it.
		val view = inflater.inflate(R.layout.fragment_question_quizz, parent, false)
		return ViewHolder(view)
	}
	
	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		
		val item = values[position]
		holder.textView.text = item.questions
		
		// The listener is read when the click happens, so a later change to mListenerQuestionQuizz
		// also affects rows already bound.
		holder.constraintLayout.setOnClickListener{
			mListenerQuestionQuizz?.onQuestionSelected(item)
		}
		
		// Only 0 and 1 set a tint; any other resultat leaves the icon with whatever tint its
		// recycled view already had.
		when(item.resultat){
			 0 -> {
			 	Log.d("questionRecyclerView", "Mauvaise réponse")
				 ImageViewCompat.setImageTintList(holder.imageView, ColorStateList.valueOf(Color.RED))
			 }
			 1 -> {
				 Log.d("questionRecyclerView", "Bonne réponse")
				 ImageViewCompat.setImageTintList(holder.imageView, ColorStateList.valueOf(Color.parseColor("#34C759")))
			 }
		}
		
	}

	override fun getItemCount(): Int = values.size
	
	inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
		val imageView: ImageView = view.findViewById(R.id.imageView)
		val textView: TextView = view.findViewById(R.id.tv_quizz_question)
		val constraintLayout: ConstraintLayout = view.findViewById(R.id.question_quizz_contraint_container)
		
		override fun toString(): String {
			return super.toString() + " '" + textView.text + "'"
		}
	}
}
