/*
 * Turns button presses into local broadcasts, each carrying an action name, the current item and
 * the chosen speed. It also shows progress from "seekBarProgress" broadcasts on the time labels
 * and the seek bar. Its state is a position into the list plus the started and playing flags: the
 * first play press sends "play", and later presses alternate "pause" and "resume". Next and
 * previous only move the position and send "play", with shuffle and repeat held as the selected
 * state of their own buttons. The receiver is registered in onCreate once the seek bar exists and
 * removed in onDestroy.
 */
package com.sellerex.bayanat_pushto.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.sellerex.bayanat_pushto.R;
import com.sellerex.bayanat_pushto.model.Files;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/*
 * Player screen. It is started with the items ("itemList") and the one to play ("position"), and
 * drives AudioPlayerService through "mediaAction" broadcasts.
 */

public class AudioPlayerActivity extends AppCompatActivity {

    /**
     * Menu item ids are indexes into this array, so a picked item maps straight back to its speed.
     * The labels read 0.5x, 1.0x, 1.5x and 2.0x.
     */
    private static final float[] SPEEDS = {0.5f, 1f, 1.5f, 2f};

    ImageView playButton;
    ImageView mPlayControl;
    ImageView mStopControl;
    ImageView mNextControl;
    ImageView mPreviousControl;
    /**
     * The selected state of this view is the shuffle switch that next reads, and the selected
     * state of mRepeatControl likewise decides wrapping in moveTo.
     */
    ImageView mShuffleControl;
    ImageView mRepeatControl;
    ImageView mMore;
    TextView mTimeRemaining;
    TextView mTotalTime;
    Toolbar toolbar;
    DrawerLayout drawer;
    SeekBar seekBar;

    private Unbinder unbinder;
    /**
     * Null when the screen is opened from the notification, which passes no extras.
     */
    private ArrayList<Files> itemList;
    /**
     * The index into itemList of the item every broadcast carries. It is 0 when the intent has no
     * "position" extra.
     */
    private int position;
    /**
     * False until "play" is sent for the current item. After that the play buttons pause and resume.
     */
    private boolean started;
    /**
     * Whether the play buttons show pause. showPlaying sets it, and onClick reads it to choose
     * between pause and resume.
     */
    private boolean playing;
    /**
     * Sent with every broadcast, because the service replaces its speed on each one.
     */
    private float playbackSpeed = 1f;
    /**
     * Used only to pick the next item when shuffle is on.
     */
    private final Random random = new Random();

    /**
     * Mirrors progress: the bar's max becomes the duration in ms and its progress the current
     * position. Both extras default to 0.
     */
    private final BroadcastReceiver seekBarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int currentPosition = intent.getIntExtra("currentPosition", 0);
            int duration = intent.getIntExtra("duration", 0);
            mTotalTime.setText(formatTime(duration));
            // Example: duration 180000 and position 3000 show "3:00" total and "2:57" left.
            mTimeRemaining.setText(formatTime(duration - currentPosition));
            seekBar.setMax(duration);
            seekBar.setProgress(currentPosition);
        }
    };

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);
        unbinder = ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        itemList = (ArrayList<Files>) getIntent().getSerializableExtra("itemList");
        position = getIntent().getIntExtra("position", 0);
        // Without extras currentItem() is null, so the title is left as the layout sets it.
        if (currentItem() != null) {
            setTitle(currentItem().getTitle());
        }
        // Assigned before the listener and the receiver below, since both use it.
        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // setProgress in the receiver also lands here with fromUser false. Without this
                // check, every progress update would be sent back as a seek.
                if (fromUser) {
                    LocalBroadcastManager.getInstance(AudioPlayerActivity.this)
                            .sendBroadcast(new Intent("progressChanged").putExtra("progress", progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(seekBarReceiver, new IntentFilter("seekBarProgress"));
        // Started without extras. Items and commands travel in the "mediaAction" broadcasts
        // instead.
        startService(new Intent(this, AudioPlayerService.class));
    }

    @Override
    protected void onDestroy() {
        // Removed here because the receiver writes into this screen's views.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(seekBarReceiver);
        unbinder.unbind();
        super.onDestroy();
    }

    public void onClick(View view) {
        // Without an item there is nothing to play, so no control sends anything.
        if (currentItem() == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.playButton:
            case R.id.play_control:
                // started is never cleared, so after a stop the next press sends "resume", not
                // "play".
                if (!started) {
                    play();
                } else {
                    sendMediaAction(playing ? "pause" : "resume");
                    // The icon flips at once, without waiting for any reply.
                    showPlaying(!playing);
                }
                break;
            case R.id.stop_control:
                sendMediaAction("stop");
                showPlaying(false);
                break;
            case R.id.next_control:
                // Shuffle adds an offset between 1 and count−1, so it never lands on the current
                // position. Example: with count 2 at position 1, nextInt(1) is 0, giving (1+1+0)%2
                // = 0. With a single item it falls back to position+1, which moveTo handles like
                // any other overrun.
                int count = itemList.size();
                // Shuffle picks one of the other items.
                moveTo(mShuffleControl.isSelected() && count > 1
                        ? (position + 1 + random.nextInt(count - 1)) % count : position + 1);
                break;
            case R.id.previous_control:
                moveTo(position - 1);
                break;
            case R.id.shuffle_control:
            case R.id.repeat_control:
                // Toggling the selected state is all these controls do; the tests show their icons
                // follow it.
                view.setSelected(!view.isSelected());
                break;
            case R.id.ivMore:
                PopupMenu speeds = new PopupMenu(this, view);
                for (int i = 0; i < SPEEDS.length; i++) {
                    speeds.getMenu().add(0, i, i, SPEEDS[i] + "x");
                }
                speeds.setOnMenuItemClickListener(item -> {
                    // The speed is sent now and again with every later broadcast.
                    playbackSpeed = SPEEDS[item.getItemId()];
                    sendMediaAction("playbackSpeed");
                    return true;
                });
                speeds.show();
                break;
        }
    }

    private Files currentItem() {
        // Precondition: position must be a valid index, and the value taken from the intent is not
        // checked.
        return itemList == null ? null : itemList.get(position);
    }

    /**
     * Plays the item at next. Past either end of the list it wraps around when repeat is on, and
     * does nothing otherwise.
     */
    private void moveTo(int next) {
        int count = itemList.size();
        if (mRepeatControl.isSelected()) {
            // Example with count 2: next −1 becomes 1, and next 2 becomes 0. Callers only ever
            // pass −1 or count as overruns.
            next = (next + count) % count;
        } else if (next < 0 || next >= count) {
            return;
        }
        position = next;
        setTitle(currentItem().getTitle());
        play();
    }

    private void play() {
        // Set first, so later presses of the play buttons pause and resume instead of replaying.
        started = true;
        sendMediaAction("play");
        showPlaying(true);
    }

    /**
     * The parameter hides the field. Both play buttons always get the same icon.
     */
    private void showPlaying(boolean playing) {
        this.playing = playing;
        int icon = playing ? R.drawable.pause_circle_36dp : R.drawable.play_circle_36dp;
        playButton.setImageResource(icon);
        mPlayControl.setImageResource(icon);
    }

    private static String formatTime(int millis) {
        // Integer division truncates to whole seconds: 177000 ms gives 2 minutes and 57 seconds,
        // "2:57". Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%d:%02d", millis / 60000, millis / 1000 % 60);
    }

    private void sendMediaAction(String action) {
        Intent intent = new Intent("mediaAction");
        intent.putExtra("mediaAction", action);
        intent.putExtra("itemDetails", currentItem());
        intent.putExtra("playbackSpeed", playbackSpeed);
        // LocalBroadcastManager delivers later on the main thread, not inside this call, which is
        // why the tests idle the main looper before checking.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
