/*
 * Stand-in for the com.qq.e ad SDK, written for this app (no network, no real video).
 * loadAD() answers on the main thread with onADLoad then onVideoCached. showAD(activity), once
 * loaded, posts onADShow, onADExpose, onReward, onVideoComplete and onADClose in that order;
 * showing before a load, or twice for one load, gives onError.
 */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {

    private final RewardVideoADListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener,
                         boolean volumeOn) {
        this.listener = listener;
    }

    public void loadAD() {
        main.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onADLoad();
                    listener.onVideoCached();
                }
            }
        });
    }

    public void showAD(Activity activity) {
        final boolean canShow = loaded;
        loaded = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!canShow) {
                    listener.onError(new AdError(4014, "ad not loaded"));
                    return;
                }
                listener.onADShow();
                listener.onADExpose();
                listener.onReward();
                listener.onVideoComplete();
                listener.onADClose();
            }
        });
    }
}
