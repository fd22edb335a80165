package com.galvetia.www.musicstockv02;

import android.app.Notification;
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

/***
 * CoreLogic of Playing Music with notifications
 */
public class ClassicalMusic extends AppCompatActivity {

    /***
     * Advertisement pushed at bottom of your screen
     */
    AdView adView;
    /***
     * Media Player that runs and handles Audio Stream
     */
    MediaPlayer mediaPlayer = null;
    /***
     * List position of the last music started (tapping it again toggles pause/play)
     */
    int lastPos = -100;
    /***
     * Outcome of the last play request (0 - started, 1 - fail, 3 - paused/resumed)
     */
    int fail = 1;
    /***
     * Boolean informs wheater the music is paused or not
     */
    Boolean isPaused = true;
    /***
     * List item view of the currently selected song
     */
    View currentView;
    /***
     * Keeps the reference of current song name
     */
    String songName;
    /***
     * Audio manage for controlling multiple audio streams
     */
    private AudioManager mAudioManager;
    /***
     * Pauses, resumes or stops the music as the audio focus changes
     */
    AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
                ImageView playImage = (ImageView) currentView.findViewById(R.id.play);
                playImage.setImageResource(R.drawable.play_button);
            }
            //Respond to GAIN FOCUS
            else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                // Focus loss pauses the player without touching isPaused, so on regaining focus
                // playback resumes only if the user had not paused it and a player is left.
                if (!isPaused && mediaPlayer != null) {
                    mediaPlayer.start();
                    ImageView playImage = (ImageView) currentView.findViewById(R.id.play);
                    playImage.setImageResource(R.drawable.pause);
                }
            }
            //Respond to LOSS FOCUS
            else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // Permanent loss releases the player and gives up focus. The null player makes the
                // next tap stream the song again.
                killMediaPlayer();
                ImageView playImage = (ImageView) currentView.findViewById(R.id.play);
                playImage.setImageResource(R.drawable.play_button);
                mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /***
         * Loads the xml file and generates ads on advertisement placeholder at the bottom
         */
        setContentView(R.layout.activity_music_classical);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        //Making a new audio manager to handle audio focus
        this.mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        /***
         * Songs shown in the list, each with its stream url
         */
        final ArrayList<Music> musicName = new ArrayList<>();
        musicName.add(new Music("Isnt. Dheere Dheere Se", "http://feeds.soundcloud.com/stream/421856184-uploader-00000000-dheere-dheere-se-instrumental-song.mp3", R.drawable.play_button));
        musicName.add(new Music("Isnt. Despacito", "http://feeds.soundcloud.com/stream/421856223-uploader-00000000-despacito.m4a", R.drawable.play_button));
        musicName.add(new Music("Isnt. Tum Hi Ho", "http://feeds.soundcloud.com/stream/421897944-uploader-00000000-tumhiho.mp3", R.drawable.play_button));
        musicName.add(new Music("Isnt. Mujhko Barsaat Banalo", "http://feeds.soundcloud.com/stream/421856718-uploader-00000000-mujhko-barsaat-bana-lo-instrumental-junooniyat-armaan-malik-himanshu-katara.mp3", R.drawable.play_button));
        musicName.add(new Music("Isnt. Baarish", "http://feeds.soundcloud.com/stream/426126348-uploader-00000000-baarish.m4a", R.drawable.play_button));
        musicName.add(new Music("Isnt. Kaun Tujhe", "http://feeds.soundcloud.com/stream/421856505-uploader-00000000-kauntujhe.m4a", R.drawable.play_button));
        musicName.add(new Music("Isnt. Kabhi Jo Badal", "http://feeds.soundcloud.com/stream/421856637-uploader-00000000-khabijobadalmp3.m4a", R.drawable.play_button));
        musicName.add(new Music("Isnt. Mere Humsafar", "http://feeds.soundcloud.com/stream/421856646-uploader-00000000-mere-humsafar-instrumental-song.mp3", R.drawable.play_button));
        musicName.add(new Music("Isnt. Suraj Hua Maddham", "http://feeds.soundcloud.com/stream/421856916-uploader-00000000-suraj-hua-maddham.mp3", R.drawable.play_button));
        musicName.add(new Music("Isnt. Baatoon Ko Teri", "http://feeds.soundcloud.com/stream/421906914-uploader-00000000-batoonkoterimp3.m4a", R.drawable.play_button));
        musicName.add(new Music("Isnt. Ban Ja Rani", "http://feeds.soundcloud.com/stream/421908321-uploader-00000000-banjarani.m4a", R.drawable.play_button));
        musicName.add(new Music("Isnt. Sanam Re", "http://feeds.soundcloud.com/stream/421909989-uploader-00000000-sanamre.m4a", R.drawable.play_button));
        musicName.add(new Music("Isnt. Dil Diyan", "http://feeds.soundcloud.com/stream/421912134-uploader-00000000-dildiyan.m4a", R.drawable.play_button));
        musicName.add(new Music("Isnt. Mere Rashke Kamar", "http://feeds.soundcloud.com/stream/422239026-uploader-00000000-mererashquekamar.m4a", R.drawable.play_button));
        musicName.add(new Music("Isnt. Mai Tenu Samjhawan", "http://feeds.soundcloud.com/stream/422239548-uploader-00000000-samjhawan.m4a", R.drawable.play_button));
        musicName.add(new Music("Isnt. Thujhme Rab Dikhta Hai", "http://feeds.soundcloud.com/stream/422240379-uploader-00000000-tujherabdikhtahai.m4a", R.drawable.play_button));
        musicName.add(new Music("Isnt. Yeh Sham Mastani", "http://feeds.soundcloud.com/stream/429665937-uploader-00000000-ye-sham-mastanii.m4a", R.drawable.play_button));
        musicName.add(new Music("Isnt. Gerua", "http://feeds.soundcloud.com/stream/429665646-uploader-00000000-inst-of-gerua.m4a", R.drawable.play_button));
        musicName.add(new Music("Isnt. Soch Na Saka", "http://feeds.soundcloud.com/stream/429665811-uploader-00000000-inst-of-soch-na-sake.m4a", R.drawable.play_button));
        musicName.add(new Music("Isnt. Pal Pal Dil Ke Pas", "http://feeds.soundcloud.com/stream/429665901-uploader-00000000-inst-of-pal-pal-dil-ke-pas.m4a", R.drawable.play_button));
        musicName.add(new Music("Isnt. O Mere Dil Ki Chain", "http://feeds.soundcloud.com/stream/429665523-uploader-00000000-inst-of-o-mere-dil-ki-chain.m4a", R.drawable.play_button));
        musicName.add(new Music("Isnt. Mere Dil Mein Aaj", "http://feeds.soundcloud.com/stream/429665736-uploader-00000000-inst-of-mere-dil-mein-aaj.m4a", R.drawable.play_button));
        musicName.add(new Music("Isnt. Tere Zikr", "http://feeds.soundcloud.com/stream/429665898-uploader-00000000-inst-of-terezikr.m4a", R.drawable.play_button));
        musicName.add(new Music("Isnt. Main Phit Bhi Tumko Chahumga", "http://feeds.soundcloud.com/stream/429665667-uploader-00000000-insto-main-phir-bhi-tumko-chahunga.m4a", R.drawable.play_button));

        // Adapter Class for loading the list view with the list of music and names
        MusicAdapter musicListAdapter = new MusicAdapter(this, musicName);
        // List view setting up with music stock list
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(musicListAdapter);

        listView.setVerticalScrollBarEnabled(false);

        // Replaces the manager fetched above with one from the application context; focus is
        // requested and abandoned through this field.
        this.mAudioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Music music = musicName.get(position);
                // Reset the previously selected row's icon and spinner before switching to the
                // tapped row.
                if (currentView != null) {
                    //if any other views are visible and user clicks onto on another item, it should
                    //change back to its initial state
                    ImageView playImage = (ImageView) currentView.findViewById(R.id.play);
                    playImage.setImageResource(R.drawable.play_button);
                    ProgressBar progressBar = (ProgressBar) currentView.findViewById(R.id.progressBar);
                    progressBar.setVisibility(View.INVISIBLE);
                }
                // Every notification uses id 1, so this clears the previous song's entry before
                // the new request.
                cancelNotification(getApplicationContext(), 1);
                currentView = view;
                // Set before the task runs, because notification() reads songName for its title
                // and ticker.
                songName = music.getMusicName();
                ProgressBar progressBar = (ProgressBar) currentView.findViewById(R.id.progressBar);
                progressBar.setVisibility(View.VISIBLE);
                // AsyncTask takes one parameter type, so the url and the list position travel
                // together.
                urlWithPosition data = new urlWithPosition(music.getPlayId(), position);
                MusicAsyncTask task = new MusicAsyncTask();
                task.execute(data);
            }
        });
    }

    /***
     * Leaving the screen stops the music: the player is released, the notification cleared and
     * the audio focus given up
     */
    @Override
    protected void onDestroy() {
        killMediaPlayer();
        cancelNotification(getApplicationContext(), 1);
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        super.onDestroy();
    }

    /***
     * Releases the previous media player object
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

    /***
     * Toggles pause/play when the same song is tapped again, otherwise
     * streams the given url in a new media player
     */
    private void playAudio(String url, int pos) throws Exception {
        // Toggle only when the same row is tapped and a player still exists. lastPos starts at
        // -100, which no list position equals, so the first tap always builds a player. After the
        // player has been released, a tap on the same row streams it again from the start.
        if (lastPos == pos && mediaPlayer != null) {
            // Tells onPostExecute to set the icon from isPaused rather than treat this as a new
            // start.
            fail = 3;
            if (mediaPlayer.isPlaying()) {

                notification("Paused");
                mediaPlayer.pause();
                isPaused = true;
            } else {
                isPaused = false;
                mediaPlayer.start();
                notification("Playing");
            }
        } else {
            lastPos = pos;
            // The previous stream is released before the new one is built, so only one song plays
            // at a time.
            killMediaPlayer();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(url);
            // prepare() blocks until enough of the stream is buffered, which is why playAudio runs
            // inside doInBackground.
            mediaPlayer.prepare();
            // Focus is requested only after a successful prepare. A denied request releases the
            // player, so tapping the same row again streams it and asks for focus anew.
            int result = mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            //If requesting audiofocus has succeeded, start
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                fail=0;
                isPaused = false;
                mediaPlayer.start();
            }else{
                fail=1;
                killMediaPlayer();
            }


        }
    }

    /***
     * Prepares and plays the music off the main thread,
     * then updates the list item and notification
     */
    private class MusicAsyncTask extends AsyncTask<urlWithPosition, Void, Void> {

        @Override
        protected Void doInBackground(urlWithPosition... musicUrl) {
            try {
                String url = musicUrl[0].getUrl();
                int pos = musicUrl[0].getPos();
                playAudio(url, pos);
            } catch (Exception e) {
                // Any failure (bad url, network error, prepare error) maps to 1, which shows the
                // error toast. The broken player is released, so the next tap streams the song
                // again.
                fail = 1;
                killMediaPlayer();
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread, so the row views can be updated here.
            ProgressBar progressBar = (ProgressBar) currentView.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.INVISIBLE);
            // On completion the icon is reset, the player released, the notification cleared and
            // the audio focus given up. A failed request leaves no player to listen to.
            if (mediaPlayer != null) {
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        ImageView playImage = (ImageView) currentView.findViewById(R.id.play);
                        playImage.setImageResource(R.drawable.play_button);
                        killMediaPlayer();
                        cancelNotification(getApplicationContext(), 1);
                        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
                    }
                });
            }
            //update the expected responses accordingly with the result variable
            if (fail == 1) {
                ImageView playImage = (ImageView) currentView.findViewById(R.id.play);
                playImage.setImageResource(R.drawable.play_button);
                Toast.makeText(ClassicalMusic.this, "Ooops! Something went wrong, try again later!", Toast.LENGTH_SHORT).show();

            } else if (fail == 0) {
                notification("Playing");
                ImageView playImage = (ImageView) currentView.findViewById(R.id.play);
                playImage.setImageResource(R.drawable.pause);

            } else if (fail == 3) {
                if (isPaused) {
                    ImageView playImage = (ImageView) currentView.findViewById(R.id.play);
                    playImage.setImageResource(R.drawable.play_button);

                } else {
                    ImageView playImage = (ImageView) currentView.findViewById(R.id.play);
                    playImage.setImageResource(R.drawable.pause);

                }
            }
        }
    }

    /**
     * Posts or replaces notification id 1 with the current song name and the given state;
     * cancelNotification with id 1 removes the same entry.
     */
    public void notification(String state) {
        // Builder for the playback notification
        NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(), "M_CH_ID");
        // Auto-cancel removes the entry when it is tapped, and not being ongoing lets the user
        // swipe it away.
        notification.setAutoCancel(true).setOngoing(false).setDefaults(Notification.DEFAULT_LIGHTS).setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.notification_bar)
                .setTicker(songName + ": " + state).setPriority(Notification.PRIORITY_MAX).setContentTitle(songName).setContentText(state);

        // Create the notification manager
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // Put notification in the Notification Tray
        notificationManager.notify(1, notification.build());
    }

    /**
     * Removes the notification with the given id; every caller here passes 1.
     */
    public void cancelNotification(Context ctx, int notifyId) {
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(notifyId);
    }

}
