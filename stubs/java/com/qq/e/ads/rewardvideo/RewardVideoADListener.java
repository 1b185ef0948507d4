/*
 * Stand-in for the com.qq.e ad SDK, written for this app (no network, no real ads). These are
 * the reward video callbacks; see RewardVideoAD for the order they come in.
 */
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

public interface RewardVideoADListener {
    void onADLoad();

    void onVideoCached();

    void onADShow();

    void onADExpose();

    void onReward();

    void onADClick();

    void onVideoComplete();

    void onADClose();

    void onError(AdError error);
}
