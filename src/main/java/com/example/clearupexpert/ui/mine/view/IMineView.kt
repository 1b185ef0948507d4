/*
 * Empty view contract held by MineCompl.
 */
package com.example.clearupexpert.ui.mine.view

interface IMineView {
}
