package com.jaltevex.duel

/**
 * Bundle key string, visible only within this file.
 */
private const val ARG_PARAM1 = "question"
