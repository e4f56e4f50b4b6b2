package com.jaltevex.quizz

/**
 * Bundle key. It must match the "question" key written by QuizzResponseFragmentDirections.
 */
private const val ARG_PARAM1 = "question"
