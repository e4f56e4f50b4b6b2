/*
 * Sets up duel data by POSTing form-encoded parameters straight to the server's endpoints and
 * returning the raw response body. nouveau creates a user by logging in with an unknown pseudo and
 * reads the new id from the body. amis makes two such users, has the first send a friend request
 * and the second accept it, in that order.
 */
package com.jaltevex.duel

import com.jaltevex.Host
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Test setup only: fresh users (and friendships) made by POSTing to the stand-in, so alice and bob stay as they are. */
object Comptes {
    /**
     * This counter, together with nanoTime modulo 100000, keeps pseudos distinct within a run.
     */
    private var n = 0

    fun post(path: String, vararg params: Pair<String, Any>): String {
        val c = URL(Host.server.baseUrl() + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        // Values are URL-encoded as UTF-8, while keys are written as they are given.
        c.outputStream.use { o -> o.write(params.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v.toString(), "UTF-8") }.toByteArray()) }
        // Reading the input stream sends the request, and an error status throws here.
        return c.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }

    /** A new user (pseudo, id): connexion with an unknown pseudo creates it. */
    fun nouveau(prefixe: String): Pair<String, Int> {
        val pseudo = prefixe + (++n) + "_" + System.nanoTime() % 100000
        // The body of a connexion is only the user's id, which is why toInt is applied to it.
        return pseudo to post("/getAllFull.php", "table" to "connexion", "pseudo" to pseudo, "password" to "pw").toInt()
    }

    /** Two new users who are friends. */
    fun amis(): Pair<Pair<String, Int>, Pair<String, Int>> {
        val a = nouveau("duelA"); val b = nouveau("duelB")
        // The friend request has to exist before the second user can accept it.
        post("/updateApp.php", "action" to "ajoutAmi", "id_user" to a.second, "pseudo" to b.first)
        post("/updateApp.php", "action" to "accepterAmi", "id_user" to b.second, "id_demandeur" to a.second)
        return a to b
    }
}
