// Stand-in for the StartApp ad SDK, which is not rebuilt here: it shows no ads and keeps the
// members MainActivity calls so the app builds and runs.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public static void init(Context context, String developerId, String appId) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onBackPressed() {
    }
}
