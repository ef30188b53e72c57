// A plain stand-in for the game engine's UnityPlayer, so the plug-in builds and runs without the engine.
// It is left out of the built jar: the engine brings its own class.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
    /** The activity the engine runs in, set by whoever plays the engine. */
    public static Activity currentActivity;

    /** Where the engine would hand message to the method of gameObject: here it is logged. */
    public static void UnitySendMessage(String gameObject, String method, String message)
    {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
