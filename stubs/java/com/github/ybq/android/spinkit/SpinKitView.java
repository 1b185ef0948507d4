/*
 * Stand-in for the SpinKit loading-indicator library (com.github.ybq.android.spinkit), written
 * for this app. SpinKitView is a plain View, usable from XML layouts (attributes are ignored),
 * that draws its Sprite centred in a square inside the padding; it starts with a FadingCircle.
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.FadingCircle;

public class SpinKitView extends View {

    private Sprite sprite = new FadingCircle();

    public SpinKitView(Context context) {
        super(context);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinKitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIndeterminateDrawable(Sprite d) {
        sprite = d;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sprite == null) {
            return;
        }
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        int size = Math.min(w, h);
        if (size <= 0) {
            return;
        }
        int left = getPaddingLeft() + (w - size) / 2;
        int top = getPaddingTop() + (h - size) / 2;
        sprite.setBounds(left, top, left + size, top + size);
        sprite.draw(canvas);
    }
}
