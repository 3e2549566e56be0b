/*
 * Binds the views of AudioPlayerActivity's layout to its fields, routes clicks on eight image
 * controls to its onClick, and undoes both in unbind. The constructor looks up each id under a
 * root view, casts the view to the field's type and stores it on the target. For each clickable
 * control it also keeps the view in a private field, so unbind can later detach the listener.
 * unbind may run only once after construction, because a second call throws.
 */
package com.sellerex.bayanat_pushto.player;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sellerex.bayanat_pushto.R;

public class AudioPlayerActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind, where it is set to null; a null here is how a repeated unbind is detected.
   */
  private AudioPlayerActivity target;

  /**
   * This and the next seven view fields exist only so unbind can reach the clickable views and
   * clear their listeners; the non-clickable views need no such field.
   */
  private View view2131230895;

  private View view2131230896;

  private View view2131230958;

  private View view2131230882;

  private View view2131230898;

  private View view2131230939;

  private View view2131230904;

  private View view2131230836;

  @UiThread
  public AudioPlayerActivity_ViewBinding(AudioPlayerActivity target) {
    // Searches the window's decor view, so the activity's layout must already be in the window
    // when this runs, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AudioPlayerActivity_ViewBinding(final AudioPlayerActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not under source; the description string names the
    // field and method for that error message.
    view = Utils.findRequiredView(source, R.id.playButton, "field 'playButton' and method 'onClick'");
    target.playButton = Utils.castView(view, R.id.playButton, "field 'playButton'", ImageView.class);
    view2131230895 = view;
    // The debouncing listener ignores a further click that arrives before the main thread has
    // re-enabled clicks, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // All eight controls share this one handler, so onClick must tell them apart by the
        // clicked view's id.
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.play_control, "field 'mPlayControl' and method 'onClick'");
    target.mPlayControl = Utils.castView(view, R.id.play_control, "field 'mPlayControl'", ImageView.class);
    view2131230896 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.stop_control, "field 'mStopControl' and method 'onClick'");
    target.mStopControl = Utils.castView(view, R.id.stop_control, "field 'mStopControl'", ImageView.class);
    view2131230958 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.next_control, "field 'mNextControl' and method 'onClick'");
    target.mNextControl = Utils.castView(view, R.id.next_control, "field 'mNextControl'", ImageView.class);
    view2131230882 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.previous_control, "field 'mPreviousControl' and method 'onClick'");
    target.mPreviousControl = Utils.castView(view, R.id.previous_control, "field 'mPreviousControl'", ImageView.class);
    view2131230898 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.shuffle_control, "field 'mShuffleControl' and method 'onClick'");
    target.mShuffleControl = Utils.castView(view, R.id.shuffle_control, "field 'mShuffleControl'", ImageView.class);
    view2131230939 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.repeat_control, "field 'mRepeatControl' and method 'onClick'");
    target.mRepeatControl = Utils.castView(view, R.id.repeat_control, "field 'mRepeatControl'", ImageView.class);
    view2131230904 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivMore, "field 'mMore' and method 'onClick'");
    target.mMore = Utils.castView(view, R.id.ivMore, "field 'mMore'", ImageView.class);
    view2131230836 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // These four views get no listener, so they need no view field and unbind only has to null
    // them on the target.
    target.mTimeRemaining = Utils.findRequiredViewAsType(source, R.id.tvTimeRemaining, "field 'mTimeRemaining'", TextView.class);
    target.mTotalTime = Utils.findRequiredViewAsType(source, R.id.tvTotalTime, "field 'mTotalTime'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioPlayerActivity target = this.target;
    // A second unbind fails loudly here instead of touching the already nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the target's fields lets the activity drop its references to the views.
    target.playButton = null;
    target.mPlayControl = null;
    target.mStopControl = null;
    target.mNextControl = null;
    target.mPreviousControl = null;
    target.mShuffleControl = null;
    target.mRepeatControl = null;
    target.mMore = null;
    target.mTimeRemaining = null;
    target.mTotalTime = null;
    target.toolbar = null;
    target.drawer = null;

    // The anonymous listeners hold the activity as target, so removing them stops the views from
    // keeping the activity reachable.
    view2131230895.setOnClickListener(null);
    view2131230895 = null;
    view2131230896.setOnClickListener(null);
    view2131230896 = null;
    view2131230958.setOnClickListener(null);
    view2131230958 = null;
    view2131230882.setOnClickListener(null);
    view2131230882 = null;
    view2131230898.setOnClickListener(null);
    view2131230898 = null;
    view2131230939.setOnClickListener(null);
    view2131230939 = null;
    view2131230904.setOnClickListener(null);
    view2131230904 = null;
    view2131230836.setOnClickListener(null);
    view2131230836 = null;
  }
}
