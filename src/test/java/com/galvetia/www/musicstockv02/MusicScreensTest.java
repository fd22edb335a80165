/*
 * Runs the same playback checks once for each music screen, supplied as a class and its expected
 * track count. Before each test, AsyncTask work is parked on a paused executor and every
 * MediaPlayer the app creates is collected. Taps are driven through tap(), which runs the queued
 * background work and then idles the main looper. This lets a test look at a row before the work
 * runs and again once it is finished. Row icons, the notification and the shadow audio manager's
 * focus records are read back to judge the outcome.
 */
package com.galvetia.www.musicstockv02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the two music screens do, each run through its own class.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class MusicScreensTest {
    /**
     * Serves as both the fake stream length given to each player and the clock advance that lets a
     * track run to its end.
     */
    private static final int TRACK_MS = 60000;

    @Parameters(name = "{1} tracks")
    public static List<Object[]> screens() {
        // One row per screen: the class to open and how many tracks its list must hold.
        return Arrays.asList(new Object[][] {{ClassicalMusic.class, 24}, {Miscellananeous.class, 29}});
    }

    private final Class<? extends Activity> screen;
    private final int trackCount;
    /**
     * Background tasks wait here until runAll(), so a test can inspect the row while the track is
     * still loading.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    /**
     * Filled in creation order, so an index counts players created, not tracks. In the failure
     * test, index 1 belongs to track 2 and index 3 to track 3.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<? extends Activity> controller;
    private Activity activity;
    private ListView listView;
    private ShadowAudioManager audio;

    public MusicScreensTest(Class<? extends Activity> screen, int trackCount) {
        this.screen = screen;
        this.trackCount = trackCount;
    }

    @Before
    public void openScreen() {
        // Set before setup() so that tasks started while the screen opens also land on the paused
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        controller = Robolectric.buildActivity(screen).setup();
        activity = controller.get();
        listView = (ListView) activity.findViewById(R.id.listView);
        audio = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
        // The list must exist before its tracks' sources can be registered. Each gets a 60000 ms
        // duration and no preparation delay, so playback starts at once.
        for (int i = 0; i < listView.getCount(); i++) {
            ShadowMediaPlayer.addMediaInfo(source(i), new MediaInfo(TRACK_MS, 0));
        }
    }

    @Test
    public void listsItsTracksEachWithThePlayIcon() {
        assertEquals(trackCount, listView.getCount());
        for (int i = 0; i < trackCount; i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            assertEquals(track(i).getMusicName(), ((TextView) row.findViewById(R.id.musicName)).getText());
            assertEquals(R.drawable.play_button, icon(row));
        }
    }

    @Test
    public void tappingARowPlaysItsTrackOffTheUiThread() {
        View row = row(0);
        // Before the background part runs, the spinner must already show and no player may exist,
        // which shows the player is created off the UI thread.
        listView.performItemClick(row, 0, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.progressBar).getVisibility());
        assertTrue(players.isEmpty());

        finishTask();
        assertEquals(View.INVISIBLE, row.findViewById(R.id.progressBar).getVisibility());
        assertEquals(source(0), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, audio.getLastAudioFocusRequest().durationHint);
        assertEquals(R.drawable.pause, icon(row));
        assertNotification(track(0).getMusicName(), "Playing");
    }

    @Test
    public void tappingThePlayingRowAgainPausesThenResumes() {
        // The second tap on the same row pauses, and the third resumes the same player; the size
        // check shows no second player was created.
        View row = tap(0);
        tap(0);
        assertFalse(players.get(0).isPlaying());
        assertEquals(R.drawable.play_button, icon(row));
        assertNotification(track(0).getMusicName(), "Paused");

        tap(0);
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        assertEquals(R.drawable.pause, icon(row));
        assertNotification(track(0).getMusicName(), "Playing");
    }

    @Test
    public void tappingAnotherRowReleasesTheFirstPlayerAndPlaysTheNewTrack() {
        View first = tap(0);
        View second = tap(1);
        assertEquals(R.drawable.play_button, icon(first));
        assertEquals(State.END, shadowOf(players.get(0)).getState());
        assertTrue(players.get(1).isPlaying());
        assertEquals(R.drawable.pause, icon(second));
        assertNotification(track(1).getMusicName(), "Playing");
    }

    @Test
    public void aFailingStreamOrDeniedFocusKeepsThePlayIconAndShowsTheError() {
        tap(0);
        AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
        // Track 2's source is made to throw on loading, so its tap leaves the play icon, shows the
        // error toast and posts no notification.
        ShadowMediaPlayer.addException(source(2), new IOException("network error"));
        View failing = tap(2);
        assertEquals(R.drawable.play_button, icon(failing));
        assertEquals("Ooops! Something went wrong, try again later!", ShadowToast.getTextOfLatestToast());
        assertNull(notification());

        // The broken player is released: focus still held from the first track finds no player,
        // and tapping the row again streams it anew.
        assertEquals(State.END, shadowOf(players.get(1)).getState());
        // The listener still held from track 0 must find no player to pause or resume after the
        // failure.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // The reset clears the registered exception along with the create listener and all media
        // info, so both are registered again and only track 2 is given a source.
        ShadowMediaPlayer.resetStaticState();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.addMediaInfo(source(2), new MediaInfo(TRACK_MS, 0));
        tap(2);
        assertTrue(players.get(2).isPlaying());
        assertEquals(R.drawable.pause, icon(failing));

        ShadowToast.reset();
        // With focus refused, track 3's player is created but never started, and the row keeps the
        // play icon.
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        View denied = tap(3);
        assertFalse(players.get(3).isPlaying());
        assertEquals(R.drawable.play_button, icon(denied));
        assertEquals("Ooops! Something went wrong, try again later!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void audioFocusChangesPauseResumeOrReleaseThePlayer() {
        View row = tap(0);
        AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
        // A transient loss pauses, and regaining focus resumes because the pause was not the
        // user's.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(players.get(0).isPlaying());
        assertEquals(R.drawable.play_button, icon(row));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(players.get(0).isPlaying());
        assertEquals(R.drawable.pause, icon(row));

        // Paused by the user: a focus regain leaves it paused.
        tap(0);
        // After the user's pause, a ducking loss followed by a gain must leave the track paused.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(players.get(0).isPlaying());
        assertEquals(R.drawable.play_button, icon(row));

        // A permanent loss releases the player and abandons focus with the same listener that
        // requested it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(State.END, shadowOf(players.get(0)).getState());
        assertSame(focus, audio.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void trackEndResetsTheRowReleasesThePlayerAndGivesUpFocus() {
        View row = tap(0);
        // Advancing the main looper by the track length lets the shadow player reach completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_MS));
        assertEquals(R.drawable.play_button, icon(row));
        assertEquals(State.END, shadowOf(players.get(0)).getState());
        assertNull(notification());
        assertSame(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void closingTheScreenReleasesThePlayerAndGivesUpFocus() {
        tap(0);
        // The full teardown must release the player, cancel the notification and give up focus.
        controller.pause().stop().destroy();
        assertEquals(State.END, shadowOf(players.get(0)).getState());
        assertNull(notification());
        assertSame(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
    }

    private Music track(int position) {
        return (Music) listView.getItemAtPosition(position);
    }

    private DataSource source(int position) {
        return DataSource.toDataSource(track(position).getPlayId());
    }

    private View row(int position) {
        // getChildAt counts from the first visible row, so only rows on screen have a view here.
        return listView.getChildAt(position - listView.getFirstVisiblePosition());
    }

    /**
     * Taps a row and runs its task to the end: the background part, then the UI part.
     */
    private View tap(int position) {
        View row = row(position);
        // The row position is passed again as the item id.
        listView.performItemClick(row, position, position);
        finishTask();
        return row;
    }

    private void finishTask() {
        // The background part must run before the looper is idled, because its result is what the
        // UI part posts.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int icon(View row) {
        // Reports which drawable resource the icon was last set from, to tell the play icon from
        // the pause icon.
        return shadowOf(((ImageView) row.findViewById(R.id.play)).getDrawable()).getCreatedFromResId();
    }

    private Notification notification() {
        // The screens' notification is looked up by id 1; null means none is posted.
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private void assertNotification(String title, String state) {
        assertEquals(title, notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(state, notification().extras.getString(Notification.EXTRA_TEXT));
    }
}
