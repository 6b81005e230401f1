package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the activity that Unity runs a game in: a plain Activity.
 */
public class UnityPlayerActivity extends Activity {
}
