/*
 * Adds abstract video ad hooks to ADCallback: preload, playback start and end, and reward
 * verification with its result.
 */
package com.yq.adt;

import com.yq.adt.impl.PresentModel;

abstract public class VideoADCallback extends ADCallback {

    public abstract void onPreLoad();

    public abstract void onVideoStartPlay(PresentModel data);

    public abstract void onVideoPlayComplete(PresentModel data);

    public abstract void onRewardVerify(boolean verify, PresentModel data);


}
