package com.calviTia.vBooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final AudioManager audio =
            (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);

    /** Sets ring, media and alarm volumes (max 7 each), then launches through create, start and resume. */
    private MainActivity launch(int ring, int media, int alarm) {
        audio.setStreamVolume(AudioManager.STREAM_RING, ring, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, media, 0);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, alarm, 0);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void assertSlider(MainActivity activity, int id, int max, int progress) {
        SeekBar bar = activity.findViewById(id);
        assertEquals(max, bar.getMax());
        assertEquals(progress, bar.getProgress());
    }

    private static void assertBoostShown(MainActivity activity, int art, int textVisibility) {
        View button = activity.findViewById(R.id.button_boost);
        assertEquals(art, shadowOf(button.getBackground()).getCreatedFromResId());
        assertEquals(textVisibility, activity.findViewById(R.id.text_boost).getVisibility());
    }

    @Test
    public void launchShowsTheStreamVolumesAndBackCloses() {
        MainActivity activity = launch(3, 5, 2);

        assertSlider(activity, R.id.ring_volume, audio.getStreamMaxVolume(AudioManager.STREAM_RING), 3);
        assertSlider(activity, R.id.media_volume, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 5);
        assertSlider(activity, R.id.alarm_volume, audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), 2);
        assertBoostShown(activity, R.drawable.v_booster, View.INVISIBLE);
        assertFalse(activity.boost);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
