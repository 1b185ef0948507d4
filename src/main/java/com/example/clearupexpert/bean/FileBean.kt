package com.example.clearupexpert.bean

import java.io.File

/**
 * Pairs a File with a mutable isCheck selection flag.
 */
data class FileBean(
    val file:File,
    var isCheck:Boolean
)
