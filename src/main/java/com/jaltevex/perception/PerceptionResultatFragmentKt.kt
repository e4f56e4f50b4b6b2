package com.jaltevex.perception

/**
 * These are the same literal keys as the navigation argument bundles in this package.
 */
private const val ARG_PARAM1 = "questions"
private const val ARG_PARAM2 = "question_index"
