/*
 * Uses AudioPlayerTest as a driver outside JUnit, reading the same fields its tests assert on.
 * Because JUnit is not running it, the @Before setUp has to be called by hand before launch. The
 * resource entry name turns the play button's icon id into a readable name, and the player state
 * comes from the shadow media player.
 */
package com.sellerex.bayanat_pushto.player;

import static com.sellerex.bayanat_pushto.player.AudioPlayerTest.text;

import android.graphics.Bitmap;
import android.view.View;

import com.sellerex.bayanat_pushto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/*
 * Starts the app under Robolectric, which stands in for the device (README: mvn -q test -Dtest=AppStart):
 * opens the player with two items, presses play and prints what the screen and the notification show.
 */

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AudioPlayerTest device = new AudioPlayerTest();
        // Must run before launch: it sets the media info, the failing source and a fresh
        // LocalBroadcastManager.
        device.setUp();
        device.launch();
        device.press(R.id.playButton);

        AudioPlayerActivity screen = device.activity;
        System.out.println("Screen: title '" + screen.toolbar.getTitle() + "', play button shows "
                + screen.getResources().getResourceEntryName(AudioPlayerTest.icon(screen.playButton))
                + ", player " + device.playerState());
        // Waited for first because Picasso loads the art on its own threads. The view below is
        // inflated afterwards, so its texts come from the latest notification.
        Bitmap art = device.awaitArt();
        View notification = device.notificationView();
        System.out.println("Notification 101: '" + text(notification, R.id.status_bar_track_name) + "' by '"
                + text(notification, R.id.status_bar_artist_name) + "', album art " + art.getWidth() + "x"
                + art.getHeight() + " px");
    }
}
