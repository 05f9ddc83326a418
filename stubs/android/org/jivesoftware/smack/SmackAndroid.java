// Stand-in for Smack 4.0's SmackAndroid (smack-android 4.0.x is not served; Smack's JVM defaults need no set-up).
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {

    private static SmackAndroid instance;

    private SmackAndroid() {
    }

    public static synchronized SmackAndroid init(Context context) {
        if (instance == null) {
            instance = new SmackAndroid();
        }
        return instance;
    }

    public void onDestroy() {
        synchronized (SmackAndroid.class) {
            instance = null;
        }
    }
}
