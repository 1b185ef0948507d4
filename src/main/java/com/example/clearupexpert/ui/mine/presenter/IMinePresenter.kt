/*
 * Presenter contract with no members, implemented by MineCompl.
 */
package com.example.clearupexpert.ui.mine.presenter

interface IMinePresenter {

}
