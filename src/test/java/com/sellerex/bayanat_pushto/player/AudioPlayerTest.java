/*
 * Drives the player screen and AudioPlayerService together under Robolectric. launch opens the
 * screen and builds the service from the intent the screen started. press clicks a view and runs
 * the main looper, so the local broadcasts land before the asserts. The shadow media player
 * reports a 180000 ms stream for every source and fails on BAD, so states, positions and toasts
 * can be checked exactly. Advancing the looper clock moves playback time forward.
 */
package com.sellerex.bayanat_pushto.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    static final String A = "http://localhost/a.mp3";
    static final String B = "http://localhost/b.mp3";
    /**
     * setUp registers an IOException for this source, so opening it always fails.
     */
    static final String BAD = "http://localhost/missing.mp3";
    /**
     * The action the service treats as its play/pause toggle. Tests send it as a new start
     * command, as the notification's button would.
     */
    static final String PLAY_ACTION = "com.marothiatechs.customnotification.action.play";

    /**
     * Holds the album art file for one test and is deleted after it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Application app = RuntimeEnvironment.getApplication();
    AudioPlayerActivity activity;
    ServiceController<AudioPlayerService> serviceController;
    AudioPlayerService service;

    @Before
    public void setUp() {
        // What the device does: install the manifest's provider, and open the streams.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // MediaInfo(180000, 0) gives every stream a 3:00 duration and no preparation delay, which
        // the progress test's "3:00" and "2:57" rely on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(180000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource(BAD), new IOException());
        // A new app for each test: no receiver of an earlier test's screen or service is left.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /**
     * image may be null, which makes the service fall back to the launcher icon as art.
     */
    static Files item(String url, String title, String userName, String image) {
        Files item = new Files();
        item.setUrl(url);
        item.setTitle(title);
        item.setUserName(userName);
        item.setImage(image);
        return item;
    }

    /** Opens the screen as the app does and starts the service from the intent that it sent. */
    void launch(Files... items) {
        // The list is always opened at position 0.
        Intent intent = new Intent(app, AudioPlayerActivity.class)
                .putExtra("itemList", new ArrayList<>(Arrays.asList(items))).putExtra("position", 0);
        activity = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();
        // getNextStartedService returns the intent onCreate passed to startService, so setup()
        // must run first. Start id 1 is used here, so later commands in the tests use 2 and 3.
        serviceController = Robolectric.buildService(AudioPlayerService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        service = serviceController.get();
        // As on the device, a call in the wrong state puts the player in the error state.
        shadowOf(service.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
    }

    void launch() {
        // Two items without images: A then B, so next and previous have one step to take in each
        // direction.
        launch(item(A, "First", "Amir", null), item(B, "Second", "Bibi", null));
    }

    void press(int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper delivers the broadcasts the click sent, and whatever the
        // receivers post in turn.
        shadowOf(Looper.getMainLooper()).idle();
    }

    View notificationView() {
        // Re-inflates the RemoteViews of the latest foreground notification each call, so it
        // reflects later updates. It fails if the service has posted none yet.
        return shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
    }

    /** Picasso loads on its own threads: moves the clock on until the art is in the notification. */
    Bitmap awaitArt() throws InterruptedException {
        // Each pass runs 100 ms of looper time and 10 ms of real time. That gives Picasso's
        // threads about two seconds in all, while the idle delivers their callback to the main
        // thread.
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
        // getCurrent picks the drawable actually drawn, such as the on or off icon that shuffle
        // and repeat show for their selected state.
        return shadowOf(view.getDrawable().getCurrent()).getCreatedFromResId();
    }

    State playerState() {
        return shadowOf(service.mediaPlayer).getState();
    }

    void assertPlaying(String url, String title) {
        // One check each for what the service opened, what the screen titles, and the play button
        // showing pause.
        assertEquals(DataSource.toDataSource(url), shadowOf(service.mediaPlayer).getDataSource());
        assertEquals(title, activity.toolbar.getTitle().toString());
        assertEquals(R.drawable.pause_circle_36dp, icon(activity.playButton));
    }

    @Test
    public void startsWithTheFirstItemAndBindsEveryView() {
        launch();

        assertEquals("First", activity.toolbar.getTitle().toString());
        for (Object view : Arrays.asList(activity.playButton, activity.mPlayControl, activity.mStopControl,
                activity.mNextControl, activity.mPreviousControl, activity.mShuffleControl, activity.mRepeatControl,
                activity.mMore, activity.mTimeRemaining, activity.mTotalTime, activity.toolbar, activity.drawer)) {
            // The seek bar is left out because onCreate assigns it with findViewById.
            assertNotNull(view);
        }
    }

    @Test
    public void playStreamsTheItemAndShowsItInTheNotification() throws Exception {
        File art = folder.newFile("art.png");
        // A 3×5 PNG, so a width of 3 in the notification proves this file was loaded and not the
        // fallback.
        ImageIO.write(new BufferedImage(3, 5, BufferedImage.TYPE_INT_RGB), "png", art);
        launch(item(A, "First", "Amir", "file://" + art.getPath()));

        press(R.id.playButton);

        assertEquals(State.STARTED, playerState());
        assertPlaying(A, "First");
        // 101 is the id the service posts its foreground notification under.
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("First", text(notificationView(), R.id.status_bar_track_name));
        assertEquals("Amir", text(notificationView(), R.id.status_bar_artist_name));
        assertEquals(3, awaitArt().getWidth());
    }

    @Test
    public void anItemWithoutImageShowsTheLauncherIconAsArt() throws Exception {
        launch();

        press(R.id.play_control);

        // The art's width matches the launcher icon's bitmap, so the fallback was used.
        assertEquals(((BitmapDrawable) app.getDrawable(R.drawable.ic_launcher)).getBitmap().getWidth(),
                awaitArt().getWidth());
    }

    @Test
    public void laterPressesPauseAndResume() {
        launch();
        press(R.id.play_control);

        // The second press of either play button pauses, and both buttons switch to the play icon.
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
        launch();
        press(R.id.playButton);
        // Five seconds of playback first, so the rewind to 0 is observable.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        press(R.id.stop_control);

        assertEquals(State.PAUSED, playerState());
        assertEquals(0, service.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void aStreamThatCannotBeOpenedSaysSo() {
        launch(item(BAD, "Broken", "Amir", null));

        press(R.id.playButton);

        assertEquals("You can't play this file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theScreenShowsTheProgressThatTheServiceSends() {
        launch();
        press(R.id.playButton);

        // Three seconds of the clock give progress 3000, so the time left is 180000 − 3000 =
        // 177000 ms, shown as "2:57".
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        assertEquals("3:00", activity.mTotalTime.getText().toString());
        assertEquals("2:57", activity.mTimeRemaining.getText().toString());
        assertEquals(180000, activity.seekBar.getMax());
        assertEquals(3000, activity.seekBar.getProgress());
    }

    @Test
    public void movingTheSeekBarSeeksThePlayer() {
        launch();
        press(R.id.playButton);

        // fromUser must be true, otherwise the screen sends no "progressChanged".
        shadowOf(activity.seekBar).getOnSeekBarChangeListener().onProgressChanged(activity.seekBar, 42000, true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(42000, service.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void aPickedSpeedPlaysNowAndAfterAResume() {
        launch();
        press(R.id.playButton);

        press(R.id.ivMore);
        PopupMenu speeds = ShadowPopupMenu.getLatestPopupMenu();
        // Item 2 is SPEEDS[2], which is 1.5.
        shadowOf(speeds).getOnMenuItemClickListener().onMenuItemClick(speeds.getMenu().getItem(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.5f, service.mediaPlayer.getPlaybackParams().getSpeed(), 0);

        press(R.id.playButton);
        // The speed is reset on the player directly between pause and resume. The resume must
        // restore 1.5 from the speed the screen sends with each broadcast.
        service.mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(1f));
        press(R.id.playButton);
        assertEquals(1.5f, service.mediaPlayer.getPlaybackParams().getSpeed(), 0);
    }

    @Test
    public void nextAndPreviousStopAtTheEndsUnlessRepeatIsOn() {
        launch();

        // At position 0 without repeat, moveTo(−1) returns, so nothing is sent and the player
        // stays IDLE.
        press(R.id.previous_control);
        assertEquals(State.IDLE, playerState());
        press(R.id.next_control);
        assertPlaying(B, "Second");
        // moveTo(2) is past the end, so B keeps playing.
        press(R.id.next_control);
        assertPlaying(B, "Second");
        press(R.id.previous_control);
        assertPlaying(A, "First");

        press(R.id.repeat_control);
        // With repeat on, −1 wraps to (−1+2)%2 = 1, and then next gives 2, which wraps to 0.
        press(R.id.previous_control);
        assertPlaying(B, "Second");
        press(R.id.next_control);
        assertPlaying(A, "First");
    }

    @Test
    public void shuffledNextPicksAnotherItemEvenAtTheEnd() {
        launch();
        press(R.id.next_control);
        press(R.id.shuffle_control);

        // At position 1 of 2, nextInt(1) is always 0, so shuffle lands deterministically on
        // (1+1+0)%2 = 0, which is A.
        press(R.id.next_control);

        assertPlaying(A, "First");
    }

    @Test
    public void shuffleAndRepeatToggleAndShowTheirState() {
        launch();

        press(R.id.shuffle_control);
        press(R.id.repeat_control);
        assertEquals(R.drawable.shuffle_on_36dp, icon(activity.mShuffleControl));
        assertEquals(R.drawable.repeat_on_36dp, icon(activity.mRepeatControl));

        press(R.id.shuffle_control);
        assertEquals(R.drawable.shuffle_off_36dp, icon(activity.mShuffleControl));
    }

    @Test
    public void theNotificationsPlayButtonPausesAndResumes() {
        launch();
        press(R.id.playButton);
        Intent playAction = new Intent(app, AudioPlayerService.class).setAction(PLAY_ACTION);

        // Each new start command carries the toggle. The notification's play icon follows the
        // player state.
        serviceController.withIntent(playAction).startCommand(0, 2);
        assertEquals(State.PAUSED, playerState());
        assertEquals(R.drawable.play_circle_36dp, icon(notificationView().findViewById(R.id.status_bar_play)));

        serviceController.withIntent(playAction).startCommand(0, 3);
        assertEquals(State.STARTED, playerState());
        assertEquals(R.drawable.pause_circle_36dp, icon(notificationView().findViewById(R.id.status_bar_play)));
    }

    @Test
    public void theNotificationOpensTheScreenWhichSendsNoPlayWithoutAnItem() {
        launch();
        press(R.id.playButton);
        // The second press pauses, so the player state before reopening is PAUSED.
        press(R.id.playButton);

        Intent opened = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(AudioPlayerActivity.class.getName(), opened.getComponent().getClassName());
        // The notification's intent has no extras, so itemList is null and every control returns
        // early. The player therefore stays PAUSED.
        activity = Robolectric.buildActivity(AudioPlayerActivity.class, opened).setup().get();
        for (int id : new int[] {R.id.playButton, R.id.play_control, R.id.stop_control, R.id.next_control,
                R.id.previous_control, R.id.shuffle_control, R.id.repeat_control, R.id.ivMore}) {
            press(id);
        }

        assertEquals(State.PAUSED, playerState());
    }

    @Test
    public void theStopActionAndRemovingTheTaskStopTheService() {
        launch();
        press(R.id.playButton);

        serviceController.withIntent(new Intent(app, AudioPlayerService.class)
                .setAction("com.marothiatechs.customnotification.action.stopforeground")).startCommand(0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());

        // A fresh service that never played, to show onTaskRemoved alone stops it.
        AudioPlayerService other = Robolectric.buildService(AudioPlayerService.class).create().get();
        other.onTaskRemoved(null);
        assertTrue(shadowOf(other).isStoppedBySelf());
        assertTrue(shadowOf(other).isForegroundStopped());
    }

    @Test
    public void destroyReleasesThePlayerAndStopsListening() {
        launch();
        press(R.id.playButton);
        MediaPlayer player = service.mediaPlayer;

        serviceController.destroy();
        // Stop is pressed and the clock run after destroy, so any receiver or timed update still
        // attached would reach the released player.
        press(R.id.stop_control);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertEquals(State.END, shadowOf(player).getState());
    }

    @Test
    public void mediaErrorsAreToldAndUnknownOnesLeftToThePlayer() {
        launch();

        // A known error code returns true and shows a toast with the code name and extra. The
        // unknown code 42 returns false.
        assertTrue(service.onError(service.mediaPlayer, MediaPlayer.MEDIA_ERROR_SERVER_DIED, -1004));
        assertEquals("MEDIA_ERROR_SERVER_DIED -1004", ShadowToast.getTextOfLatestToast());
        assertFalse(service.onError(service.mediaPlayer, 42, 0));
    }
}
