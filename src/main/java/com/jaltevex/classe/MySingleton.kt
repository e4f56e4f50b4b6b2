/*
 * Keeps one Volley RequestQueue and one Picasso instance for the whole process, and both send
 * their URLs through serveur. serveur reads the jaltevex.server property on every call, so
 * changing the property takes effect from the next request. getInstance builds the object only
 * once, from the application context.
 */
package com.jaltevex.classe

import android.content.Context
import android.net.Uri
import android.util.Log
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.Volley
import com.squareup.picasso.Picasso

/**
 * Classe permettant de partager une seule file de requêtes Volley dans toute l'application.
 * Le réglage "jaltevex.server" (propriété système, ex. http://127.0.0.1:8089) envoie toutes les
 * requêtes Volley et tous les chargements d'images Picasso vers ce serveur, chemin et paramètres
 * gardés. Sans ce réglage, les adresses restent telles qu'écrites.
 */
class MySingleton private constructor(context: Context) {

    /**
     * Volley.newRequestQueue also starts the queue. The HurlStack rewriter runs on every request
     * before its connection is opened.
     */
    val requestQueue: RequestQueue =
        Volley.newRequestQueue(context, HurlStack(HurlStack.UrlRewriter { url -> serveur(url) }))

    init {
        // Picasso n'accepte qu'une seule instance par processus, posée avant son premier get().
        try {
            Picasso.setSingletonInstance(Picasso.Builder(context).requestTransformer { request ->
                if (request.uri == null) request
                else request.buildUpon().setUri(Uri.parse(serveur(request.uri.toString()))).build()
            }.build())
        } catch (e: IllegalStateException) {
            Log.e("mySingleton", "Picasso déjà initialisé")
        }
    }

    fun <T> addToRequestQueue(req: Request<T>) {
        requestQueue.add(req)
    }

    companion object {
        @Volatile
        private var INSTANCE: MySingleton? = null

        fun getInstance(context: Context?): MySingleton =
            INSTANCE ?: synchronized(this) {
                // The second check runs under the lock, so two threads that both pass the first
                // check still build only one instance. The context is read only on that first
                // build, so a null context is accepted only after the instance exists.
                INSTANCE ?: MySingleton(context!!.applicationContext).also { INSTANCE = it }
            }

        /**
         * Seul endroit où le réglage est lu : https://hote/chemin?x=1 devient <serveur>/chemin?x=1.
         */
        private fun serveur(url: String): String {
            val base = System.getProperty("jaltevex.server") ?: return url
            val uri = java.net.URI(url)
            return base.trimEnd('/') + uri.rawPath + (if (uri.rawQuery != null) "?" + uri.rawQuery else "")
        }
    }
}
