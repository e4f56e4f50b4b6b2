package com.jaltevex.perception

/**
 * These keys match the ones the directions put in the Bundle.
 */
private const val ARG_PARAM1 = "questions"
private const val ARG_PARAM2 = "question_index"
