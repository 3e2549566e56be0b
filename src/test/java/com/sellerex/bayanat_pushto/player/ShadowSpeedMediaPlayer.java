/*
 * Keeps the last PlaybackParams passed to a MediaPlayer and hands them back from
 * getPlaybackParams. It starts from a default PlaybackParams, so a speed set on the player can be
 * read back.
 */
package com.sellerex.bayanat_pushto.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/*
 * Stand-in for the device's player: Robolectric's ShadowMediaPlayer lacks playback params (its
 * getPlaybackParams returns null), so this keeps the ones last set.
 */

@Implements(MediaPlayer.class)
public class ShadowSpeedMediaPlayer extends ShadowMediaPlayer {

    private PlaybackParams playbackParams = new PlaybackParams();

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return playbackParams;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        // The caller's object is stored by reference, so later changes to it show up in
        // getPlaybackParams.
        playbackParams = params;
    }
}
