// Stand-in for the StartApp search box SDK (part of the ad SDK), which is not rebuilt here: it
// shows no search box and keeps the members MainActivity calls so the app builds and runs.
package com.searchboxsdk.android;

import android.app.Activity;
import android.content.Context;

public class StartAppSearch {
    public static void init(Context context, String developerId, String appId) {
    }

    public static void showSearchBox(Activity activity) {
    }
}
