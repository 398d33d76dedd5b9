package com.daldato.outerads.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.daldato.outerads.video.gif.GifView;
import com.daldato.outerads.video.video.VideoView;
import com.daldato.outerads.video.video.VideoViewWithController;
import com.global.carloop.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each test puts its media views into a fresh activity whose content is a plain FrameLayout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaViewsTest {
    private static final String VIDEO = "http://127.0.0.1/video.mp4";
    private static final String OTHER = "http://127.0.0.1/other.mp4";

    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        // Robolectric's player needs media info for every data source it plays. Each URL here
        // lasts 1000 ms and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(VIDEO)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(OTHER)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void gifPlaysItsLoopsAndStops() throws Exception {
        File gif = new File(activity.getCacheDir(), "two_frames.gif");
        try (InputStream in = getClass().getResourceAsStream("/media/two_frames.gif")) {
            Files.copy(in, gif.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        GifView view = new GifView(activity);
        root.addView(view);
        final int[] stops = {0};
        view.setListener(() -> stops[0]++);
        view.setCount(1, true);
        // Robolectric's graphics decode no GIF animation, so the view shows the file as a still
        view.setGifPath(gif.getPath());
        assertTrue(view.getDrawable() != null);
        view.play();
        assertTrue(view.isPlaying());
        view.stop();
        // A second stop on a stopped view must not fire the listener again, so stops stays at 1.
        view.stop();
        assertTrue(view.isPaused());
        assertEquals(1, stops[0]);
    }

    @Test
    public void videoViewPreparesPlaysPausesAndCompletes() {
        VideoView view = new VideoView(activity);
        root.addView(view);
        final boolean[] completed = {false};
        view.setOnCompletionListener(mp -> completed[0] = true);
        // play fails until a surface exists.
        assertFalse(view.play(VIDEO));
        view.surfaceCreated(view.getHolder());
        assertTrue(view.play(VIDEO));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isPlaying());
        assertTrue(view.pause());
        assertFalse(view.isPlaying());
        assertTrue(view.resume());
        // Two seconds run past the 1000 ms length, so completion must have fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(completed[0]);
        view.releaseMediaPlayer();
    }

    @Test
    public void aNewSurfaceResumesTheSameVideoWhereItWasAndAnotherFromItsStart() {
        VideoView view = new VideoView(activity);
        root.addView(view);
        final List<Integer> seeks = new ArrayList<>();
        view.setOnSeekCompleteListener(mp -> seeks.add(mp.getCurrentPosition()));
        view.surfaceCreated(view.getHolder());
        assertTrue(view.play(VIDEO));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        view.surfaceDestroyed(view.getHolder());
        view.surfaceCreated(view.getHolder());
        assertTrue(view.play(OTHER));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // A different URL on a new surface starts from 0, so no seek happens.
        assertTrue(seeks.toString(), seeks.isEmpty());
        assertTrue(view.isPlaying());

        view.surfaceDestroyed(view.getHolder());
        view.surfaceCreated(view.getHolder());
        assertTrue(view.play(OTHER));
        shadowOf(Looper.getMainLooper()).idle();
        // The same URL on a new surface seeks back to where it stopped, which is 300 ms after the
        // last start.
        assertEquals(Arrays.asList(300), seeks);
        view.releaseMediaPlayer();
    }

    @Test
    public void controllerInflatesItsControlsAndPlaysTheUrl() {
        VideoViewWithController view = new VideoViewWithController(activity);
        root.addView(view);
        assertTrue(view.findViewById(R.id.video_seekBar) instanceof SeekBar);
        view.setVideoUrl(VIDEO);
        final boolean[] completed = {false};
        view.setOnVideoViewCallback(() -> completed[0] = true);
        view.startPlay();
        // Android creates the player's surface when the view is shown; the player then starts
        VideoView player = (VideoView) ((ViewGroup) view.findViewById(R.id.video_container)).getChildAt(0);
        player.surfaceCreated(player.getHolder());
        // Two seconds cover the whole 1000 ms clip. On completion the play button shows and the
        // callback fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View play = view.findViewById(R.id.play_or_pause);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertTrue(completed[0]);

        // the user drags the bar while the video plays on: it seeks to where the drag ended
        view.startPlay();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        final List<Integer> seeks = new ArrayList<>();
        player.setOnSeekCompleteListener(mp -> seeks.add(mp.getCurrentPosition()));
        SeekBar bar = view.findViewById(R.id.video_seekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        drag.onProgressChanged(bar, 700, true);
        // Time passes during the drag to show that no seek happens before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        drag.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        // The seek goes to the position where the drag ended, not to where playback had moved on
        // to.
        assertEquals(Arrays.asList(700), seeks);
    }
}
