package com.example.clearupexpert.ui.slim

/**
 * Private to this file, so these argument keys are visible only within SlimFragment.kt.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
