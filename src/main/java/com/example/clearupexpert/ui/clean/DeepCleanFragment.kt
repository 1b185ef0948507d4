package com.example.clearupexpert.ui.clean

/**
 * Private to this file, so only DeepCleanFragment.kt can use these keys.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
