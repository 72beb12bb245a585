// Stand-in for an outside SDK's start-up: does nothing.
package hhh.xiaoge;

import android.app.Activity;

public class HuluxiaSdkInit {
    public static void huluxia(Activity activity) {
    }
}
