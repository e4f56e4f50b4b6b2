@file:JvmName("AccueilFragmentKt")

package com.jaltevex

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * This is top-level, so every AccueilFragment instance shares one listener.
 */
internal var mListener: AccueilFragment.OnFragmentInteractionListener? = null
