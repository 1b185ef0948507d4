/*
 * Receives a dragged item's old and new adapter positions.
 */
package com.example.clearupexpert.custom

interface OnItemDragListener {
    fun onItemMove(startPos: Int, endPos: Int)
}
