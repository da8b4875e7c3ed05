/*
 * Records what the activity does with Equalizer and can make it fail. The made list and the broken
 * and refused flags are static, shared by every instance and reset by the test before each case,
 * while bandLevels belongs to one instance and is reached through Shadow.extract.
 */
package com.calviTia.vBooster;

import android.media.audiofx.Equalizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test-only shadow of Equalizer. Robolectric's own neither lists equalizers nor reads back band
 * levels, and gives a 0..0 range; this one keeps each instance made, notes the band levels set and
 * gives a -1500..1500 range. With broken set, the band calls throw; with refused set, the
 * constructor throws, as when another app holds the global mix.
 */
@Implements(Equalizer.class)
public class RecordingEqualizer extends ShadowEqualizer {
    static final List<Equalizer> made = new ArrayList<>();
    static boolean broken;
    static boolean refused;
    final Map<Short, Short> bandLevels = new HashMap<>();
    @RealObject Equalizer equalizer;

    static Equalizer last() {
        // Throws IndexOutOfBoundsException if no equalizer has been made yet.
        return made.get(made.size() - 1);
    }

    @Implementation
    protected void __constructor__(int priority, int audioSession) {
        // The check comes before add, so a refused construction records nothing and last() still
        // gives the previous equalizer.
        if (refused) throw new RuntimeException("effect refused");
        made.add(equalizer);
        // The real constructor still runs, so the rest of the equalizer and its inherited shadow
        // state is set up.
        Shadow.invokeConstructor(Equalizer.class, equalizer,
                ClassParameter.from(int.class, priority), ClassParameter.from(int.class, audioSession));
    }

    @Implementation
    protected short[] getBandLevelRange() {
        if (broken) throw new UnsupportedOperationException("band calls fail");
        return new short[] {-1500, 1500};
    }

    @Implementation
    protected void setBandLevel(short band, short level) {
        // broken is not checked here; only getBandLevelRange fails.
        bandLevels.put(band, level);
    }
}
