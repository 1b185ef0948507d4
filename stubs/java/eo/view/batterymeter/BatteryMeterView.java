/*
 * Stand-in for the BatteryMeterView library (eo.view.batterymeter), written for this app. A
 * plain View, usable from XML layouts (attributes are ignored), that draws a battery outline
 * (upright when taller than wide, otherwise lying down) filled to chargeLevel percent: green,
 * red at 15% or below, blue while charging. A null level draws the empty outline.
 */
package eo.view.batterymeter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class BatteryMeterView extends View {

    private Integer chargeLevel;
    private boolean charging;
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public BatteryMeterView(Context context) {
        this(context, null);
    }

    public BatteryMeterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BatteryMeterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        outline.setStyle(Paint.Style.STROKE);
        outline.setColor(Color.DKGRAY);
        fill.setStyle(Paint.Style.FILL);
    }

    public Integer getChargeLevel() {
        return chargeLevel;
    }

    public void setChargeLevel(Integer level) {
        chargeLevel = level;
        invalidate();
    }

    public boolean isCharging() {
        return charging;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float l = getPaddingLeft();
        float t = getPaddingTop();
        float r = getWidth() - getPaddingRight();
        float b = getHeight() - getPaddingBottom();
        if (r <= l || b <= t) {
            return;
        }
        boolean upright = (b - t) >= (r - l);
        float stroke = Math.max(2f, Math.min(r - l, b - t) / 16f);
        float nub = (upright ? b - t : r - l) / 12f;
        outline.setStrokeWidth(stroke);
        fill.setColor(Color.DKGRAY);
        // terminal nub, then the body outline
        if (upright) {
            float w = (r - l) / 3f;
            rect.set(l + w, t, r - w, t + nub);
            canvas.drawRect(rect, fill);
            t += nub;
        } else {
            float h = (b - t) / 3f;
            rect.set(r - nub, t + h, r, b - h);
            canvas.drawRect(rect, fill);
            r -= nub;
        }
        float half = stroke / 2f;
        rect.set(l + half, t + half, r - half, b - half);
        canvas.drawRoundRect(rect, stroke, stroke, outline);

        if (chargeLevel == null) {
            return;
        }
        // The 15% threshold and the three colours are fixed in this stub, whereas the library lets
        // the critical level and the colours be set.
        int level = Math.max(0, Math.min(100, chargeLevel));
        if (charging) {
            fill.setColor(Color.parseColor("#2196F3"));
        } else if (level <= 15) {
            fill.setColor(Color.parseColor("#F44336"));
        } else {
            fill.setColor(Color.parseColor("#4CAF50"));
        }
        float inset = stroke * 1.5f;
        float il = l + inset;
        float it = t + inset;
        float ir = r - inset;
        float ib = b - inset;
        if (upright) {
            rect.set(il, ib - (ib - it) * level / 100f, ir, ib);
        } else {
            rect.set(il, it, il + (ir - il) * level / 100f, ib);
        }
        canvas.drawRect(rect, fill);
    }
}
