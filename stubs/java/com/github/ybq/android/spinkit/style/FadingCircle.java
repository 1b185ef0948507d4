/*
 * Stand-in for the SpinKit loading-indicator library (com.github.ybq.android.spinkit), written
 * for this app. FadingCircle is a Sprite that draws a ring of twelve grey dots whose opacity
 * fades around the ring.
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class FadingCircle extends Sprite {

    private static final int DOTS = 12;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FadingCircle() {
        paint.setColor(Color.GRAY);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float size = Math.min(b.width(), b.height());
        if (size <= 0) {
            return;
        }
        float dot = size / 12f;
        float ring = size / 2f - dot;
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        for (int i = 0; i < DOTS; i++) {
            double angle = 2 * Math.PI * i / DOTS - Math.PI / 2;
            paint.setAlpha(getAlpha() * (i + 1) / DOTS);
            canvas.drawCircle(cx + (float) (ring * Math.cos(angle)),
                    cy + (float) (ring * Math.sin(angle)), dot, paint);
        }
    }
}
