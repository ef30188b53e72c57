/*
 * Static helpers shared by the tests, plus one runnable test that prints what each plug-in call
 * produces. start sets up the activity the way the engine's script would: it sets the content
 * view, stores the activity in UnityPlayer.currentActivity, calls _initiateFragment and idles the
 * main looper, in that order. It then returns the plug-in by reading its static "instance" field.
 * awaitVibration covers delayed vibration, which lands on another thread some time after the call
 * returns.
 */
package elrolio.com.audioPlugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;

import java.lang.reflect.Field;

/** The start: plays the engine's part and prints what comes of each call. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    /** Lays out the engine's activity, then starts the plug-in as the engine's script does. */
    static DeviceVibrationPlugin start(Activity activity, View content) throws Exception
    {
        activity.setContentView(content);
        UnityPlayer.currentActivity = activity;
        DeviceVibrationPlugin._initiateFragment();
        // Running the queued main-looper work first means anything the setup posted there is done
        // before the tests read state.
        shadowOf(Looper.getMainLooper()).idle();
        Field instance = DeviceVibrationPlugin.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so get takes null in place of an object.
        return (DeviceVibrationPlugin) instance.get(null);
    }

    static FrameLayout engineContent(Activity activity)
    {
        FrameLayout frame = new FrameLayout(activity);
        // A single SurfaceView child makes this frame the parent of the first leaf, so the tests
        // expect the fragment to attach here.
        frame.addView(new SurfaceView(activity));
        return frame;
    }

    /** Polls, ten seconds at most, until the vibrator has vibrated for ms. */
    static boolean awaitVibration(ShadowVibrator vibrator, long ms) throws InterruptedException
    {
        // The loop ends when the reading equals ms exactly or 10 s have passed; awaitVibration(v,
        // 500) returns as soon as v reports 500.
        for (long end = System.currentTimeMillis() + 10_000; vibrator.getMilliseconds() != ms && System.currentTimeMillis() < end; )
        {
            Thread.sleep(5);
        }
        // This check is repeated after the loop, so a timeout gives false rather than true.
        return vibrator.getMilliseconds() == ms;
    }

    @Test
    public void run() throws Exception
    {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout content = engineContent(activity);
        DeviceVibrationPlugin plugin = start(activity, content);
        System.out.println("fragment container id: " + content.getId() + ", fragment added: " + plugin.isAdded());

        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        plugin.vibrateIntensity_1();
        System.out.println("vibrateIntensity_1: " + vibrator.getMilliseconds() + " ms");
        plugin.vibrateDeviceWithIntensity(500, 200);
        // The 500 ms vibration comes on another thread after the 200 ms delay, so the reading must
        // be awaited before it is printed.
        awaitVibration(vibrator, 500);
        System.out.println("vibrateDeviceWithIntensity(500, 200): " + vibrator.getMilliseconds() + " ms");

        ShadowLog.stream = System.out; // shows what the engine's stand-in receives
        // The names are set before the message is sent, because messages sent without both names
        // never reach UnitySendMessage.
        plugin._setUnityGameObjectNameAndMethodName("VibrationReceiver", "OnPluginMessage");
        plugin.sendCallbackMessageToUnity("vibrated");
    }
}
