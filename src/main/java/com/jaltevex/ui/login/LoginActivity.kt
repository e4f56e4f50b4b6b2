/*
 * Checks a pseudo and password with the server and, on success, hands them back to the calling
 * activity as a result. The click handler rejects empty fields without a request. Otherwise login
 * posts table=connexion with both fields. An answer that parses to an Int above 0 goes into the
 * result Intent with the pseudo, under pseudo_user and id_user, before finish. Any other answer
 * shows a toast and keeps the screen open.
 */
package com.jaltevex.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.jaltevex.R
import com.jaltevex.classe.MySingleton
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

/**
 * Écran de connexion : le pseudo et le mot de passe sont vérifiés par le serveur, qui répond
 * l'id de l'utilisateur (> 0) ou 0.
 */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // The deleteAccount extra only adds a toast; the form works the same either way.
        if (intent.getBooleanExtra("deleteAccount", false)) {
            Toast.makeText(baseContext, "Votre compte a bien été supprimé", Toast.LENGTH_LONG).show()
        }

        val et_pseudo = findViewById<EditText>(R.id.et_pseudo_login)
        val et_password = findViewById<EditText>(R.id.et_password_login)
        findViewById<Button>(R.id.bt_login).setOnClickListener {
            // The pseudo is trimmed, but the password is kept exactly as typed, so spaces in or
            // around it count.
            val pseudo = et_pseudo.text.toString().trim()
            val password = et_password.text.toString()
            if (pseudo.isEmpty() || password.isEmpty()) {
                Toast.makeText(baseContext, "Veuillez renseigner votre pseudo et votre mot de passe", Toast.LENGTH_LONG).show()
            } else {
                login(pseudo, password)
            }
        }
    }

    fun login(pseudo: String, password: String) {
        try {
            val postRequest: StringRequest = object : StringRequest(
                Method.POST,
                "https://quiz-server.example/getAllFull.php",
                Response.Listener { response ->
                    val id_user = try { Gson().fromJson<Int>(response, Int::class.java) } catch (e: JsonSyntaxException) { null }
                    // Traced: "42" parses to 42, which is returned and finishes the screen. "0", a
                    // negative number or unparsable text gives null or a value not above 0, which
                    // shows the toast.
                    if (id_user != null && id_user > 0) {
                        val data = Intent()
                        data.putExtra("pseudo_user", pseudo)
                        data.putExtra("id_user", id_user)
                        // The result must be set before finish, or the caller doesn't receive it.
                        setResult(Activity.RESULT_OK, data)
                        finish()
                    } else {
                        Toast.makeText(baseContext, "Pseudo ou mot de passe incorrect", Toast.LENGTH_LONG).show()
                    }
                },
                Response.ErrorListener { error ->
                    Toast.makeText(
                        baseContext,
                        "Vérifiez votre connexion internet pour utiliser correctement l'application",
                        Toast.LENGTH_LONG
                    ).show()
                    // toString fallback, since Log.e refuses a null message.
                    Log.e("loginActivity", error.localizedMessage ?: error.toString())
                }) {
                // Volley reads these when it builds the form body.
                override fun getParams(): MutableMap<String, String> {
                    val params = HashMap<String, String>()
                    params["table"] = "connexion"
                    params["pseudo"] = pseudo
                    params["password"] = password
                    return params
                }
            }
            MySingleton.getInstance(applicationContext).addToRequestQueue(postRequest)
        } catch (e: Exception) {
            Log.e("loginActivity", "erreur connexion")
        }
    }
}
