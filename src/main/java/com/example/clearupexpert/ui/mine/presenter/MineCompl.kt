/*
 * Stores the context and IMineView given at construction. IMinePresenter declares no methods, so
 * this class adds no behavior beyond holding them.
 */
package com.example.clearupexpert.ui.mine.presenter

import android.content.Context

import com.example.clearupexpert.ui.mine.view.IMineView

class MineCompl(context: Context, iMineView: IMineView) : IMinePresenter {
    val context:Context
    val iMineView:IMineView

    init {
        this.context=context
        this.iMineView=iMineView
    }




}
