/*
 * Carries the duel history screen's two navigation arguments, a user id and a pseudo, to and from
 * a Bundle. toBundle writes them under "id_user" and "pseudo", and fromBundle reads those same
 * keys back, so the key strings must stay identical on both sides.
 */
package com.jaltevex.duel

import android.os.Bundle

import androidx.navigation.NavArgs

data class DuelHistoFragmentArgs(
  val idUser: Int,
  val pseudo: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("id_user", this.idUser)
    result.putString("pseudo", this.pseudo)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): DuelHistoFragmentArgs {
      // Sets the class loader before any value is read from the Bundle.
      bundle.setClassLoader(DuelHistoFragmentArgs::class.java.getClassLoader())
      val __idUser : Int
      // Both arguments are required: a missing key throws IllegalArgumentException, and so does a
      // pseudo stored as null, instead of building the object.
      if (bundle.containsKey("id_user")) {
        __idUser = bundle.getInt("id_user")
      } else {
        throw IllegalArgumentException("Required argument \"id_user\" is missing and does not have an android:defaultValue")
      }
      val __pseudo : String?
      if (bundle.containsKey("pseudo")) {
        __pseudo = bundle.getString("pseudo")
        if (__pseudo == null) {
          throw IllegalArgumentException("Argument \"pseudo\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"pseudo\" is missing and does not have an android:defaultValue")
      }
      return DuelHistoFragmentArgs(__idUser, __pseudo)
    }
  }
}
