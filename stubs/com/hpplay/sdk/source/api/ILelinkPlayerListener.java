/* Stand-in for the Lelink cast SDK's ILelinkPlayerListener: written from this app's callers. */
package com.hpplay.sdk.source.api;

public interface ILelinkPlayerListener {
    void onCompletion();

    void onError(int what, int extra);

    void onInfo(int what, int extra);

    void onLoading();

    void onPause();

    void onPositionUpdate(long duration, long position);

    void onSeekComplete(int position);

    void onStart();

    void onStop();

    void onVolumeChanged(float percent);
}
