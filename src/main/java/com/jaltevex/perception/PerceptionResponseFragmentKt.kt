package com.jaltevex.perception

/**
 * These mirror the literal keys used in the navigation argument bundles.
 */
private const val ARG_PARAM1 = "questions"
private const val ARG_PARAM2 = "question_index"
