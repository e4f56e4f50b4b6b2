package com.jaltevex.quizz
