/*
 * Drives MainActivity under Robolectric, with RecordingEqualizer standing in for Equalizer, and
 * checks four things: the ring, media and alarm sliders mirror their streams; the boost button
 * raises the streams and equalizer bands, then puts back the launch volumes; an equalizer failure
 * shows a toast and leaves boost off; and a rate prompt appears from the second launch on. Every
 * test starts through launch, which writes the stream volumes before the activity is built.
 * Assertions then read volumes, slider state, the boost flag and the recorded equalizers back.
 */
package com.calviTia.vBooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingEqualizer.class)
public class MainActivityTest {
    private static final int RING = AudioManager.STREAM_RING;
    private static final int MEDIA = AudioManager.STREAM_MUSIC;
    private static final int ALARM = AudioManager.STREAM_ALARM;
    /**
     * Volumes are set and read through the application's AudioManager, and the assertions count on
     * the activity's changes showing up here.
     */
    private final AudioManager audio =
            (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);

    /**
     * The shadow's list and flags are static, so they survive from one test to the next. Clearing
     * them here keeps last() and the failure switches from leaking between tests.
     */
    @Before
    public void resetEqualizers() {
        RecordingEqualizer.made.clear();
        RecordingEqualizer.broken = false;
        RecordingEqualizer.refused = false;
    }

    /** Sets the ring, media and alarm volumes, then launches through create, start and resume. */
    private MainActivity launch(int ring, int media, int alarm) {
        // The volumes are written before buildActivity so that creation finds them; launching at
        // 3, 5, 2 makes the sliders start there.
        audio.setStreamVolume(RING, ring, 0);
        audio.setStreamVolume(MEDIA, media, 0);
        audio.setStreamVolume(ALARM, alarm, 0);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private SeekBar slider(MainActivity activity, int stream) {
        // Any stream other than ring or media falls through to the alarm slider.
        return activity.findViewById(stream == RING ? R.id.ring_volume
                : stream == MEDIA ? R.id.media_volume : R.id.alarm_volume);
    }

    /** The stream is at volume, and its slider spans the stream's range and stands on volume. */
    private void assertVolume(MainActivity activity, int stream, int volume) {
        assertEquals(volume, audio.getStreamVolume(stream));
        assertEquals(audio.getStreamMaxVolume(stream), slider(activity, stream).getMax());
        assertEquals(volume, slider(activity, stream).getProgress());
    }

    private void assertVolumes(MainActivity activity, int ring, int media, int alarm) {
        assertVolume(activity, RING, ring);
        assertVolume(activity, MEDIA, media);
        assertVolume(activity, ALARM, alarm);
    }

    private static void assertBoostShown(MainActivity activity, boolean boost) {
        View button = activity.findViewById(R.id.button_boost);
        // The boost state is read from the drawable resource the button background was built from,
        // plus the label's visibility and the activity's own boost field.
        assertEquals(boost ? R.drawable.boom : R.drawable.v_booster,
                shadowOf(button.getBackground()).getCreatedFromResId());
        assertEquals(boost ? View.VISIBLE : View.INVISIBLE,
                activity.findViewById(R.id.text_boost).getVisibility());
        assertEquals(boost, activity.boost);
    }

    @Test
    public void launchShowsTheStreamVolumesAndBackCloses() {
        MainActivity activity = launch(3, 5, 2);

        assertVolumes(activity, 3, 5, 2);
        assertBoostShown(activity, false);

        // Back is checked only through isFinishing after the call.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void boostRaisesStreamsAndBandsThenPutsBackTheLaunchVolumes() {
        MainActivity activity = launch(3, 5, 2);
        View button = activity.findViewById(R.id.button_boost);

        button.performClick();
        assertVolumes(activity, audio.getStreamMaxVolume(RING), audio.getStreamMaxVolume(MEDIA),
                audio.getStreamMaxVolume(ALARM));
        // last() is the most recently constructed equalizer, so this is the one the boost click
        // made.
        Equalizer equalizer = RecordingEqualizer.last();
        RecordingEqualizer shadow = Shadow.extract(equalizer);
        // A band written twice leaves one map entry, so equal sizes mean every band was set at
        // least once.
        assertEquals(equalizer.getNumberOfBands(), shadow.bandLevels.size());
        // The shadow's range is -1500..1500, so 1500 on every band is the top of the range the
        // activity read.
        for (short level : shadow.bandLevels.values()) assertEquals(1500, level);
        assertTrue(equalizer.getEnabled());
        assertBoostShown(activity, true);

        // The second click brings back 3, 5, 2, the volumes from before boost, not some fixed
        // level.
        button.performClick();
        assertVolumes(activity, 3, 5, 2);
        assertFalse(RecordingEqualizer.last().getEnabled());
        assertBoostShown(activity, false);
    }

    @Test
    public void eachSliderSetsItsOwnStreamAndLeavesBoostBelowItsMax() {
        MainActivity activity = launch(3, 5, 2);

        // Each slider change leaves the other two streams where they were, which shows each slider
        // is tied to its own stream.
        slider(activity, RING).setProgress(1);
        assertVolumes(activity, 1, 5, 2);
        slider(activity, MEDIA).setProgress(6);
        assertVolumes(activity, 1, 6, 2);
        slider(activity, ALARM).setProgress(4);
        assertVolumes(activity, 1, 6, 4);

        activity.findViewById(R.id.button_boost).performClick();
        assertBoostShown(activity, true);
        // Moving a slider while boosted ends boost and disables the equalizer, as well as setting
        // that stream.
        slider(activity, MEDIA).setProgress(6);
        assertVolume(activity, MEDIA, 6);
        assertFalse(RecordingEqualizer.last().getEnabled());
        assertBoostShown(activity, false);
    }

    @Test
    public void failingEqualizerShowsTheConflictToastAndTheNextClickTriesAgain() {
        // With refused set, the Equalizer constructor throws, so no equalizer is ever made for
        // this click.
        RecordingEqualizer.refused = true;
        MainActivity activity = launch(3, 5, 2);
        View button = activity.findViewById(R.id.button_boost);
        button.performClick();
        assertEquals("There is a Conflict with another APP", ShadowToast.getTextOfLatestToast());
        // The failed boost leaves every stream at its launch volume.
        assertVolumes(activity, 3, 5, 2);
        assertBoostShown(activity, false);

        RecordingEqualizer.refused = false;
        // With broken set, construction succeeds but reading the band range throws; this still
        // gives a toast, the second one, and no boost.
        RecordingEqualizer.broken = true;
        button.performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertVolumes(activity, 3, 5, 2);
        assertBoostShown(activity, false);

        RecordingEqualizer.broken = false;
        // With both flags cleared, the same button boosts, so one failure does not stop later
        // attempts.
        button.performClick();
        assertBoostShown(activity, true);
        // Ending boost still puts back the volumes and clears the flag while new equalizers are
        // refused.
        RecordingEqualizer.refused = true;
        button.performClick();
        assertVolumes(activity, 3, 5, 2);
        assertBoostShown(activity, false);
    }

    @Test
    public void secondLaunchPromptsToRateUntilTheRateButtonIsUsed() {
        // The first launch counts itself in the "apprater" preferences without prompting. Those
        // preferences persist across launches within one test because the application is shared.
        launch(3, 5, 2);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, RuntimeEnvironment.getApplication()
                .getSharedPreferences("apprater", Context.MODE_PRIVATE).getLong("launch_count", 0));

        MainActivity second = launch(3, 5, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rate Volume Booster", shadowOf(dialog).getTitle());

        // The rate button starts a VIEW intent and dismisses the dialog.
        dialog.findViewById(R.id.rate_button_2).performClick();
        Intent intent = shadowOf(second).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://apps.opera.com/en_bg/volume_booster_r9001.html?dm=1&multi=1",
                intent.getDataString());
        assertFalse(dialog.isShowing());

        // After rating, a further launch shows no new dialog, so the latest is still the one from
        // the second launch.
        launch(3, 5, 2);
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void remindMeLaterOnlyDismissesAndThePromptComesBack() {
        launch(3, 5, 2);
        MainActivity second = launch(3, 5, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();

        // The other dialog button closes the prompt without starting any activity.
        dialog.findViewById(R.id.rate_button).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(second).getNextStartedActivity());

        // Because no rating was recorded, the next launch builds and shows a new dialog.
        launch(3, 5, 2);
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
