/*
 * Hosts the navigation graph and the side drawer, and receives the interaction callbacks of the
 * hosted fragments, turning each event into a Navigation Component move or the launch of a child
 * activity. User state (id_user, pseudo_user, langue) is read from and written to the "default"
 * SharedPreferences file, and the stored language picks the locale applied at creation. Network
 * work goes through Volley StringRequests queued on MySingleton, with form fields supplied by
 * getParams. This covers account deletion, fetching perception or duel questions, creating a duel
 * and registering the messaging token. Launched activities report back in onActivityResult by
 * request code: 100 login, 101 quiz question, 103 duel, 104 duel category. These results store
 * login data, refresh the visible fragment or chain into initDuel.
 */
package com.jaltevex

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.jaltevex.classe.MySingleton
import com.jaltevex.classe.QuestionPerception
import com.jaltevex.classe.QuestionQuizz
import com.jaltevex.classe.mUtilitaire
import com.jaltevex.duel.CategorieDuelActivity
import com.jaltevex.duel.DuelAccueilFragment
import com.jaltevex.duel.DuelAccueilFragmentDirections
import com.jaltevex.duel.DuelActivity
import com.jaltevex.duel.DuelHistoFragment
import com.jaltevex.menuBurger.AmiFragment
import com.jaltevex.menuBurger.ClassementFragment
import com.jaltevex.perception.CategoriePerceptionFragment
import com.jaltevex.perception.PerceptionActivity
import com.jaltevex.quizz.CategorieQuizzFragment
import com.jaltevex.quizz.CategorieQuizzFragmentDirections
import com.jaltevex.quizz.NiveauQuizzFragment
import com.jaltevex.quizz.NiveauQuizzFragmentDirections
import com.jaltevex.quizz.QuestionQuizzFragment
import com.jaltevex.quizz.QuestionQuizzFragmentDirections
import com.jaltevex.quizz.QuizzActivity
import com.jaltevex.simulation.SimulationExplicationFragment
import com.jaltevex.simulation.SimulationExplicationFragmentDirections
import com.jaltevex.simulation.SimulationGameFragment
import com.jaltevex.ui.login.LoginActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

/**
 * Implements one listener interface for each hosted fragment plus the drawer's item listener, so
 * fragment events arrive through the overrides below. A new fragment with its own listener needs
 * its interface added here and its methods overridden.
 */
public class MainActivity : AppCompatActivity(),
    AccueilFragment.OnFragmentInteractionListener,
    CategorieQuizzFragment.OnFragmentInteractionListener,
    QuestionQuizzFragment.OnFragmentInteractionListener,
    NiveauQuizzFragment.OnFragmentInteractionListener,
    NavigationView.OnNavigationItemSelectedListener,
    ClassementFragment.OnFragmentInteractionListener,
    AmiFragment.OnFragmentInteractionListener,
    DuelAccueilFragment.OnFragmentInteractionListener,
    DuelHistoFragment.OnFragmentInteractionListener,
    CategoriePerceptionFragment.OnFragmentInteractionListener,
    SimulationExplicationFragment.OnFragmentInteractionListener,
    SimulationGameFragment.OnFragmentInteractionListener
{
    // Cached user id, 0 when none is stored. onCreate, onHistoClick, getDuel and initDuel re-read
    // it from preferences because a login or a deletion can change the stored value after
    // creation.
    var id_user : Int = 0
    // Assigned in onCreate before any other use. change_langue_nav passes it to setLocale, so
    // calling that before onCreate would throw UninitializedPropertyAccessException.
    private lateinit var navView: NavigationView
    // Set by onUserNotLogged so that a successful login (request 100) can write the returned
    // pseudo into it. While it is null, the safe call in onActivityResult skips that update.
    var tv_pseudo : TextView? = null
    // Only the token registration and messaging code log under this tag; the other methods use the
    // literal "mainActivity".
    private val TAG : String = "mainActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // The layout must be inflated before findViewById can return the navigation view.
        setContentView(R.layout.activity_main)

        navView = findViewById<NavigationView>(R.id.nav_view)
        // Drawer item clicks are routed to onNavigationItemSelected in this activity.
        navView.setNavigationItemSelectedListener(this)

        // All user state (id_user, pseudo_user, langue) lives in this "default" file.
        var sharedPreferences : SharedPreferences = baseContext.getSharedPreferences("default", MODE_PRIVATE)
        // With "fr" as the default, a fresh install starts in French. Any stored value other than
        // "fr" selects "it", so only these two locales can be reached from here.
        var langue : String? = sharedPreferences.getString("langue", "fr")
        if(langue == "fr"){
            mUtilitaire.setLocale(this,"fr", navView)
        }
        else{
            mUtilitaire.setLocale(this,"it", navView)
        }

        // 0 is the value used when no user id has been stored.
        id_user = sharedPreferences.getInt("id_user",0)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.


        Log.d("mainActivity", "Id menu click = " + item.getItemId())
        // Each branch handles one drawer item. Ids with no branch fall through, and the drawer is
        // still closed and true returned for them.
        when (item.getItemId()) {
            R.id.item_partager->{
                try {
                    // Builds a plain-text ACTION_SEND intent and opens a chooser. Exceptions
                    // thrown while building or launching it are caught, so the drawer still closes
                    // afterwards.
                    val sharingIntent = Intent(Intent.ACTION_SEND)
                    sharingIntent.type = "text/plain"
                    val shareBody = "\n" +
                            "                        "

                    val shareSubject = "Jaltevex"
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject)
                    // trimIndent drops the blank first and last lines and the shared leading
                    // whitespace, so the padding lines around the message are removed from the
                    // shared text.
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, (shareBody + "\n" + "Venez me défier sur cette nouvelle application ! " + "\n" + "\n" + "https://play.google.com/store/apps/details?id=com.jaltevex\n" +
                            "                        \n" +
                            "                        \n" +
                            "                        ").trimIndent())

                    startActivity(
                        Intent.createChooser(
                            sharingIntent,
                            "Partager avec..."
                        )
                    )
                } catch (e: Exception) {
                }
            }
            R.id.item_delete->{

                // Because of the empty-string default, the value is non-null in practice. The
                // dialog therefore opens whenever this item is chosen, and deleteAccount sends
                // whatever pseudo is stored, possibly an empty one.
                var pseudo : String? = baseContext.getSharedPreferences("default", MODE_PRIVATE).getString("pseudo_user","")
                if(pseudo != null){
                    val builder =
                        AlertDialog.Builder(
                            this,
                            R.style.AppTheme_NoActionBar
                        )
                    builder.setTitle("Supprimer mon compte")
                    builder.setMessage("Une fois votre compte supprimé, toutes les données liées à ce dernier seront perdus (amis, historique des duels,score au quizz...) êtes-vous sûr de vouloir le supprimer ?")


                    // The EditText is the dialog's custom view and collects the password that
                    // confirms the deletion.
                    val input = EditText(this)
                    input.layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    builder.setView(input)

                    builder.setNegativeButton(
                        "NON",
                        DialogInterface.OnClickListener { dialog, which -> })
                    // The input is read at click time. An empty field (length 0) sends no request,
                    // and the dialog simply closes; for example, typing "abc" sends "abc".
                    builder.setPositiveButton(
                        "OUI",
                        DialogInterface.OnClickListener { dialog, which ->
                            var mdp : String = input.text.toString()
                            if(mdp.length != 0){
                                deleteAccount(pseudo, mdp)

                            }
                        }
                    )
                    builder.show()
                }
            }
            R.id.item_deco->{
                val sharedPreferences : SharedPreferences = baseContext.getSharedPreferences("default", MODE_PRIVATE)
                // clear() removes id_user, pseudo_user and langue together. The next read of each
                // key then falls back to its default: 0, an empty string, or "fr".
                sharedPreferences.edit().clear().apply()
                // Opens LoginActivity with request code 100 and keeps the pseudo TextView so that
                // a successful login can show the new name.
                onUserNotLogged(findViewById(R.id.home_tv_pseudo))
            }

            R.id.item_classement_amis ->{
                var sharedPreferences : SharedPreferences = baseContext.getSharedPreferences("default", MODE_PRIVATE)
                // The friends ranking passes the "classementAmi" mode and the stored user id. The
                // top 50 item below uses the argument-less action, so the ranking fragment
                // receives its declared default arguments.
                var action = AccueilFragmentDirections.actionAccueilFragmentToClassementFragment("classementAmi",sharedPreferences.getInt("id_user",0))

                Navigation.findNavController(this, R.id.nav_host_fragment).navigate(action)
            }

            R.id.item_mes_amis ->{
                val sharedPreferences : SharedPreferences = baseContext.getSharedPreferences("default", MODE_PRIVATE)
                // The friend list is opened for the stored user id, which is 0 when nobody is
                // logged in.
                val action = AccueilFragmentDirections.actionAccueilFragmentToAmiFragment(sharedPreferences.getInt("id_user",0))

                Navigation.findNavController(this, R.id.nav_host_fragment).navigate(action)
            }

            R.id.item_top_50 ->{
                val action = AccueilFragmentDirections.actionAccueilFragmentToClassementFragment()

                Navigation.findNavController(this, R.id.nav_host_fragment).navigate(action)
            }

            R.id.item_mention ->{
                // The web view destination serves both legal pages; only the page address passed
                // as its argument differs.
                val action : NavDirections =  AccueilFragmentDirections.actionAccueilFragmentToWebViewFragment("https://quiz-server.example/mention.html")

                Navigation.findNavController(this, R.id.nav_host_fragment).navigate(action)
            }

            R.id.item_politique ->{
                val action : NavDirections =  AccueilFragmentDirections.actionAccueilFragmentToWebViewFragment("https://quiz-server.example/politique.html")

                Navigation.findNavController(this, R.id.nav_host_fragment).navigate(action)
            }
        }
        // The drawer closes after every item, including those that navigate or open a dialog.
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }
    // A fragment calls this to switch the language. navView is passed along so that the drawer
    // menu follows the new locale.
    override fun change_langue_nav(langue: String){
        mUtilitaire.setLocale(this,langue,navView)
    }

    // POSTs pseudo and password as form fields. Gson parses the reply as a JSON integer, and only
    // 1 counts as success. On success, preferences are cleared and LoginActivity is opened with
    // the "deleteAccount" extra and code 100, so a new login goes through onActivityResult. Any
    // other value, such as "0", a body that is not valid JSON (parsed to null) or a network error
    // shows the same long toast.
    fun deleteAccount(pseudo : String, password : String){
        try {

            val postRequest: StringRequest = object : StringRequest(
                Method.POST,
                "https://quiz-server.example/deleteAccount.php",
                Response.Listener { response ->
                    var res = try { Gson().fromJson<Int>(response, Int::class.java) } catch (e: JsonSyntaxException) { null }
                    if(res != null){
                        if(res == 1){
                            var sharedPreferences = baseContext.getSharedPreferences("default", MODE_PRIVATE)
                            sharedPreferences.edit().clear().apply()
                            val intent = Intent(this@MainActivity, LoginActivity::class.java)
                            intent.putExtra("deleteAccount",true)
                            startActivityForResult(intent,100)
                        }
                        else{
                            Toast.makeText(
                                baseContext,
                                "Impossible de supprimer votre compte ! vérifier votre connexion internet ou votre mot de passe",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                    else{
                        Toast.makeText(
                            baseContext,
                            "Impossible de supprimer votre compte ! vérifier votre connexion internet ou votre mot de passe",
                            Toast.LENGTH_LONG
                        ).show()
                    }

                },
                Response.ErrorListener { error ->
                    Toast.makeText(
                        baseContext,
                        "Impossible de supprimer votre compte ! vérifier votre connexion internet ou votre mot de passe",
                        Toast.LENGTH_LONG
                    ).show()
                    Log.e("mainActivity", error.localizedMessage ?: error.toString())
                }) {
                // Volley calls getParams when it builds the request body and form-encodes the map.
                // pseudo and password are captured from this call's arguments.
                override fun getParams(): MutableMap<String, String> {
                    val params = HashMap<String, String>()
                    params["pseudo"] = pseudo
                    params["password"] = password
                    return params
                }
            }
            // The request is queued on the shared MySingleton queue built from the application
            // context. Volley delivers both listeners on the main thread, which is why they can
            // show toasts and start activities directly.
            MySingleton.getInstance(applicationContext).addToRequestQueue(postRequest)

        }
        catch (e: Exception) {
            Log.e("mainActivity","Erreur suppression")
        }
    }

    // A fragment calls this when no user is logged in. The view is remembered before LoginActivity
    // starts, because the result for code 100 needs it.
    override fun onUserNotLogged(tv_pseudo: TextView) {
        this.tv_pseudo = tv_pseudo
        val intent = Intent(this@MainActivity, LoginActivity::class.java)
        startActivityForResult(intent,100)
    }

    // An etat of 0 means a new duel: CategorieDuelActivity first chooses a category, and its
    // result (code 104) chains into initDuel. An etat of 1 fetches the existing duel's questions
    // through getDuel. Any other value does nothing.
    override fun duelSend(pseudo: String, etat: Int){
        Log.d("mainActivity","duel send etat = $etat")
        if(etat == 0){
            val intent = Intent(this@MainActivity, CategorieDuelActivity::class.java)
            intent.putExtra("pseudo",pseudo)
            startActivityForResult(intent,104)
        }
        else if(etat == 1){
            getDuel(pseudo)
        }
    }

    override fun backPressed() {
        // navigateUp pops exactly one destination off the back stack.
        Navigation.findNavController(this, R.id.nav_host_fragment).navigateUp()
    }

    override fun themePressed() {
        val action : NavDirections = QuestionQuizzFragmentDirections.actionQuestionQuizzFragmentToCategorieQuizzFragment()
        // setPopUpTo with inclusive true removes the existing category entry and everything above
        // it before navigating. The back stack then holds one category screen instead of gaining
        // another one on each press.
        val options : NavOptions = NavOptions.Builder().setPopUpTo(R.id.categorieQuizzFragment,true).build()
        Navigation.findNavController(this, R.id.nav_host_fragment).navigate(action, options)
    }

    override fun onDrawerClick() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        // Opens the drawer from the start edge, the same edge that onNavigationItemSelected
        // closes.
        drawer.openDrawer(GravityCompat.START)
    }

    override fun onQuizzClick() {
        // Each home-screen button maps to one argument-free AccueilFragment action.
        val action = AccueilFragmentDirections.actionAccueilFragmentToCategorieQuizzFragment2()
        Navigation.findNavController(this, R.id.nav_host_fragment).navigate(action)
    }

    override fun onDuelClick() {
        val action = AccueilFragmentDirections.actionAccueilFragmentToDuelAccueilFragment()
        Navigation.findNavController(this, R.id.nav_host_fragment).navigate(action)
    }

    override fun onPerceptionClick() {
        val action = AccueilFragmentDirections.actionAccueilFragmentToCategoriePerceptionFragment()
        Navigation.findNavController(this, R.id.nav_host_fragment).navigate(action)
    }

    override fun onSimulationClick() {
        val action = AccueilFragmentDirections.actionAccueilFragmentToSimulationExplicationFragment()
        Navigation.findNavController(this, R.id.nav_host_fragment).navigate(action)
    }

    override fun onHistoClick(pseudo: String) {
        val sharedPreferences = baseContext.getSharedPreferences("default", MODE_PRIVATE)
        // The id is re-read here because a login may have stored a new one after onCreate. It is
        // passed together with the opponent's pseudo to the history screen.
        id_user = sharedPreferences.getInt("id_user",0)
        val action = DuelAccueilFragmentDirections.actionDuelAccueilFragmentToDuelHistoFragment(id_user,pseudo)
        Navigation.findNavController(this, R.id.nav_host_fragment).navigate(action)
    }

    override fun onNiveauSelected(niveau: String, thematique: String) {
        // The generated action takes thematique first and niveau second, the reverse of this
        // method's parameter order. Swapping them would send the level as the theme.
        val action : NavDirections = NiveauQuizzFragmentDirections.actionNiveauQuizzFragmentToQuestionQuizzFragment(thematique,niveau)

        Navigation.findNavController(this, R.id.nav_host_fragment).navigate(action)
    }

    override fun onCategorieSelected(categorie: String) {
        // This is the first step of the quiz chain: category, then level (onNiveauSelected), then
        // question list.
        val action : NavDirections = CategorieQuizzFragmentDirections.actionCategorieQuizzFragmentToNiveauQuizzFragment(categorie)

        Navigation.findNavController(this, R.id.nav_host_fragment).navigate(action)
    }

    override fun onQuestionSelected(question : QuestionQuizz){
        val intent = Intent(this@MainActivity, QuizzActivity::class.java)
        intent.putExtra("question",question)
        // Code 101 brings the result back to onActivityResult. On RESULT_OK, the visible
        // QuestionQuizzFragment reloads through getQuestion.
        startActivityForResult(intent,101)
    }

    override fun onCategoriePerceptionSelected(categorie: String){
        // The perception flow has no intermediate fragment: picking a category fetches the
        // questions and opens PerceptionActivity directly.
        getPerception(categorie)
    }

    override fun startGame() {
        val action : NavDirections = SimulationExplicationFragmentDirections.actionSimulationExplicationFragmentToSimulationGameFragment()
        Navigation.findNavController(this, R.id.nav_host_fragment).navigate(action)
    }

    override fun replayGame() {
        // A single pop goes from the game screen back to the explanation screen.
        Navigation.findNavController(this, R.id.nav_host_fragment).navigateUp()
    }

    override fun quitGame() {
        // Two pops remove first the game screen and then the explanation screen, landing on
        // whatever destination opened the explanation.
        Navigation.findNavController(this, R.id.nav_host_fragment).navigateUp()
        Navigation.findNavController(this, R.id.nav_host_fragment).navigateUp()
    }

    // POSTs table "getPerception" with the language and theme, then parses the reply as an array
    // of QuestionPerception. A body that is not valid JSON ends the listener without feedback. A
    // parsed array opens PerceptionActivity at question index 0 with plain startActivity, so no
    // result comes back here.
    fun getPerception(thematique: String){

        try {
            // When baseContext is null, langue stays null and the request falls back to "fr" in
            // getParams.
            var sharedPreferences = if (baseContext != null) baseContext.getSharedPreferences("default", MODE_PRIVATE) else null
            var langue = sharedPreferences?.getString("langue","fr")
            val postRequest: StringRequest = object : StringRequest(
                Method.POST,
                "https://quiz-server.example/getAllFull.php",
                Response.Listener { response ->
                    val questions = try { Gson().fromJson<Array<QuestionPerception>>(response, Array<QuestionPerception>::class.java) } catch (e: JsonSyntaxException) { null } ?: return@Listener
                    val intent = Intent(this@MainActivity, PerceptionActivity::class.java)
                    intent.putExtra("questions",questions)
                    intent.putExtra("question_index",0)
                    startActivity(intent)
                    Log.d("mainActivity", "questions récupérées count = ${questions.size}")
                },
                Response.ErrorListener { error ->
                    Toast.makeText(
                        baseContext,
                        "Vérifiez votre connexion internet pour utiliser correctement l'application",
                        Toast.LENGTH_LONG
                    ).show()
                    Log.e("mainActivity", error.localizedMessage ?: error.toString())
                }) {
                override fun getParams(): MutableMap<String, String> {
                    val params = HashMap<String, String>()
                    // getPerception, getDuel and initDuel post to the same endpoint; on the client
                    // side, the "table" value is what tells the three requests apart.
                    params["table"] = "getPerception"
                    params["langue"] = langue ?: "fr"
                    params["thematique"] = thematique
                    return params
                }
            }
            MySingleton.getInstance(applicationContext).addToRequestQueue(postRequest)

        }
        catch (e: Exception) {
            Toast.makeText(
                baseContext,
                "Vérifiez votre connexion internet pour utiliser correctement l'application",
                Toast.LENGTH_LONG
            ).show()
            Log.e("categoriequizzfragment","error getting categories")
        }
    }

    // Fetches the questions of an existing duel against pseudo: table "getDuel", with the user id
    // and language. Parsed questions open DuelActivity at index 0 with the opponent's pseudo under
    // code 103. On RESULT_OK, that code refreshes the duel home friend list.
    fun getDuel(pseudo: String){

        try {
            var sharedPreferences = if (baseContext != null) baseContext.getSharedPreferences("default", MODE_PRIVATE) else null
            var langue = sharedPreferences?.getString("langue","fr")
            // The id is stored in the field, and getParams reads the field when Volley builds the
            // body rather than at this point. A later change to id_user before the request is sent
            // would therefore be the value that goes out.
            id_user = sharedPreferences!!.getInt("id_user",0)
            val postRequest: StringRequest = object : StringRequest(
                Method.POST,
                "https://quiz-server.example/getAllFull.php",
                Response.Listener { response ->
                    val questions = try { Gson().fromJson<Array<QuestionQuizz>>(response, Array<QuestionQuizz>::class.java) } catch (e: JsonSyntaxException) { null } ?: return@Listener
                    val intent = Intent(this@MainActivity, DuelActivity::class.java)
                    intent.putExtra("questions",questions)
                    intent.putExtra("question_index",0)
                    intent.putExtra("pseudo",pseudo)
                    startActivityForResult(intent,103)
                    Log.d("mainActivity", "questions récupérées count = ${questions.size}")
                },
                Response.ErrorListener { error ->
                    Toast.makeText(
                        baseContext,
                        "Vérifiez votre connexion internet pour utiliser correctement l'application",
                        Toast.LENGTH_LONG
                    ).show()
                    Log.e("mainActivity", error.localizedMessage ?: error.toString())
                }) {
                override fun getParams(): MutableMap<String, String> {
                    val params = HashMap<String, String>()
                    params["table"] = "getDuel"
                    params["id_user"] = id_user.toString()
                    params["pseudo"] = pseudo
                    params["langue"] = langue ?: "fr"
                    return params
                }
            }
            MySingleton.getInstance(applicationContext).addToRequestQueue(postRequest)

        }
        catch (e: Exception) {
            Toast.makeText(
                baseContext,
                "Vérifiez votre connexion internet pour utiliser correctement l'application",
                Toast.LENGTH_LONG
            ).show()
            Log.e("categoriequizzfragment","error getting categories")
        }
    }

    // Same flow as getDuel, but with table "createDuel" and the chosen category added. It is
    // reached from the code 104 result once CategorieDuelActivity has returned both a pseudo and a
    // category.
    fun initDuel(categorie: String, pseudo: String){

        try {
            var sharedPreferences = baseContext.getSharedPreferences("default", MODE_PRIVATE)
            var langue = sharedPreferences?.getString("langue","fr")
            id_user = sharedPreferences!!.getInt("id_user",0)
            val postRequest: StringRequest = object : StringRequest(
                Method.POST,
                "https://quiz-server.example/getAllFull.php",
                Response.Listener { response ->
                    val questions = try { Gson().fromJson<Array<QuestionQuizz>>(response, Array<QuestionQuizz>::class.java) } catch (e: JsonSyntaxException) { null } ?: return@Listener
                    val intent = Intent(this@MainActivity, DuelActivity::class.java)
                    intent.putExtra("questions",questions)
                    intent.putExtra("question_index",0)
                    intent.putExtra("pseudo",pseudo)
                    // Code 103 matches getDuel, so a new duel and an existing one finish the same
                    // way in onActivityResult.
                    startActivityForResult(intent,103)
                    Log.d("mainActivity", "questions récupérées count = ${questions.size}")
                },
                Response.ErrorListener { error ->
                    Toast.makeText(
                        baseContext,
                        "Vérifiez votre connexion internet pour utiliser correctement l'application",
                        Toast.LENGTH_LONG
                    ).show()
                    Log.e("mainActivity", error.localizedMessage ?: error.toString())
                }) {
                override fun getParams(): MutableMap<String, String> {
                    val params = HashMap<String, String>()
                    params["table"] = "createDuel"
                    params["id_user"] = id_user.toString()
                    params["pseudo"] = pseudo
                    params["langue"] = langue ?: "fr"
                    params["categorie"] = categorie
                    return params
                }
            }
            MySingleton.getInstance(applicationContext).addToRequestQueue(postRequest)

        }
        catch (e: Exception) {
            Toast.makeText(
                baseContext,
                "Vérifiez votre connexion internet pour utiliser correctement l'application",
                Toast.LENGTH_LONG
            ).show()
            Log.e("categoriequizzfragment","error getting categories")
        }
    }

    // Sends the messaging token together with the stored user id. The id is read from preferences
    // when the body is built, so it must be stored before this runs. Its only caller is the token
    // listener for code 100, which runs after the id has been saved. The response body is ignored,
    // and only a network error produces a toast.
    private fun sendRegistrationToServer(token:String){
        val sharedPreferences : SharedPreferences = baseContext.getSharedPreferences("default", MODE_PRIVATE)

        try {
            val postRequest: StringRequest = object : StringRequest(
                Method.POST,
                "https://quiz-server.example/updateToken.php",
                Response.Listener { response ->

                },
                Response.ErrorListener { error ->
                    Toast.makeText(
                        baseContext,
                        "Vérifiez votre connexion internet pour utiliser correctement l'application",
                        Toast.LENGTH_LONG
                    ).show()
                    Log.e(TAG, error.localizedMessage ?: error.toString())
                }) {
                override fun getParams(): MutableMap<String, String> {
                    val params = HashMap<String, String>()
                    params["id_user"] = sharedPreferences.getInt("id_user",0).toString()
                    params["token"] = token
                    return params
                }
            }
            MySingleton.getInstance(applicationContext).addToRequestQueue(postRequest)
        }
        catch (e: Exception) {
            Toast.makeText(
                baseContext,
                "Vérifiez votre connexion internet pour utiliser correctement l'application",
                Toast.LENGTH_LONG
            ).show()
            Log.e(TAG,"error getting categories")
        }

        Log.d(TAG, "sendRegistrationTokenToServer()")
    }

    // Each request code is checked independently, and every branch acts only on RESULT_OK.
    // Cancelled or failed activities leave state unchanged.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(requestCode == 100){
            if(resultCode == Activity.RESULT_OK){
                var sharedPreferences : SharedPreferences = baseContext.getSharedPreferences("default", MODE_PRIVATE)
                if(data != null){
                    // If the pseudo_user extra is missing, putString with null removes the key,
                    // and a missing id_user extra stores 0. apply updates the in-memory
                    // preferences at once, so sendRegistrationToServer reads the new id.
                    sharedPreferences.edit().putString("pseudo_user", data.getStringExtra("pseudo_user")).apply()
                    sharedPreferences.edit().putInt("id_user", data.getIntExtra("id_user",0)).apply()
                    tv_pseudo?.text = data.getStringExtra("pseudo_user")

                    // The token is fetched asynchronously after the user data is stored. A failed
                    // task is logged and nothing is sent to the server.
                    FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(OnCompleteListener { task ->
                            if (!task.isSuccessful) {
                                Log.w(TAG, "Fetching FCM registration token failed", task.exception)
                                return@OnCompleteListener
                            }

                            // Get new FCM registration token
                            val token = task.result

                            if (token != null) { sendRegistrationToServer(token) }

                        })
                }
            }
        }
        if(requestCode == 101){
            if(resultCode == Activity.RESULT_OK){
                val fm : FragmentManager = supportFragmentManager
                // Takes the first child of the primary navigation fragment as the visible screen.
                // as? yields null when that screen is not a QuestionQuizzFragment, and the refresh
                // is then skipped.
                val curFrag : QuestionQuizzFragment? = fm.primaryNavigationFragment?.childFragmentManager?.fragments?.get(0) as? QuestionQuizzFragment
                curFrag?.getQuestion()
            }
        }
        if(requestCode == 103){
            if(resultCode == Activity.RESULT_OK){
                val fm : FragmentManager = supportFragmentManager
                // Same lookup for the duel home screen, whose friend list is reloaded through
                // getAmi after a duel ends.
                val curFrag : DuelAccueilFragment? = fm.primaryNavigationFragment?.childFragmentManager?.fragments?.get(0) as? DuelAccueilFragment
                curFrag?.getAmi()
            }
        }
        if(requestCode == 104){
            if(resultCode == Activity.RESULT_OK){
                // Both extras are required. If either one is missing, no duel is created and
                // nothing is shown.
                var pseudo = data?.getStringExtra("pseudo")
                var categorie = data?.getStringExtra("categorie")
                if(pseudo != null && categorie != null){
                    initDuel(categorie, pseudo)
                }
            }
        }
    }
}
