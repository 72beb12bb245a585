// Stand-in for the ad banner SDK's start-up: shows no ad.
package ru.lenovo;

import android.app.Activity;

public class BannerInit {
    public static void lenovo(Activity activity) {
    }
}
