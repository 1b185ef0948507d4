package com.example.clearupexpert.ui.mine

/**
 * Keys for two parameters; the two values must stay distinct.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
