// Stand-in for the Unity engine's player activity that runs the game: a plain Activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerProxyActivity extends Activity {
}
