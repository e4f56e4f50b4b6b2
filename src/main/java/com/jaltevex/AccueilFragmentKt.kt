@file:JvmName("AccueilFragmentKt")

package com.jaltevex

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Not read by AccueilFragment, which keeps a listener of its own: shared by every instance, an old
 * fragment's onDetach would clear the listener of the one that replaced it.
 */
internal var mListener: AccueilFragment.OnFragmentInteractionListener? = null
