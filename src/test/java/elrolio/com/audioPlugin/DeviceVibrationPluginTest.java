/*
 * Robolectric tests drive DeviceVibrationPlugin through the static helpers of UnityHostExample.
 * Each test first calls start, which lays out a view tree, runs the plug-in's setup and drains the
 * main looper. The tests then check the results in two places: the activity's shadow vibrator, and
 * the log entries under the "UnityPlayer" tag that UnityPlayer.UnitySendMessage writes. Between
 * them they cover where the fragment attaches, how long each intensity level vibrates, delayed
 * vibration, and when messages reach the engine.
 */
package elrolio.com.audioPlugin;

import static elrolio.com.audioPlugin.UnityHostExample.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Vibrator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class DeviceVibrationPluginTest
{
    /**
     * JUnit builds a new instance of the test class for each test, so each test gets a fresh
     * activity and a vibrator shadow with no earlier readings.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));

    @Test
    public void attachesToTheParentOfTheFirstLeafViewFoundDepthFirstOrNowhere() throws Exception
    {
        // The empty LinearLayout is added first, so expecting leafParent as the parent shows that
        // an empty ViewGroup is not taken as the leaf, while the SurfaceView inside leafParent is.
        FrameLayout root = new FrameLayout(activity), leafParent = engineContent(activity);
        root.addView(new LinearLayout(activity));
        root.addView(leafParent);

        DeviceVibrationPlugin plugin = start(activity, root);
        assertEquals(10101010, leafParent.getId());
        assertSame(leafParent, plugin.getView().getParent());
        assertEquals(R.layout.fragment_web_view, plugin.getView().getSourceLayoutResId());

        Activity empty = Robolectric.setupActivity(Activity.class);
        // This LinearLayout has no children and so no leaf, which is why the fragment is expected
        // not to be added.
        plugin = start(empty, new LinearLayout(empty));
        assertFalse(plugin.isAdded());
        plugin.vibrateIntensity_1();
        // The duration is read through the vibrator taken from the first activity, so vibration is
        // expected even though the fragment was not added.
        assertEquals(100, vibrator.getMilliseconds());
    }

    @Test
    public void levelsOneToSixVibrateFrom100To350Milliseconds() throws Exception
    {
        DeviceVibrationPlugin plugin = start(activity, engineContent(activity));

        for (int level = 1; level <= 6; level++)
        {
            // Building the names vibrateIntensity_1 to vibrateIntensity_6 by reflection lets one
            // loop call all six methods.
            DeviceVibrationPlugin.class.getMethod("vibrateIntensity_" + level).invoke(plugin);
            // For example, level 1 gives 50 + 50 = 100 ms and level 6 gives 50 + 300 = 350 ms.
            assertEquals(50 + 50 * level, vibrator.getMilliseconds());
        }
    }

    @Test
    public void delayedVibrationComesOnlyAfterTheDelay() throws Exception
    {
        DeviceVibrationPlugin plugin = start(activity, engineContent(activity));
        long before = System.nanoTime();

        plugin.vibrateDeviceWithIntensity(120, 300);

        assertTrue(awaitVibration(vibrator, 120));
        // 300_000_000 ns is the 300 ms delay passed above.
        assertTrue(System.nanoTime() - before >= 300_000_000L);
        Thread.sleep(200);
        // java.util.Timer threads get default names of the form "Timer-N", so this checks that no
        // timer thread remains 200 ms after the vibration.
        assertFalse(Thread.getAllStackTraces().toString().contains("Timer-"));
    }

    @Test
    public void messagesReachTheEngineOnlyOnceObjectAndMethodAreSet() throws Exception
    {
        DeviceVibrationPlugin plugin = start(activity, engineContent(activity));

        // The first three messages are sent with no names set, with an empty object name, and with
        // an empty method name; none of them may reach the log.
        plugin.sendCallbackMessageToUnity("before");
        plugin._setUnityGameObjectNameAndMethodName("", "OnPluginMessage");
        plugin.sendCallbackMessageToUnity("no object");
        plugin._setUnityGameObjectNameAndMethodName("VibrationReceiver", "");
        plugin.sendCallbackMessageToUnity("no method");
        plugin._setUnityGameObjectNameAndMethodName("VibrationReceiver", "OnPluginMessage");
        plugin.sendCallbackMessageToUnity("vibrated");

        // UnitySendMessage logs each message as object.method(message), so exactly one entry must
        // have arrived.
        assertEquals("[VibrationReceiver.OnPluginMessage(vibrated)]",
                ShadowLog.getLogsForTag("UnityPlayer").stream().map(log -> log.msg).toList().toString());
    }
}
