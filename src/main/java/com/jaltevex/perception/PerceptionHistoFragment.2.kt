package com.jaltevex.perception

/**
 * These are the same bundle keys the navigation directions and args classes use.
 */
private const val ARG_PARAM1 = "questions"
private const val ARG_PARAM2 = "question_index"
