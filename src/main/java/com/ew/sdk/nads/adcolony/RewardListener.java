package com.ew.sdk.nads.adcolony;

import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;

/**
 * Passes successful SDK rewards on to the callback only while the owning adapter has rewards
 * enabled; otherwise they are dropped.
 */
class RewardListener implements AdColonyRewardListener {
    final VideoAd.VideoHolder holder;

    RewardListener(VideoAd.VideoHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onReward(AdColonyReward adColonyReward) {
        if (adColonyReward.success() && holder.owner.rewardEnabled) {
            holder.owner.callback.onRewarded(holder.adBase);
        }
    }
}
