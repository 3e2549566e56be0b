/*
 * Plays one remote audio item at a time in a foreground service, driven by local broadcasts and by
 * the notification's play button. A "mediaAction" broadcast stores the item details and speed,
 * then dispatches to play, pause, stop, resume or a speed change. Play resets the player, shows
 * the foreground notification and prepares asynchronously, and onPrepared starts playback. While
 * audio plays, a handler loop broadcasts position and duration every second, and a
 * "progressChanged" broadcast seeks. The play button sends an intent back to onStartCommand, which
 * toggles playback and redraws the button through the views that showNotification built, so that
 * method must have run first.
 */
package com.sellerex.bayanat_pushto.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.sellerex.bayanat_pushto.R;
import com.sellerex.bayanat_pushto.eventbus.BusProvider;
import com.sellerex.bayanat_pushto.model.Files;
import com.squareup.picasso.Picasso;

import java.io.IOException;

/*
 * Media Player service
 */

public class AudioPlayerService extends Service implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * Created once in onCreate and reused for every item through reset; released and set to null
     * in onDestroy.
     */
    MediaPlayer mediaPlayer;
    /**
     * The same intent is sent on every progress tick, with its extras overwritten each time.
     */
    Intent seekBarIntent;
    /**
     * Replaced on every mediaAction broadcast, whatever the action, with the item the sender put
     * under "itemDetails".
     */
    Files audioInfos;
    /**
     * Built by showNotification and reused by updateNotification, which only swaps the play button
     * image.
     */
    RemoteViews bigViews;
    NotificationManager notificationManager;
    Notification status;
    private int NOTIFICATION_ID = 0;
    /**
     * Created with the service instance on the main thread, so the progress loop runs there.
     */
    Handler seekBarHandler = new Handler();
    /**
     * Speed from the last mediaAction broadcast, defaulting to 1; resumeAudio applies it again
     * after each start.
     */
    float playbackSpeed;

    boolean isPausedInCall = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.reset();
        seekBarIntent = new Intent("seekBarProgress");
        audioInfos = new Files();

        BusProvider.getInstance().register(this);
        // Both receivers are unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mediaActionReceiver, new IntentFilter("mediaAction"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(progressChangedReceiver, new IntentFilter("progressChanged"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Removing the pending tick before posting keeps repeated start commands from running two
        // progress loops.
        setupSeekBarHandler();
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("com.marothiatechs.customnotification.action.play")) {
                // A notification tap toggles the player: while it plays it pauses and shows the
                // play image, otherwise it resumes and shows the pause image.
                if (mediaPlayer.isPlaying()) {
                    pauseAudio();
                    updateNotification(false);
                } else {
                    resumeAudio();
                    updateNotification(true);
                }
            } else if (intent.getAction().equals( "com.marothiatechs.customnotification.action.stopforeground")) {
                stopForeground(true);
                stopSelf();
            }
        }
        // After the process is killed the system may restart the service with a null intent, which
        // the check above ignores.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Stops the progress loop so no tick reads the released player.
        seekBarHandler.removeCallbacks(seekBarRunnable);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mediaActionReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(progressChangedReceiver);
        stopService();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Swiping the app's task away ends playback, the service and its notification.
        stopService();
    }

    public void stopService() {
        stopForeground(true);
        stopSelf();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not go on to call a
        // completion listener; other error codes return false.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Toast.makeText(this, "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK " + extra, Toast.LENGTH_SHORT).show();
                return true;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Toast.makeText(this, "MEDIA_ERROR_SERVER_DIED " + extra, Toast.LENGTH_SHORT).show();
                return true;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Toast.makeText(this, "MEDIA_ERROR_UNKNOWN " + extra, Toast.LENGTH_SHORT).show();
                return true;
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts as soon as prepareAsync finishes, so "play" needs no separate start
        // call.
        resumeAudio();
    }

    private BroadcastReceiver mediaActionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            audioInfos = (Files) intent.getSerializableExtra("itemDetails");
            String param = intent.getStringExtra("mediaAction");
            playbackSpeed = intent.getFloatExtra("playbackSpeed", 1f);

            // Action strings not listed here are ignored.
            switch (param) {
                case "play":
                    playAudioStream();
                    break;
                case "pause":
                    pauseAudio();
                    break;
                case "stop":
                    stopAudio();
                    break;
                case "resume":
                    resumeAudio();
                    break;
                case "playbackSpeed":
                    changePlaybackSpeed(playbackSpeed);
                    break;
            }
        }
    };

    public void playAudioStream() {

        // reset returns the player to the idle state, which setDataSource needs even if an item is
        // already loaded or playing.
        mediaPlayer.reset();

        // The notification goes up before preparing, so the service is in the foreground while the
        // stream loads.
        showNotification(true);
        if (!mediaPlayer.isPlaying()) {
            try {
                Uri myUri = Uri.parse(audioInfos.getUrl());
                mediaPlayer.setDataSource(getApplicationContext(), myUri);
                // Returns at once; onPrepared or onError follows later on the main thread.
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                // Only a setDataSource failure lands here; stream or format errors during
                // preparation reach onError instead.
                Toast.makeText(this, "You can't play this file", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void resumeAudio() {
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            // Speed is set after start because changePlaybackSpeed acts only while the player is
            // playing.
            changePlaybackSpeed(playbackSpeed);
        }
    }

    public void stopAudio() {
        // The player stays prepared here. Rewinding to 0, whether it was playing or paused, makes
        // the next resume play from the beginning.
        mediaPlayer.seekTo(0);
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void pauseAudio() {
        if (mediaPlayer.isPlaying())
            mediaPlayer.pause();
        else
            mediaPlayer.pause();

    }

    public void changePlaybackSpeed(float playbackSpeed) {
        // setPlaybackParams exists only from API 23, so on older devices every speed request is
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try
            {
                // A non-zero speed on a paused player would start it, so a change of speed to 1.5
                // while paused waits until resumeAudio applies it.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(playbackSpeed));
                }
            }
            catch (IllegalStateException e)
            {
                // Thrown when the player is in a state that cannot take playback params; the speed
                // is left as it was.
                e.printStackTrace();
            }
        }
    }

    private void showNotification(boolean playing) {


        // Fresh views each time, so the play button keeps its layout image unless playing is true.
        bigViews = new RemoteViews(getPackageName(), R.layout.status_bar_expanded);

        Intent notificationIntent = new Intent(this, AudioPlayerActivity.class);
        notificationIntent.setAction("com.marothiatechs.customnotification.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Tapping the notification opens the player activity in a new, cleared task.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        Intent playIntent = new Intent(this, AudioPlayerService.class);
        playIntent.setAction("com.marothiatechs.customnotification.action.play");
        // The play button calls back into onStartCommand with the play action.
        PendingIntent pendingPlayIntent = PendingIntent.getService(this, 0,
                playIntent, 0);

        bigViews.setOnClickPendingIntent(R.id.status_bar_play,
                pendingPlayIntent);

        if (playing) {
            bigViews.setImageViewResource(R.id.status_bar_play,
                    R.drawable.pause_circle_36dp);
        }

        bigViews.setTextViewText(R.id.status_bar_track_name, audioInfos.getTitle());

        bigViews.setTextViewText(R.id.status_bar_artist_name, audioInfos.getUserName());


        status = new Notification.Builder(this).build();
        status.contentView = bigViews;
        // Marked ongoing so the user cannot swipe the notification away.
        status.flags = Notification.FLAG_ONGOING_EVENT;
        status.icon = R.drawable.ic_launcher;
        status.contentIntent = pendingIntent;
        // The id 101 is the same one that updateNotification and the image load post to, so all
        // three update this one notification.
        startForeground(101, status);


        if (audioInfos.getImage() != null) {
            // Picasso loads the album art asynchronously and posts notification 101 again once the
            // image is set, falling back to the launcher icon when there is no image.
            Picasso.get().load(audioInfos.getImage()).into(bigViews, R.id.status_bar_album_art, 101, status);
        } else {
            Picasso.get().load(R.drawable.ic_launcher).into(bigViews, R.id.status_bar_album_art, 101, status);

        }
    }

    public void updateNotification(boolean playing) {

        // Title and artist stay as the last showNotification set them; only the button image
        // changes before reposting.
        if (playing) {
            bigViews.setImageViewResource(R.id.status_bar_play,
                    R.drawable.pause_circle_36dp);
        } else {
            bigViews.setImageViewResource(R.id.status_bar_play,
                    R.drawable.play_circle_36dp);
        }

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(
                101,
                status);
    }

    public void removeNotification(boolean stopForeground, boolean playing) {
        // Leaves the foreground and then calls showNotification, which calls startForeground
        // again, so the notification is rebuilt rather than left removed.
        stopForeground(stopForeground);
        showNotification(playing);
    }



    public void setupSeekBarHandler() {
        seekBarHandler.removeCallbacks(seekBarRunnable);
        // The first tick comes one second after setup.
        seekBarHandler.postDelayed(seekBarRunnable, 1000);
    }

    private Runnable seekBarRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposting before the work keeps the loop running every second until removeCallbacks
            // is called.
            seekBarHandler.postDelayed(this, 1000);
            updateSeekBar();
        }
    };

    public void updateSeekBar() {
        // Nothing is sent while paused, so listeners keep the last position; at 65 s into a 180 s
        // track it sends currentPosition 65000 and duration 180000, in milliseconds.
        if (mediaPlayer.isPlaying()) {
            seekBarIntent.putExtra("currentPosition", mediaPlayer.getCurrentPosition());
            seekBarIntent.putExtra("duration", mediaPlayer.getDuration());
            LocalBroadcastManager.getInstance(this).sendBroadcast(seekBarIntent);
        }
    }

    private final String LOG_TAG = "NotificationService";

    private long mNotificationPostTime = 0;

    BroadcastReceiver progressChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Taken in milliseconds like getCurrentPosition; a broadcast without "progress" seeks
            // to the start.
            int progress = intent.getIntExtra("progress", 0);
            mediaPlayer.seekTo(progress);
        }
    };
}
