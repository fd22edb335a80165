/*
 * Shows a fixed list of streamed tracks under a banner ad and plays one at a time. Tapping a row
 * hands its URL and position to a background task. That task either toggles pause on the loaded
 * track, or releases the old player and streams the new one once audio focus is granted. It
 * records the outcome in fail, which the main-thread step reads to set the row icon, show an error
 * toast or post a notification. The single player, currentView, lastPos and isPaused are shared by
 * the click handler, the task, the focus listener and the completion listener.
 */
package com.galvetia.www.musicstockv02;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

public class Miscellananeous extends AppCompatActivity {
    /**
     * The only player for this screen, null when nothing is loaded. The background task creates
     * it, and the focus, completion, failure and teardown paths release it through
     * killMediaPlayer.
     */
    MediaPlayer mediaPlayer = null;
    private AudioManager mAudioManager;
    /**
     * Position of the row whose track was last loaded. It starts at -100, below any list position,
     * so the first tap always takes the load branch of playAudio.
     */
    int lastPos = -100;
    /**
     * Outcome code written by playAudio and doInBackground and read by onPostExecute. 0 means a
     * new track started, 1 means a failure or denied focus, and 3 means a pause/resume toggle on
     * the loaded track.
     */
    int fail = 1;
    AdView adView;
    /**
     * Row view of the last tapped item. The focus, completion and post-execute code set its
     * play/pause icon and spinner through it.
     */
    View currentView;
    /**
     * Title of the last tapped track, used as the notification title and ticker.
     */
    String songName;
    /**
     * True after a user pause and false once playback starts or resumes. The focus listener reads
     * it to decide whether regaining focus should resume.
     */
    Boolean isPaused = true;
    /**
     * Reacts to audio focus changes. A permanent loss ends playback, a transient loss pauses it,
     * and a regain resumes only what the user did not pause.
     */
    AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            // A transient loss pauses without touching isPaused, so regaining
                            // focus resumes here. A user pause leaves isPaused true, so playback
                            // stays paused. No player is left after a failure or a track end.
                            if (!isPaused && mediaPlayer != null) {
                                mediaPlayer.start();
                                ImageView iv = (ImageView) currentView.findViewById(R.id.play);
                                iv.setImageResource(R.drawable.pause);
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            // A permanent loss releases the player rather than pausing it, so
                            // mediaPlayer is null and a later tap on this row loads the track
                            // again.
                            killMediaPlayer();
                            ImageView iv1 = (ImageView) currentView.findViewById(R.id.play);
                            iv1.setImageResource(R.drawable.play_button);
                            mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        // Ducking is handled like a transient loss: playback pauses instead of
                        // lowering its volume.
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            if (mediaPlayer != null) {
                                mediaPlayer.pause();
                            }
                            ImageView iv2 = (ImageView) currentView.findViewById(R.id.play);
                            iv2.setImageResource(R.drawable.play_button);
                            break;
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miscellananeous);
        // Starts the mobile ads library and loads a banner before the list is built.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Fixed catalogue where each entry holds a title, a stream URL and the play icon resource.
        // The list is final so the click listener can index into it by position.
        final ArrayList<Music> musicName = new ArrayList<Music>();
        musicName.add(new Music("Game is On", "http://feeds.soundcloud.com/stream/426562281-" +
                "example-artist-000000000-game-is-on.m4a", R.drawable.play_button));
        musicName.add(new Music("Scary Music 1", "http://feeds.soundcloud.com/stream/426563082-" +
                "example-artist-000000000-scary-music-1.m4a", R.drawable.play_button));
        musicName.add(new Music("Scary Music 2", "http://feeds.soundcloud.com/stream/426563139-" +
                "example-artist-000000000-scary-music-2.m4a", R.drawable.play_button));
        musicName.add(new Music("Scary Music 3", "http://feeds.soundcloud.com/stream/426563220-" +
                "example-artist-000000000-scary-music-3.m4a", R.drawable.play_button));
        musicName.add(new Music("Scary Music 4", "http://feeds.soundcloud.com/stream/426563310-" +
                "example-artist-000000000-scary-music-4.m4a", R.drawable.play_button));
        musicName.add(new Music("Action Music", "http://feeds.soundcloud.com/stream/426562062-" +
                "example-artist-000000000-action.m4a", R.drawable.play_button));
        musicName.add(new Music("Emotional 1", "http://feeds.soundcloud.com/stream/426562251-" +
                "example-artist-000000000-emotional-1.m4a", R.drawable.play_button));
        musicName.add(new Music("Emotional 2", "http://feeds.soundcloud.com/stream/426562287-" +
                "example-artist-000000000-emotional-2.m4a", R.drawable.play_button));
        musicName.add(new Music("Dramatic", "http://feeds.soundcloud.com/stream/426562170-" +
                "example-artist-000000000-dramatic.m4a", R.drawable.play_button));
        musicName.add(new Music("Adventurous", "http://feeds.soundcloud.com/stream/426562098-" +
                "example-artist-000000000-adventurous.m4a", R.drawable.play_button));
        musicName.add(new Music("Intense Upbeat", "http://feeds.soundcloud.com/stream/426562569-" +
                "example-artist-000000000-intense-upbeat.m4a", R.drawable.play_button));
        musicName.add(new Music("Sad and Emotional", "http://feeds.soundcloud.com/stream/426563226-" +
                "example-artist-000000000-sad-and-emotional-2.m4a", R.drawable.play_button));
        musicName.add(new Music("Uplifting and Inspiring Music", "http://feeds.soundcloud.com/stream/" +
                "426563376-example-artist-000000000-uplifting-and-" +
                "inspiring-music.m4a", R.drawable.play_button));
        musicName.add(new Music("Sad and Dramatic", "http://feeds.soundcloud.com/stream/426563013-" +
                "example-artist-000000000-sad-and-dramatic.m4a", R.drawable.play_button));
        musicName.add(new Music("Upbeat and Happy", "http://feeds.soundcloud.com/stream/426563388-" +
                "example-artist-000000000-upbeat-and-happy-music.m4a", R.drawable.play_button));
        musicName.add(new Music("Creepin", "http://feeds.soundcloud.com/stream/426562131-" +
                "example-artist-000000000-creepin.m4a", R.drawable.play_button));
        musicName.add(new Music("Inspirational Music", "http://feeds.soundcloud.com/stream/426562542-" +
                "example-artist-000000000-inspirational-music.m4a", R.drawable.play_button));
        musicName.add(new Music("Requiem In Cello", "http://feeds.soundcloud.com/stream/426563022-" +
                "example-artist-000000000-requiem-in-cello.m4a", R.drawable.play_button));
        musicName.add(new Music("Happy Upbeat", "http://feeds.soundcloud.com/stream/426562485-" +
                "example-artist-000000000-happy-upbeat.m4a", R.drawable.play_button));
        musicName.add(new Music("Relaxing Music 01", "http://feeds.soundcloud.com/stream/426562665-" +
                "example-artist-000000000-relaxing-music-1.m4a", R.drawable.play_button));
        musicName.add(new Music("Relaxing Music 02", "http://feeds.soundcloud.com/stream/426562671-" +
                "example-artist-000000000-relaxing-music-2.m4a", R.drawable.play_button));
        musicName.add(new Music("Relaxing Music 03", "http://feeds.soundcloud.com/stream/426562701-" +
                "example-artist-000000000-relaxing-music-3.m4a", R.drawable.play_button));
        musicName.add(new Music("Relaxing Music 04", "http://feeds.soundcloud.com/stream/426562848-" +
                "example-artist-000000000-relaxing-music-4.m4a", R.drawable.play_button));
        musicName.add(new Music("Relaxing Music 05", "http://feeds.soundcloud.com/stream/426562893-" +
                "example-artist-000000000-relaxing-music-5.m4a", R.drawable.play_button));
        musicName.add(new Music("Relaxing Music 06", "http://feeds.soundcloud.com/stream/426562896-" +
                "example-artist-000000000-relaxing-music-6.m4a", R.drawable.play_button));
        musicName.add(new Music("Genos - The Cyborg 01", "http://feeds.soundcloud.com/stream/426562512-" +
                "example-artist-000000000-genos-the-cyborg-2.m4a", R.drawable.play_button));
        musicName.add(new Music("Genos - The Cyborg 02", "http://feeds.soundcloud.com/stream/426562431-" +
                "example-artist-000000000-genos-the-cyborg-1.m4a", R.drawable.play_button));
        musicName.add(new Music("Epic Chase Music", "http://feeds.soundcloud.com/stream/426562371-" +
                "example-artist-000000000-epic-chase-music.m4a", R.drawable.play_button));
        musicName.add(new Music("Samurai (1 hr music)", "http://feeds.soundcloud.com/stream/426564333-" +
                "example-artist-000000000-samurai-1-hr-music.m4a", R.drawable.play_button));

        // The adapter renders one row per entry, and the row layout supplies the play icon and
        // progress bar ids used below.
        MusicAdapter musicListAdapter = new MusicAdapter(this, musicName);

        ListView lv = (ListView) findViewById(R.id.listView);
        lv.setAdapter(musicListAdapter);
        lv.setVerticalScrollBarEnabled(false);
        mAudioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                Music music = musicName.get(position);
                if (currentView != null) {
                    ImageView iv2 = (ImageView) currentView.findViewById(R.id.play);
                    iv2.setImageResource(R.drawable.play_button);
                    ProgressBar pb = (ProgressBar) currentView.findViewById(R.id.progressBar);
                    pb.setVisibility(View.INVISIBLE);
                }
                // Notification id 1 is cleared on every tap, even on the loaded row. playAudio or
                // onPostExecute posts it again when the track starts, pauses or resumes.
                cancelNotification(getApplicationContext(), 1);
                currentView = view;
                songName = music.getMusicName();
                final ProgressBar pb = (ProgressBar) currentView.findViewById(R.id.progressBar);
                pb.setVisibility(View.VISIBLE);
                final urlWithPosition data = new urlWithPosition(music.getPlayId(), position);
                MusicAsyncTask task = new MusicAsyncTask();
                // Streaming and prepare() block, so playback setup runs off the main thread.
                task.execute(data);
            }
        });
    }

    /**
     * Leaving the screen stops playback: the player is released, the notification removed and the
     * audio focus given up.
     */
    @Override
    protected void onDestroy() {
        killMediaPlayer();
        cancelNotification(getApplicationContext(), 1);
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        super.onDestroy();
    }

    /**
     * Releases and drops the shared player if one exists, leaving mediaPlayer null, which the
     * toggle check in playAudio and the focus listener rely on. With no player it does nothing.
     */
    private void killMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the task's background thread. If pos matches lastPos and a player is still loaded,
     * it flips between pause and play and sets fail to 3. Otherwise it replaces any old player
     * with one streaming url, and starts it only if focus is granted, setting fail to 0 or 1.
     */
    private void playAudio(String url, int pos) throws Exception {

        // Same track tapped again while its player still exists: toggle pause/resume
        if (lastPos == pos && mediaPlayer != null) {
            fail = 3;
            if (mediaPlayer.isPlaying()) {
                // In the toggle branch the notification is posted here, on the background thread,
                // because onPostExecute posts nothing for fail 3.
                notification("Paused");
                mediaPlayer.pause();
                isPaused = true;
            } else {
                //Resume playback
                isPaused = false;
                mediaPlayer.start();
                notification("Playing");
            }
        } else {
            // lastPos is updated before loading, so a failed load still records this position. The
            // next tap on this row still loads anew because killMediaPlayer leaves no player.
            lastPos = pos;
            killMediaPlayer();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(url);
            // prepare() blocks until the stream is ready to play. A network or format error throws
            // here and is caught in doInBackground.
            mediaPlayer.prepare();
            // Focus is requested after prepare(). A denied request sets fail to 1 and releases the
            // player, so the next tap on this row asks for focus again.
            int result = mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                fail = 0;
                isPaused = false;
                mediaPlayer.start();
            } else {
                fail = 1;
                killMediaPlayer();
            }
        }

    }


    /**
     * Carries one tap from the background thread, where playAudio does the blocking work, to the
     * main thread, where the row and notification are updated from the fail code.
     */
    private class MusicAsyncTask extends AsyncTask<urlWithPosition, Void, Void> {

        @Override
        protected Void doInBackground(urlWithPosition... musicUrl) {
            try {
                // Only the first argument is read, since execute is called with a single
                // urlWithPosition.
                String url = musicUrl[0].getUrl();
                int pos = musicUrl[0].getPos();
                playAudio(url, pos);
            } catch (Exception e) {
                // The broken player is released, so tapping the row again streams the track anew.
                fail = 1;
                killMediaPlayer();
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread, so it hides the spinner on whichever row is current at this
            // moment.
            ProgressBar pb = (ProgressBar) currentView.findViewById(R.id.progressBar);
            pb.setVisibility(View.INVISIBLE);
            // When a track ends on its own, the row shows play again, the player is released, the
            // notification is removed and the audio focus is given up. The next tap on this row then
            // starts the track from the beginning. A failed request leaves no player to listen to.
            if (mediaPlayer != null) {
                // The listener is attached after the player is prepared, and a toggle attaches a
                // new one to the same player, replacing the old one.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        ImageView iv2 = (ImageView) currentView.findViewById(R.id.play);
                        iv2.setImageResource(R.drawable.play_button);
                        killMediaPlayer();
                        cancelNotification(getApplicationContext(), 1);
                        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
                    }
                });
            }

            // A denied focus request or an exception leaves fail at 1, so the row shows play and a
            // toast appears. A first successful tap gives 0, a pause icon and a Playing
            // notification. A second tap gives 3, and the icon follows isPaused.
            if (fail == 1) {
                ImageView iv2 = (ImageView) currentView.findViewById(R.id.play);
                iv2.setImageResource(R.drawable.play_button);
                Toast.makeText(Miscellananeous.this, "Ooops! Something went wrong, try again later!", Toast.LENGTH_SHORT).show();
            } else if (fail == 0) {
                notification("Playing");
                ImageView iv2 = (ImageView) currentView.findViewById(R.id.play);
                iv2.setImageResource(R.drawable.pause);
            } else if (fail == 3) {
                if (isPaused) {
                    ImageView iv2 = (ImageView) currentView.findViewById(R.id.play);
                    iv2.setImageResource(R.drawable.play_button);
                } else {
                    ImageView iv2 = (ImageView) currentView.findViewById(R.id.play);
                    iv2.setImageResource(R.drawable.pause);
                }
            }
        }
    }

    /**
     * Posts or replaces notification id 1 on channel M_CH_ID, with songName as title and state as
     * text. cancelNotification with id 1 removes it.
     */
    public void notification(String state) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "M_CH_ID");
        mBuilder
                .setAutoCancel(true)
                .setOngoing(false) //Set true if you want a sticky notification !!!
                // Vibrate only: the default sound and lights are not requested
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                // Set the content for Notification
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.notification_bar)
                .setTicker(songName + ": " + state)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentTitle(songName)
                .setContentText(state);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // Same id each time, so the existing notification is updated
        notificationManager.notify(1, mBuilder.build());
    }

    /**
     * Removes the notification with the given id. Every call in this activity passes 1, the id
     * that notification posts under.
     */
    public void cancelNotification(Context ctx, int notifyId) {
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(notifyId);
    }
}
