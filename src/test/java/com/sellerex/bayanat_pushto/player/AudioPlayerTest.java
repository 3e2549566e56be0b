package com.sellerex.bayanat_pushto.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellerex.bayanat_pushto.R;
import com.sellerex.bayanat_pushto.model.Files;
import com.squareup.picasso.PicassoProvider;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    static final String BAD_URL = "http://localhost/missing.mp3";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Application app = RuntimeEnvironment.getApplication();
    AudioPlayerActivity activity;
    AudioPlayerService service;

    @Before
    public void setUp() {
        // What the device does: install the manifest's provider, and open the streams.
        Robolectric.setupContentProvider(PicassoProvider.class);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(180000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource(BAD_URL), new IOException());
    }

    static Files item(String url, String title, String userName, String image) {
        Files item = new Files();
        item.setUrl(url);
        item.setTitle(title);
        item.setUserName(userName);
        item.setImage(image);
        return item;
    }

    /** Opens the screen as the app does and starts the service from the intent that it sent. */
    void launch(Intent intent) {
        activity = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();
        service = Robolectric.buildService(AudioPlayerService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
    }

    void launch(Files... items) {
        launch(new Intent(app, AudioPlayerActivity.class)
                .putExtra("itemList", new ArrayList<>(Arrays.asList(items)))
                .putExtra("position", 0));
    }

    void press(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String albumArt() throws IOException {
        File file = folder.newFile("art.png");
        ImageIO.write(new BufferedImage(3, 5, BufferedImage.TYPE_INT_RGB), "png", file);
        return "file://" + file.getPath();
    }

    View notificationView() {
        return shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
    }

    /** Picasso loads on its own threads: moves the clock on until the art is in the notification. */
    Bitmap awaitArt() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ImageView art = notificationView().findViewById(R.id.status_bar_album_art);
            if (art.getDrawable() != null) {
                return ((BitmapDrawable) art.getDrawable()).getBitmap();
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        throw new AssertionError("the album art never landed");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    State playerState() {
        return shadowOf(service.mediaPlayer).getState();
    }

    @Test
    public void startsWithTheFirstItemAndBindsEveryView() {
        launch(item("http://localhost/a.mp3", "First", "Amir", null), item("http://localhost/b.mp3", "Second", "Bibi", null));

        assertEquals("First", activity.toolbar.getTitle().toString());
        for (Object view : Arrays.asList(activity.playButton, activity.mPlayControl, activity.mStopControl,
                activity.mNextControl, activity.mPreviousControl, activity.mShuffleControl, activity.mRepeatControl,
                activity.mMore, activity.mTimeRemaining, activity.mTotalTime, activity.toolbar, activity.drawer)) {
            assertNotNull(view);
        }
    }

    @Test
    public void playStreamsTheItemAndShowsItInTheNotification() throws Exception {
        String art = albumArt();
        launch(item("http://localhost/a.mp3", "First", "Amir", art), item("http://localhost/b.mp3", "Second", "Bibi", null));

        press(R.id.playButton);

        assertEquals(State.STARTED, playerState());
        assertEquals(DataSource.toDataSource("http://localhost/a.mp3"), shadowOf(service.mediaPlayer).getDataSource());
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        View notification = notificationView();
        assertEquals("First", text(notification, R.id.status_bar_track_name));
        assertEquals("Amir", text(notification, R.id.status_bar_artist_name));
        assertEquals(3, awaitArt().getWidth());
    }

    @Test
    public void anItemWithoutImageShowsTheLauncherIconAsArt() throws Exception {
        launch(item("http://localhost/a.mp3", "First", "Amir", null));

        press(R.id.play_control);

        Bitmap launcher = ((BitmapDrawable) app.getDrawable(R.drawable.ic_launcher)).getBitmap();
        assertEquals(launcher.getWidth(), awaitArt().getWidth());
    }

    @Test
    public void laterPressesPauseAndResume() {
        launch(item("http://localhost/a.mp3", "First", "Amir", null));
        press(R.id.play_control);

        press(R.id.play_control);
        assertEquals(State.PAUSED, playerState());
        assertEquals(R.drawable.play_circle_36dp, icon(activity.playButton));
        assertEquals(R.drawable.play_circle_36dp, icon(activity.mPlayControl));

        press(R.id.playButton);
        assertEquals(State.STARTED, playerState());
        assertEquals(R.drawable.pause_circle_36dp, icon(activity.mPlayControl));
    }

    @Test
    public void stopRewindsAndPauses() {
        launch(item("http://localhost/a.mp3", "First", "Amir", null));
        press(R.id.playButton);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        press(R.id.stop_control);

        assertEquals(State.PAUSED, playerState());
        assertEquals(0, service.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void aStreamThatCannotBeOpenedSaysSo() {
        launch(item(BAD_URL, "Broken", "Amir", null));

        press(R.id.playButton);

        assertEquals("You can't play this file", ShadowToast.getTextOfLatestToast());
    }
}
