package com.sellerex.bayanat_pushto.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.sellerex.bayanat_pushto.R;
import com.sellerex.bayanat_pushto.model.Files;

import java.util.ArrayList;

/*
 * Player screen. It is started with the items ("itemList") and the one to play ("position"), and
 * drives AudioPlayerService through "mediaAction" broadcasts.
 */

public class AudioPlayerActivity extends AppCompatActivity {

    ImageView playButton;
    ImageView mPlayControl;
    ImageView mStopControl;
    ImageView mNextControl;
    ImageView mPreviousControl;
    ImageView mShuffleControl;
    ImageView mRepeatControl;
    ImageView mMore;
    TextView mTimeRemaining;
    TextView mTotalTime;
    Toolbar toolbar;
    DrawerLayout drawer;

    private Unbinder unbinder;
    /**
     * Null when the screen is opened from the notification, which passes no extras.
     */
    private ArrayList<Files> itemList;
    private int position;
    /**
     * False until "play" is sent for the current item. After that the play buttons pause and resume.
     */
    private boolean started;
    private boolean playing;
    /**
     * Sent with every broadcast, because the service replaces its speed on each one.
     */
    private float playbackSpeed = 1f;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);
        unbinder = ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        itemList = (ArrayList<Files>) getIntent().getSerializableExtra("itemList");
        position = getIntent().getIntExtra("position", 0);
        if (currentItem() != null) {
            setTitle(currentItem().getTitle());
        }
        startService(new Intent(this, AudioPlayerService.class));
    }

    @Override
    protected void onDestroy() {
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
                if (!started) {
                    play();
                } else {
                    sendMediaAction(playing ? "pause" : "resume");
                    showPlaying(!playing);
                }
                break;
            case R.id.stop_control:
                sendMediaAction("stop");
                showPlaying(false);
                break;
        }
    }

    private Files currentItem() {
        return itemList == null ? null : itemList.get(position);
    }

    private void play() {
        started = true;
        sendMediaAction("play");
        showPlaying(true);
    }

    private void showPlaying(boolean playing) {
        this.playing = playing;
        int icon = playing ? R.drawable.pause_circle_36dp : R.drawable.play_circle_36dp;
        playButton.setImageResource(icon);
        mPlayControl.setImageResource(icon);
    }

    private void sendMediaAction(String action) {
        Intent intent = new Intent("mediaAction");
        intent.putExtra("mediaAction", action);
        intent.putExtra("itemDetails", currentItem());
        intent.putExtra("playbackSpeed", playbackSpeed);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
