/*
 * Shows the explanation screen for one quiz question. onCreateView reads a QuestionQuizz from the
 * arguments and fills in the toolbar, question, explanation, sources and a list of clickable
 * links. It shows the answer either as button text or as an image loaded with Picasso. The host
 * context must implement OnFragmentInteractionListener at attach time, and it receives the clicks
 * of both continue buttons; the fragment keeps that listener reference only between onAttach and
 * onDetach.
 */
package com.jaltevex.quizz

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.jaltevex.R
import com.jaltevex.classe.Lien
import com.jaltevex.classe.QuestionQuizz
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import kotlin.jvm.JvmStatic

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [QuizzExplicationFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class QuizzExplicationFragment : Fragment() {
    /**
     * Set in onAttach and cleared in onDetach, so the click handlers use a safe call and do
     * nothing while the fragment is detached.
     */
    private var mListener: OnFragmentInteractionListener? = null
    // Picasso ne garde la Target que par référence faible : le fragment la retient
    private var cible: Target? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    /**
     * Throws a RuntimeException when the host does not implement the listener, so a wrongly hosted
     * fragment fails at attach time instead of silently ignoring clicks.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(
                "$context must implement OnFragmentInteractionListener"
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_quizz_explication, container, false)
        // A missing "question" argument makes this throw, so the fragment must be given a
        // Bundle holding a QuestionQuizz under "question", as
        // QuizzExplicationFragmentArgs.toBundle builds.
        val question = arguments?.getParcelable<QuestionQuizz>("question")!!
        var questionTextView: TextView = view.findViewById<TextView>(R.id.tv_quizz_explication_question)
        val explicationTextView: TextView = view.findViewById<TextView>(R.id.tv_quizz_explication)
        val sourcesTextView: TextView = view.findViewById<TextView>(R.id.tv_quizz_explication_sources)
        val plusTextView: TextView = view.findViewById<TextView>(R.id.tv_quizz_explication_plus)
        val continuerButton: Button = view.findViewById<Button>(R.id.bt_quizz_explication_continuer)
        val continuerButton2: Button = view.findViewById<Button>(R.id.bt_quizz_explication_continuer2)
        var reponseButton: Button = view.findViewById<Button>(R.id.bt_quizz_explication_reponse)
        val reponseImageButton: ImageButton = view.findViewById<ImageButton>(R.id.ib_quizz_explication_reponse)
        val toolbarTextView: TextView = view.findViewById<TextView>(R.id.tv_quizz_toolbar)

        // The toolbar reads thematique, a slash and niveau; for example, a theme "Histoire" at
        // level "2" gives "Histoire / 2".
        toolbarTextView.text = question.thematique + " / " + question.niveau
        // Set in both branches; in the image case the button is then hidden with INVISIBLE, which
        // keeps its layout space.
        reponseButton.text = question.reponse
        if(question.type == "image"){
            reponseButton.visibility = Button.INVISIBLE
            reponseImageButton.visibility = ImageButton.VISIBLE
            // Image file of the proposition matching the answer
            var fichier = "4.png"
            // The first proposition equal to the answer picks the file, so with reponse equal to
            // proposition_2 (and not proposition_1) the file is "2.png". When none of the first
            // three match, "4.png" is used without a fourth comparison.
            if(question.proposition_1 == question.reponse){
                fichier="1.png"
            }else if(question.proposition_2 == question.reponse){
                fichier="2.png"
            }else if(question.proposition_3 == question.reponse ){
                fichier="3.png"
            }else{
                fichier="4.png"
            }
            // Receives the downloaded bitmap instead of an ImageView, so the bitmap can be scaled
            // before display.
            val mTarget = object : Target {
                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                    Log.d("quizzExplicationReponse", "Bitmap 1 loaded !")
                    var drawable : BitmapDrawable? = null
                    // A null bitmap leaves the image button unchanged.
                    if (bitmap == null) {
                        return
                    } else {
                        // Scaled to a fixed 96 by 96 pixels whatever the source aspect ratio, with
                        // filtering enabled.
                        drawable = BitmapDrawable(view.resources, Bitmap.createScaledBitmap(bitmap, 96, 96, true))
                        reponseImageButton.setImageDrawable(drawable)
                    }
                }
                override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                    // A failure is only logged; the image button keeps whatever drawable the
                    // layout gave it.
                    Log.e("quizzExplicationReponse", "Bitmap 1 can't load :'( !")
                }
                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
            }
            // The URL combines the question id with the chosen file name; also stores the target
            // in cible before Picasso receives it.
            Picasso.get()
                .load("https://quiz.example/intranet/questions/"+ question.id +"/" + fichier)
                .into(mTarget.also { cible = it })
        }else{
            reponseButton.visibility = Button.VISIBLE
            reponseImageButton.visibility = ImageButton.INVISIBLE
        }
        questionTextView.text = question.questions
        explicationTextView.text = question.explication
        sourcesTextView.text = question.sources
        // LinkMovementMethod lets taps on the link spans produced below open their URLs.
        plusTextView.isClickable = true
        plusTextView.movementMethod = LinkMovementMethod.getInstance()
        var liens : Array<Lien> = question.liens
        // Each link is appended as an anchor followed by a line break, starting from the layout's
        // existing text. With two links, the text becomes that initial text plus " <a
        // href='u1'>n1</a> <br/>" and " <a href='u2'>n2</a> <br/>"; an empty array leaves only the
        // initial text.
        for (lien in liens){
            val link = lien.url
            val name = lien.intitule
            val text = "<a href='$link'>${name}</a> <br/>"
            plusTextView.text = "${plusTextView.text} $text"
        }
        // The accumulated string is parsed as HTML once, after the loop; the overload with flags
        // exists only from API 24, so older devices use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            plusTextView.text = Html.fromHtml(plusTextView.text.toString(), Html.FROM_HTML_MODE_COMPACT)
        } else {
            plusTextView.text = Html.fromHtml(plusTextView.text.toString())
        }
        // Both continue buttons forward to the same host callback.
        continuerButton.setOnClickListener {
            mListener?.onContinuerClick()
        }
        continuerButton2.setOnClickListener {
            mListener?.onContinuerClick()
        }

        return view
    }

    /**
     * Implemented by the host activity; this fragment itself only calls onContinuerClick.
     */
    interface OnFragmentInteractionListener {
        fun onContinuerClick()
        fun backPressed()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment QuizzExplicationFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            QuizzExplicationFragment().apply {
                arguments = Bundle()
            }
    }
}
