/*
 * Stand-in for the CircleSeekBar library (io.feeeei.circleseekbar), written for this app. A
 * plain View, usable from XML layouts (attributes are ignored), that draws a grey circular track
 * and a blue arc from the top, clockwise, for curProcess out of 100.
 */
package io.feeeei.circleseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleSeekBar extends View {

    /**
     * The maximum is fixed at 100 in this stub, and the view has no touch handling or change
     * listener; the library's seek bar lets the user drag the thumb and has setMaxProcess.
     */
    private static final int MAX_PROCESS = 100;

    private int curProcess;
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public CircleSeekBar(Context context) {
        this(context, null);
    }

    public CircleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        track.setStyle(Paint.Style.STROKE);
        track.setColor(Color.parseColor("#DDDDDD"));
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeCap(Paint.Cap.ROUND);
        arc.setColor(Color.parseColor("#2196F3"));
    }

    public int getCurProcess() {
        return curProcess;
    }

    public void setCurProcess(int curProcess) {
        this.curProcess = Math.max(0, Math.min(MAX_PROCESS, curProcess));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        if (size <= 0) {
            return;
        }
        float stroke = Math.max(4f, size / 14f);
        track.setStrokeWidth(stroke);
        arc.setStrokeWidth(stroke);
        float left = getPaddingLeft() + (w - size) / 2f + stroke / 2f;
        float top = getPaddingTop() + (h - size) / 2f + stroke / 2f;
        rect.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawOval(rect, track);
        canvas.drawArc(rect, -90f, 360f * curProcess / MAX_PROCESS, false, arc);
    }
}
