/*
 * Shows the stations in a horizontal, endlessly wrapping picker and keeps MainApplication's shared
 * selectedIndex, muted and playing values in step with it. Changing the centred item, play and
 * back-to-first all broadcast the chosen index through BroadcastHelper, and sound toggles muting
 * over the same event. A broadcast receiver refreshes the cards or moves the picker. Playback
 * status strings from EventBus drive the play icon and spinner. selectedIndex uses -1 for no
 * choice yet, and onResume turns that into 0.
 */
package com.beldavan.radyo7;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.beldavan.radyo7.model.Station;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import util.BroadcastHelper;
import util.PickerItemDecoration;

import java.util.HashMap;

import events.ChannelEvent;
import events.PlaybackEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChannelActivity extends BaseActivity implements
    DiscreteScrollView.OnItemChangedListener<ChannelActivity.ChannelAdapter.ChannelViewHolder> {

  @BindView(R.id.play) ImageView playButton;
  @BindView(R.id.sound) TextView soundButton;
  @BindView(R.id.back_radyo7) Button backRadyo7;
  @BindView(R.id.spinner) ProgressBar spinner;

  /**
   * Wraps ChannelAdapter so positions repeat endlessly; getRealCurrentPosition maps the picker's
   * position back to a station index.
   */
  private InfiniteScrollAdapter adapter;
  private DiscreteScrollView itemPicker;

  /**
   * Time of the last accepted tap; 0 means none yet.
   */
  private long lastClickTime;

  // Ignores taps that come within 500 ms of the previous accepted one.
  private boolean allowClick() {

    // Example: taps at 1000, 1300 and 1600 ms give accept, reject, accept, because a rejected tap
    // doesn't move lastClickTime and 1600 is measured from 1000. Next, previous, share and sound
    // share this one timer.
    if (lastClickTime != 0 && (System.currentTimeMillis() - lastClickTime < 500)) {
      return false;
    }

    lastClickTime = System.currentTimeMillis();

    return true;
  }

  private void updateAdapter() {
    adapter.notifyDataSetChanged();
  }

  private void sendChannelIndex(int index) {
    HashMap<String, String> params = new HashMap<>();
    params.put("index", String.valueOf(index));

    // The index travels as a decimal string under the key index.
    BroadcastHelper.send(this, ChannelEvent.ChangeChannel, params);
  }

  @OnClick void backToRadyo7() {

    // Resets to station 0 and broadcasts it before onBackPressed closes this screen.
    application.selectedIndex = 0;
    sendChannelIndex(application.selectedIndex);
    onBackPressed();
  }

  @OnClick void nextTapped() {
    if (!allowClick()) {
      return;
    }

    Log.d("TAGx", "" + itemPicker.getCurrentItem());

    // Positions are in the wrapped, repeating list, so stepping past the last station lands on the
    // first again.
    itemPicker.smoothScrollToPosition(itemPicker.getCurrentItem() + 1);
  }

  @OnClick void previousTapped() {
    if (!allowClick()) {
      return;
    }

    itemPicker.smoothScrollToPosition(itemPicker.getCurrentItem() - 1);
  }

  @OnClick void playTapped() {
    // With nothing chosen yet, the centred station becomes the selection before it is sent. Unlike
    // the other buttons, play isn't filtered by allowClick.
    if (application.selectedIndex == -1) {
      application.selectedIndex = adapter.getRealCurrentPosition();
    }

    sendChannelIndex(application.selectedIndex);
  }

  @OnClick void shareTapped() {
    if (!allowClick()) {
      return;
    }

    // Filled from the picker first so the link below never branches on -1; station 0 gets a
    // different URL path than the others.
    if (application.selectedIndex == -1) {
      application.selectedIndex = adapter.getRealCurrentPosition();
    }

    Station station = application.getCurrentStation();

    Intent sendIntent = new Intent();
    sendIntent.setAction(Intent.ACTION_SEND);
    sendIntent.setType("text/plain");
    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Ornek FM'de "+ station.name +" dinliyorum.");
    sendIntent.putExtra(Intent.EXTRA_TEXT,
            "http://www.ornekfm.example/" + (application.selectedIndex == 0 ? "#" : "dinle/") + station.key);
    startActivity(Intent.createChooser(sendIntent, ""));
  }

  @OnClick void soundTapped() {
    // Does nothing until a station is selected; the flag flips before the broadcast, and the
    // right-hand drawable then shows the new state.
    if (!allowClick() || application.selectedIndex == -1) {
      return;
    }

    application.muted = !application.muted;

    HashMap<String, String> params = new HashMap<>();
    params.put("volume", "mute");

    BroadcastHelper.send(this, ChannelEvent.ChangeChannel, params);

    if (application.muted) {
      soundButton.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_sound_off,0);
    } else {
      soundButton.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_sound_on,0);
    }
  }

  private void updateBackButton() {
    // INVISIBLE rather than GONE keeps the button's space, so the layout doesn't shift when
    // station 0 is reached.
    backRadyo7.setVisibility(application.selectedIndex == 0 ? View.INVISIBLE : View.VISIBLE);
  }

  @Override
  public void onCurrentItemChanged(ChannelAdapter.ChannelViewHolder viewHolder, int position) {

    Log.d("TAGx", "onCurrentItemChanged");

    // Skips when the centred station already matches the selection, so a repeat of the same
    // position doesn't re-broadcast or reload the cards.
    if (application.selectedIndex == adapter.getRealCurrentPosition())
      return;

    application.selectedIndex = adapter.getRealCurrentPosition();
    updateBackButton();

    sendChannelIndex(application.selectedIndex);

    EventBus.getDefault().post(new PlaybackEvent());
    // The refresh is posted to run after this callback returns, not inside it; rebinding then
    // shows details only on the new selection.
    itemPicker.post(this::updateAdapter);
  }

/**
 * A non-static inner class, so it reads application and getResources from the enclosing activity.
 */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {

  int artistImageRadius;
  int logoRadius;

  public ChannelAdapter() {
    artistImageRadius = (int) getResources().getDimension(R.dimen.artist_image_radius);
    logoRadius = (int) getResources().getDimension(R.dimen.detail_channel_logo_radius);
  }

  @Override
  public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_item_big, parent, false);
    return new ChannelViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ChannelViewHolder holder, int position) {

    // position is a real station index, because InfiniteScrollAdapter maps its wrapped positions
    // before calling here.
    Station station = application.stations.get(position);

    // Selected state is what lets a TextView with marquee ellipsizing scroll its text.
    holder.songName.setSelected(true);

    // With no track, the texts are cleared and the placeholder is set directly, since a recycled
    // holder may still show an earlier station's track.
    if (station.track == null) {
      holder.artistName.setText("");
      holder.songName.setText("");
      holder.artistImage.setImageResource(R.drawable.singer_placeholder);
    } else {
      holder.artistName.setText(station.track.artist.toUpperCase());
      holder.songName.setText(station.track.title);

      // Center-crop runs before rounding, so corners are cut from the cropped image; the
      // placeholder shows while loading.
      Glide
          .with(holder.itemView.getContext())
          .load(station.track.singer_image)
          .placeholder(R.drawable.singer_placeholder)
          .transform(new CenterCrop(), new RoundedCorners(artistImageRadius))
          .into(holder.artistImage);
    }

    Glide
        .with(holder.itemView.getContext())
        .load(station.logo)
        .transform(new CenterCrop(), new RoundedCorners(logoRadius))
        .into(holder.logo);


    // Only the selected card shows its logo and texts; the others are INVISIBLE and keep their
    // size, so the picker's layout stays fixed.
    if (application.selectedIndex == position) {
      holder.logo.setVisibility(View.VISIBLE);
      holder.artistName.setVisibility(View.VISIBLE);
      holder.songName.setVisibility(View.VISIBLE);

    } else {
      holder.logo.setVisibility(View.INVISIBLE);
      holder.artistName.setVisibility(View.INVISIBLE);
      holder.songName.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public int getItemCount() {
    return application.stations.size();
  }

  class ChannelViewHolder extends RecyclerView.ViewHolder {
    private final ImageView logo;
    private final ImageView artistImage;
    private final TextView artistName;
    private final TextView songName;

    public ChannelViewHolder(View itemView) {
      super(itemView);
      logo = itemView.findViewById(R.id.logo);
      artistImage = itemView.findViewById(R.id.artist_image);
      artistName = itemView.findViewById(R.id.artist_name);
      songName = itemView.findViewById(R.id.song_name);
    }
  }
}

  /**
   * The station extra only refreshes the cards and wins when both extras are present; refreshPager
   * carries a signed offset added to the picker's position.
   */
  private final BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {

      String stationInfo = intent.getStringExtra("station");

      if (stationInfo != null) {
        adapter.notifyDataSetChanged();
        return;
      }

      String index = intent.getStringExtra("refreshPager");

      if (index != null) {

        // Scrolls only when the picker and selection disagree; Integer.parseInt throws if the
        // extra isn't a number. This activity's own broadcasts carry only index or volume, so any
        // that arrive here match neither branch.
        if (application.selectedIndex != adapter.getRealCurrentPosition()) {
          itemPicker.smoothScrollToPosition(itemPicker.getCurrentItem() + Integer.parseInt(index));
        }

        Log.d("TAGx", "onReceive");
      }
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.channel);
    // Binding must come before updateBackButton and the play-state block, which use the bound
    // views.
    ButterKnife.bind(this);

    BroadcastHelper.register(this, ChannelEvent.ChangeChannel, receiver);

    // selectedIndex may still be -1 here, which shows the button until onResume sets 0 and updates
    // it.
    updateBackButton();

    itemPicker = findViewById(R.id.item_picker);
    itemPicker.setOrientation(DSVOrientation.HORIZONTAL);
    itemPicker.addItemDecoration(new PickerItemDecoration());
    itemPicker.addOnItemChangedListener(this);

    adapter = InfiniteScrollAdapter.wrap(new ChannelAdapter());

    itemPicker.setAdapter(adapter);
    itemPicker.setItemTransitionTimeMillis(100);
    itemPicker.setClipChildren(false);
    // Items away from the centre shrink toward 0.8 of full size, pivoting on their bottom centre.
    itemPicker.setItemTransformer(
        new ScaleTransformer.Builder()
            .setMinScale(0.8f)
            .setMaxScale(1f)
            .setPivotX(Pivot.X.CENTER)
            .setPivotY(Pivot.Y.BOTTOM)
            .build()
    );

    // selectedIndex is added to the picker's current position so it opens on the selected station;
    // with none chosen (-1) it opens on station 0, the one onResume selects.
    itemPicker.scrollToPosition(Math.max(application.selectedIndex, 0) + itemPicker.getCurrentItem());

    // application.playing: true shows pause and hides the spinner.
    if (application.playing) {
      playButton.setImageResource(R.drawable.ic_pause_button);
      spinner.setVisibility(View.GONE);
    } else {
      playButton.setImageResource(R.drawable.ic_play_button);
      // The spinner shows while not playing; onEvent hides it once a playing or stopped status
      // arrives.
      spinner.setVisibility(View.VISIBLE);
    }
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
  }

  @Override public void onResume() {
    super.onResume();

    // Turns "none chosen" into the first station after onCreate has run.
    if (application.selectedIndex == -1)
      application.selectedIndex = 0;

    if (application.playing) {
      playButton.setImageResource(R.drawable.ic_pause_button);
    } else {
      playButton.setImageResource(R.drawable.ic_play_button);
    }
    updateBackButton();
  }

  @Override protected void onDestroy() {
    // Unregistered before super.onDestroy, pairing the register call in onCreate.
    BroadcastHelper.unregister(this, receiver);

    super.onDestroy();
  }

  @Override public void onStart() {
    super.onStart();
    // Registered only between onStart and onStop, so status strings posted while the screen is
    // stopped are not received here.
    EventBus.getDefault().register(this);
  }

  @Override public void onStop() {
    EventBus.getDefault().unregister(this);
    super.onStop();
  }

  // Receives playback status updates posted on the event bus.
  @Subscribe
  public void onEvent(String action) {
    Log.d("ACTIONX channel", action);

    switch (action) {
      // LOADING only shows the spinner and leaves playing as it was.
      case "PlaybackStatus_LOADING":
        spinner.setVisibility(View.VISIBLE);
        break;

      case "PlaybackStatus_PLAYING":
        application.playing = true;
        spinner.setVisibility(View.GONE);
        break;

      case "PlaybackStatus_IDLE":
      case "PlaybackStatus_STOPPED":
      case "PlaybackStatus_ERROR":
      case "PlaybackStatus_PAUSED": {

        application.playing = false;
        spinner.setVisibility(View.GONE);
        break;
      }
    }

    // Runs for every action, including strings no case matches, so the icon always reflects the
    // current playing flag.
    if (application.playing) {
      playButton.setImageResource(R.drawable.ic_pause_button);
    } else {
      playButton.setImageResource(R.drawable.ic_play_button);
    }

    updateBackButton();
  }

}
