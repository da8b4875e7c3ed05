/*
 * Turns three sliders and one button into a volume booster. The sliders set the ring, media and
 * alarm stream volumes directly. The button toggles between two states: a boosted one, where every
 * stream goes to its maximum and a global equalizer has all bands raised to their top level, and a
 * normal one that restores the levels read at startup. onClick, setEqualizer, resetEqualizer and
 * the slider callback share the boost flag, the equalizer and the saved volumes, and lowering any
 * slider below its maximum drops the boost. Each launch is also counted, and a rating dialog may
 * be shown.
 */
package com.calviTia.vBooster;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.searchboxsdk.android.StartAppSearch;
import com.startapp.android.publish.StartAppAd;

public class MainActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Created with the activity instance at construction, before onCreate runs; the lifecycle
     * methods below forward onResume, onPause and back presses to it.
     */
    private StartAppAd startAppAd = new StartAppAd(this);
    /**
     * Ring, media and alarm levels are saved in setVolumes during onCreate and nowhere else, so
     * onClick restores those startup levels and later slider moves are not kept here.
     */
    int ringVolume;
    /**
     * Stream maxima, also read once in setVolumes; they set each slider's range and are the levels
     * the boost applies.
     */
    int alarmMaxVolume;
    int mediaVolume;
    int ringMaxVolume;
    /**
     * True only after setEqualizer finishes without an exception; resetEqualizer clears it.
     */
    boolean boost;
    Button button;
    /**
     * tV and sB are reused for several views; after onCreate tV refers to text_boost, which
     * resetEqualizer relies on without looking it up again.
     */
    TextView tV;
    SeekBar sB;
    int alarmVolume;
    int mediaMaxVolume;
    Typeface face;
    // The one equalizer this activity holds. Whoever makes a new one releases the old one first.
    Equalizer equalizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        StartAppAd.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID");
        StartAppSearch.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID");
        setContentView(R.layout.activity_main);
        StartAppSearch.showSearchBox(this);
        face = Typeface.createFromAsset(getAssets(), "fonts/one_trick_pony.ttf");
        tV = (TextView) findViewById(R.id.header);
        tV.setTypeface(face);
        tV = (TextView) findViewById(R.id.text_boost);
        tV.setTypeface(face);
        // button and tV must be assigned before setVolumes, because its first step,
        // resetEqualizer, uses both fields directly.
        button = (Button) findViewById(R.id.button_boost);
        button.setBackgroundResource(R.drawable.v_booster);
        button.setOnClickListener(this);
        sB = (SeekBar)findViewById(R.id.ring_volume);
        sB.setOnSeekBarChangeListener(this);
        sB = (SeekBar)findViewById(R.id.media_volume);
        sB.setOnSeekBarChangeListener(this);
        sB = (SeekBar)findViewById(R.id.alarm_volume);
        sB.setOnSeekBarChangeListener(this);
        // Each setProgress in setVolumes that changes a slider's value calls onProgressChanged,
        // which writes the same level back to the stream and calls resetEqualizer again when it is
        // below the maximum.
        setVolumes();
        app_launched(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        startAppAd.onResume();
    }
    @Override
    public void onBackPressed() {
        startAppAd.onBackPressed();
        super.onBackPressed();
    }
    @Override
    public void onPause() {
        super.onPause();
        startAppAd.onPause();
    }

    // RATING BOX


    private static final String APP_TITLE = "Volume Booster";// App Name
    /**
     * With zero days the time check always passes, so whether the dialog appears depends only on
     * the launch count.
     */
    private static final int DAYS_UNTIL_PROMPT = 0;//Min number of days
    private static final int LAUNCHES_UNTIL_PROMPT = 2;//Min number of launches

    /**
     * Counts launches in the apprater preferences and shows the rating dialog from the second
     * launch on; once dontshowagain is set it returns at once and stops counting. Example: the
     * first launch stores count 1 and the current time with no dialog; the second stores 2 and,
     * with 0 days, shows the dialog.
     */
    public void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) { return ; }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no first-launch time has been stored yet, so the current time is recorded
        // once.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(mContext, editor);
            }
        }
        // Commits the count and first-launch time; showRateDialog returns without waiting for the
        // user, so this runs while the dialog is still open.
        editor.commit();
    }

    /**
     * rate_button only closes the dialog, so the prompt comes back on the next launch;
     * rate_button_2 opens a web page with ACTION_VIEW and sets dontshowagain through the same
     * editor.
     */
    public void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle("Rate " + APP_TITLE);

        dialog.setContentView(R.layout.rate_dialog);

        Button b = (Button) dialog.findViewById(R.id.rate_button);

        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button b1 = (Button) dialog.findViewById(R.id.rate_button_2);
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.opera.com/en_bg/volume_booster_r9001.html?dm=1&multi=1")));
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    /**
     * Toggles the boost. When boosted, it restores the saved stream levels, moves the sliders to
     * them and disables the equalizer; otherwise it starts the boost. A slider whose value changes
     * here also calls onProgressChanged, which resets again for any level below its maximum.
     */
    public void onClick(View v) {
        AudioManager aM = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (boost)
        {
            aM.setStreamVolume(AudioManager.STREAM_ALARM, alarmVolume, 0);
            aM.setStreamVolume(AudioManager.STREAM_MUSIC, mediaVolume, 0);
            aM.setStreamVolume(AudioManager.STREAM_RING, ringVolume, 0);
            sB = (SeekBar)findViewById(R.id.ring_volume);
            sB.setProgress(ringVolume);
            sB = (SeekBar)findViewById(R.id.media_volume);
            sB.setProgress(mediaVolume);
            sB = (SeekBar)findViewById(R.id.alarm_volume);
            sB.setProgress(alarmVolume);
            resetEqualizer();
        }
        else{
            setEqualizer();
        }

    }
    /**
     * Releases any previous equalizer and creates one with priority 0 on session 0, the global
     * output mix. It then raises every band to the second element of getBandLevelRange, the top of
     * the range in millibels. If any step throws, a toast is shown and boost stays false.
     */
    private  void setEqualizer()
    {
        AudioManager aM = (AudioManager)getSystemService(AUDIO_SERVICE);
        button = (Button) findViewById(R.id.button_boost);
        tV = (TextView) findViewById(R.id.text_boost);
        try{
            if (equalizer != null) equalizer.release();
            equalizer = new Equalizer(0,0);
            short numberOfBands = equalizer.getNumberOfBands();
            short[] maxLevel = equalizer.getBandLevelRange();
            button.setBackgroundResource(R.drawable.boom);
            for (short i = 0; i < numberOfBands  ; i++) {
                equalizer.setBandLevel(i, maxLevel[1]);
            }
            equalizer.setEnabled(true);
            tV.setVisibility(View.VISIBLE);
            aM.setStreamVolume(AudioManager.STREAM_ALARM, alarmMaxVolume, 0);
            aM.setStreamVolume(AudioManager.STREAM_MUSIC, mediaMaxVolume, AudioManager.FLAG_PLAY_SOUND);
            aM.setStreamVolume(AudioManager.STREAM_RING, ringMaxVolume, 0);
            // The sliders end at their maxima, so onProgressChanged sees progress equal to the
            // maximum and leaves the boost in place.
            sB = (SeekBar)findViewById(R.id.ring_volume);
            sB.setProgress(ringMaxVolume);
            sB = (SeekBar)findViewById(R.id.media_volume);
            sB.setProgress(mediaMaxVolume);
            sB = (SeekBar)findViewById(R.id.alarm_volume);
            sB.setProgress(alarmMaxVolume);
            boost = true;
        }catch (Exception e){
            Toast toast = Toast.makeText(getApplicationContext(), "There is a Conflict with another APP",
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
    /**
     * Returns the button and label to the normal look, replaces the held equalizer with a new
     * disabled one and clears boost, even when creating the new one fails.
     */
    private void resetEqualizer()
    {
        button.setBackgroundResource(R.drawable.v_booster);
        tV.setVisibility(View.INVISIBLE);
        if (equalizer != null) equalizer.release();
        try{
            equalizer = new Equalizer(0,0);
            equalizer.setEnabled(false);
        }catch (Exception e){
            // Another app holds the global mix. This activity's own equalizer is already released.
        }
        boost = false;
    }
    /**
     * Resets the boost, reads each stream's maximum and current level into the fields, and sets
     * each slider's maximum before its progress so the level falls inside the range.
     */
    private void setVolumes()
    {
        resetEqualizer();
        AudioManager aM = (AudioManager)getSystemService(AUDIO_SERVICE);
        alarmMaxVolume = aM.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        alarmVolume = aM.getStreamVolume(AudioManager.STREAM_ALARM);
        mediaMaxVolume = aM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mediaVolume = aM.getStreamVolume(AudioManager.STREAM_MUSIC);
        ringMaxVolume = aM.getStreamMaxVolume(AudioManager.STREAM_RING);
        ringVolume = aM.getStreamVolume(AudioManager.STREAM_RING);
        sB = (SeekBar)findViewById(R.id.ring_volume);
        sB.setMax(ringMaxVolume);
        sB.setProgress(ringVolume);
        sB = (SeekBar)findViewById(R.id.media_volume);
        sB.setMax(mediaMaxVolume);
        sB.setProgress(mediaVolume);
        sB = (SeekBar)findViewById(R.id.alarm_volume);
        sB.setMax(alarmMaxVolume);
        sB.setProgress(alarmVolume);
    }

    /**
     * Writes the slider value to its stream whether the change came from the user or from code.
     * Example: with a media maximum of 15, moving the slider to 14 sets the stream to 14 and calls
     * resetEqualizer; moving back to 15 does not boost again.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        AudioManager aM = (AudioManager)getSystemService(AUDIO_SERVICE);
        switch(seekBar.getId()){
            case R.id.ring_volume:
                aM.setStreamVolume(AudioManager.STREAM_RING, progress, AudioManager.FLAG_PLAY_SOUND);
                if (progress < ringMaxVolume) resetEqualizer();
                break;
            case R.id.media_volume:
                aM.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
                if (progress < mediaMaxVolume) resetEqualizer();
                break;
            case R.id.alarm_volume:
                aM.setStreamVolume(AudioManager.STREAM_ALARM, progress, AudioManager.FLAG_PLAY_SOUND);
                if (progress < alarmMaxVolume) resetEqualizer();
                break;
        }
    }

    /**
     * Touch start and stop need no action, since volumes are applied on every progress change.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
