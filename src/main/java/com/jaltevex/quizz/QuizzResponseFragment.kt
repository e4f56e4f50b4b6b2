/*
 * Shows one quiz question with up to four answers, either as text buttons or as image buttons,
 * runs a 30-second countdown, and reports the chosen answer to the host activity. onAttach binds
 * the host as the listener and onDetach clears it. onCreateView reads the question argument, fills
 * the views, starts one Picasso load per image answer, wires the clicks and starts the timer.
 * onDestroyView stops the timer. Each answer click stops the countdown and passes the question and
 * the matching proposition string to the listener. When the countdown ends, the explanation button
 * appears; clicking it forwards the question to onExplicationSelected.
 */
package com.jaltevex.quizz

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jaltevex.R
import com.jaltevex.classe.QuestionQuizz
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.view.circulartimerview.CircularTimerListener
import com.view.circulartimerview.CircularTimerView
import com.view.circulartimerview.TimeFormatEnum

private const val ARG_PARAM1 = "question"

class QuizzResponseFragment : Fragment() {

    /**
     * Host activity, set in onAttach and cleared in onDetach; the click handlers use ?. so a click
     * that arrives after detach is dropped.
     */
    private var mListener: OnFragmentInteractionListener? = null
    // Picasso ne garde les Target que par référence faible : le fragment les retient jusqu'au chargement
    private val cibles = ArrayList<Target>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Binding fails fast: a host that does not implement the interface makes attach throw,
        // instead of clicks silently doing nothing later.
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mView = inflater.inflate(R.layout.fragment_quizz_response, container, false)
        // The key "question" must match the one written by QuizzResponseFragmentArgs.toBundle. The
        // !! throws if arguments are absent or the key is missing or null, so the view is never
        // created without a question.
        val question = arguments?.getParcelable<QuestionQuizz>("question")!!
        val btnExplication = mView.findViewById<Button>(R.id.bt_quizz_explication)
        val btReponse1 = mView.findViewById<Button>(R.id.bt_quizz_reponse_1)
        val btReponse2 = mView.findViewById<Button>(R.id.bt_quizz_reponse_2)
        val btReponse3 = mView.findViewById<Button>(R.id.bt_quizz_reponse_3)
        val btReponse4 = mView.findViewById<Button>(R.id.bt_quizz_reponse_4)
        val ibReponse1 = mView.findViewById<ImageButton>(R.id.ib_quizz_reponse_1)
        val ibReponse2 = mView.findViewById<ImageButton>(R.id.ib_quizz_reponse_2)
        val ibReponse3 = mView.findViewById<ImageButton>(R.id.ib_quizz_reponse_3)
        val ibReponse4 = mView.findViewById<ImageButton>(R.id.ib_quizz_reponse_4)
        val tvQuizz = mView.findViewById<TextView>(R.id.tv_question_quizz)
        val tvToolbarquizz = mView.findViewById<TextView>(R.id.tv_quizz_toolbar)


        // The toolbar title is the theme and the level joined by a slash, so thematique "A" and
        // niveau "B" give "A / B".
        tvToolbarquizz.text = question.thematique + " / " + question.niveau
        // Hidden until the countdown finishes, at which point onTimerFinished shows it.
        btnExplication.visibility = View.INVISIBLE

        // Any type other than exactly "texte" is treated as an image question, so only one set of
        // answer slots (text Buttons or ImageButtons) is visible at a time.
        if (question.type == "texte") {
            btReponse1.visibility = View.VISIBLE
            btReponse2.visibility = View.VISIBLE
            btReponse3.visibility = View.VISIBLE
            btReponse4.visibility = View.VISIBLE
            ibReponse1.visibility = View.INVISIBLE
            ibReponse2.visibility = View.INVISIBLE
            ibReponse3.visibility = View.INVISIBLE
            ibReponse4.visibility = View.INVISIBLE
            btReponse1.text = question.proposition_1
            btReponse2.text = question.proposition_2
            btReponse3.text = question.proposition_3
            btReponse4.text = question.proposition_4
        } else {
            // The Buttons are emptied and hidden, but the image click handlers below still send
            // the proposition strings.
            btReponse1.text = ""
            btReponse2.text = ""
            btReponse3.text = ""
            btReponse4.text = ""
            btReponse1.visibility = View.INVISIBLE
            btReponse2.visibility = View.INVISIBLE
            btReponse3.visibility = View.INVISIBLE
            btReponse4.visibility = View.INVISIBLE
            ibReponse1.visibility = View.VISIBLE
            ibReponse2.visibility = View.VISIBLE
            ibReponse3.visibility = View.VISIBLE
            ibReponse4.visibility = View.VISIBLE

            // download & set the images
            Picasso.get()
                .load("https://quiz.example/intranet/questions/" + question.id +"/1.png")
                .into(object : Target {
                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
                    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                        Log.d("quizzReponse", "Bitmap 1 loaded !")
                        if (bitmap != null) {
                            // Picasso calls back on the main thread, so the ImageButton can be
                            // updated here; the bitmap is rescaled to 96x96 pixels with filtering,
                            // whatever its original aspect ratio.
                            val drawable: Drawable =
                                BitmapDrawable(mView.resources, Bitmap.createScaledBitmap(bitmap,96,96,true))
                            ibReponse1.setImageDrawable(drawable)
                        }
                    }
                    // Only slot 1 logs a failure; for the other slots a failed load leaves the
                    // ImageButton unchanged.
                    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                        Log.e("quizzReponse", "Bitmap 1 can't load :'( !")
                    }
                }.also { cibles.add(it) })
            Picasso.get()
                .load("https://quiz.example/intranet/questions/" + question.id +"/2.png")
                .into(object : Target {
                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
                    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                        if (bitmap != null) {
                            val drawable: Drawable =
                                BitmapDrawable(mView.resources, Bitmap.createScaledBitmap(bitmap,96,96,true))
                            ibReponse2.setImageDrawable(drawable)
                        }
                    }
                    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {}
                }.also { cibles.add(it) })
            Picasso.get()
                .load("https://quiz.example/intranet/questions/" + question.id + "/3.png")
                .into(object : Target {
                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
                    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                        if (bitmap != null) {
                            val drawable: Drawable =
                                BitmapDrawable(mView.resources, Bitmap.createScaledBitmap(bitmap,96,96,true))
                            ibReponse3.setImageDrawable(drawable)
                        }
                    }
                    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {}
                }.also { cibles.add(it) })
            Picasso.get()
                .load("https://quiz.example/intranet/questions/" + question.id + "/4.png")
                .into(object : Target {
                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
                    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                        if (bitmap != null) {
                            val drawable: Drawable =
                                BitmapDrawable(mView.resources, Bitmap.createScaledBitmap(bitmap,96,96,true))
                            ibReponse4.setImageDrawable(drawable)
                        }
                    }
                    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {}
                }.also { cibles.add(it) })
        }
        // si seulement 3 réponses
        if (question.nb_proposition == 3) {
            if (question.type == "texte") {
                btReponse3.visibility = View.VISIBLE
                btReponse4.visibility = View.INVISIBLE
            } else {
                ibReponse3.visibility = View.VISIBLE
                ibReponse4.visibility = View.INVISIBLE
            }
        }

        // si 4 réponses
        if (question.nb_proposition > 3) {
            if (question.type == "texte") {
                btReponse3.visibility = View.VISIBLE
                btReponse4.visibility = View.VISIBLE
            } else {
                ibReponse3.visibility = View.VISIBLE
                ibReponse4.visibility = View.VISIBLE
            }
        }

        // si seulement 2 réponses
        if (question.nb_proposition <= 2) {
            if (question.type == "texte") {
                btReponse4.visibility = View.INVISIBLE
                btReponse3.visibility = View.INVISIBLE
            } else {
                ibReponse3.visibility = View.INVISIBLE
                ibReponse4.visibility = View.INVISIBLE
            }
        }

        tvQuizz.text = question.questions

        val progressBar = mView.findViewById<CircularTimerView>(R.id.progress_circular)
        progressBar.progress = 0F

        // Invisible views receive no clicks, so this is reachable only after onTimerFinished has
        // shown the button.
        btnExplication.setOnClickListener {
            mListener?.onExplicationSelected(question)
        }
        // Each answer slot stops the countdown first so it does not keep running after an answer.
        // It then sends the proposition string itself rather than an index, and the image slots
        // send the same strings as their text counterparts.
        btReponse1.setOnClickListener {
            progressBar.stopTimer()
            mListener?.onReponseSelected(question, question.proposition_1)
        }
        btReponse2.setOnClickListener {
            progressBar.stopTimer()
            mListener?.onReponseSelected(question, question.proposition_2)
        }
        btReponse3.setOnClickListener {
            progressBar.stopTimer()
            mListener?.onReponseSelected(question, question.proposition_3)
        }
        btReponse4.setOnClickListener {
            progressBar.stopTimer()
            mListener?.onReponseSelected(question, question.proposition_4)
        }
        ibReponse1.setOnClickListener {
            progressBar.stopTimer()
            mListener?.onReponseSelected(question, question.proposition_1)
        }
        ibReponse2.setOnClickListener {
            progressBar.stopTimer()
            mListener?.onReponseSelected(question, question.proposition_2)
        }
        ibReponse3.setOnClickListener {
            progressBar.stopTimer()
            mListener?.onReponseSelected(question, question.proposition_3)
        }
        ibReponse4.setOnClickListener {
            progressBar.stopTimer()
            mListener?.onReponseSelected(question, question.proposition_4)
        }

        // The countdown is 30 in TimeFormatEnum.SECONDS units, i.e. 30 seconds, and its end
        // reveals the explanation button even if no answer was chosen.
        progressBar.setCircularTimerListener(object : CircularTimerListener {
            // The label is rounded up to whole seconds: 29001 ms gives "30", 1000 ms gives "1" and
            // 999 ms also gives "1".
            override fun updateDataOnTick(remainingTimeInMs: Long): String {
                return Math.ceil(remainingTimeInMs / 1000.0).toInt().toString()
            }
            override fun onTimerFinished() {
                btnExplication.visibility = View.VISIBLE
            }

        }, 30L, TimeFormatEnum.SECONDS)
        // Started last, after the listener and every click handler are set.
        progressBar.startTimer()

        return mView
    }

    // The countdown would go on ticking into the view that is gone
    override fun onDestroyView() {
        // Looked up through view before super.onDestroyView; the ?. calls skip the stop when no
        // view is present.
        view?.findViewById<CircularTimerView>(R.id.progress_circular)?.stopTimer()
        super.onDestroyView()
    }

    /**
     * The contract the host activity must implement; the click handlers in this fragment call
     * onExplicationSelected and onReponseSelected.
     */
    interface OnFragmentInteractionListener {
        fun backPressed()
        fun onExplicationSelected(question: QuestionQuizz)
        fun onReponseSelected(question: QuestionQuizz, reponse: String)
    }

    companion object {
        /**
         * newInstance sets no arguments, yet onCreateView requires a "question" parcelable. The
         * caller must therefore set arguments, for example from
         * QuizzResponseFragmentArgs.toBundle, before the view is created.
         */
        @JvmStatic
        fun newInstance() = QuizzResponseFragment()
    }
}
