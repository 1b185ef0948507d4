/*
 * Stand-in for the com.qq.e ad SDK, written for this app (no network, no real ads).
 * NativeExpressADView is a placeholder ad: a FrameLayout about 80dp high with a light grey
 * background and the word 广告 centred in dark text. render() reports onRenderSuccess.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeExpressADView extends FrameLayout {

    private final NativeExpressAD.NativeExpressADListener listener;
    private final int heightPx;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        this.heightPx = Math.round(80 * context.getResources().getDisplayMetrics().density);
        setBackgroundColor(Color.parseColor("#DDDDDD"));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
        TextView text = new TextView(context);
        text.setText("广告");
        text.setTextColor(Color.parseColor("#333333"));
        text.setTextSize(16);
        text.setGravity(Gravity.CENTER);
        addView(text, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightPx, MeasureSpec.EXACTLY));
    }

    public void render() {
        if (listener != null) {
            listener.onRenderSuccess(this);
        }
    }

    public void destroy() {
        removeAllViews();
    }
}
