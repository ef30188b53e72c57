/*
 * Attaches a fragment to the current Unity activity and drives the device vibrator through it.
 * _initiateFragment must run first: it creates the shared instance, stores the activity, then adds
 * the fragment to the parent of the first leaf view under the content root. Every vibration method
 * reads the stored activity to get the Vibrator service. Messages back to Unity go through
 * UnitySendMessage, to a GameObject and method registered beforehand.
 */
package elrolio.com.audioPlugin;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class DeviceVibrationPlugin extends Fragment
{
    /**
     * Given at runtime to the leaf view's parent so the FragmentManager has a container id to add
     * the fragment into.
     */
    private static final int CONTENT_VIEW_ID=10101010;
    private View rootViewOfFragment;
    private Context mContext;
    private Activity mActivity;

    /**
     * Set by _initiateFragment; _addFragmentToActivity adds whatever this holds, so it must be
     * assigned first.
     */
    private static DeviceVibrationPlugin instance;

    public static final String PluginTag = "DeviceVibrationTag";

    /**
     * Empty by default, so the one-argument sendCallbackMessageToUnity sends nothing until names
     * are registered.
     */
    private String msgReceivingGameObjectName = "";
    private String msgReceivingMethodName = "";

    //Initiate fragment
    public static void _initiateFragment()
    {
        //Instantiate fragment
        instance = new DeviceVibrationPlugin();
        instance.mContext = UnityPlayer.currentActivity;
        instance.mActivity = UnityPlayer.currentActivity;

        //Add fragment to current Activity using its Id
        _addFragmentToActivity();
    }


    public static void _addFragmentToActivity()
    {

        //Find content view of the current activity
        ViewGroup rootView = UnityPlayer.currentActivity.findViewById(android.R.id.content);
        // The leaf is the first view without children, found depth-first.
        View contentView = getLeafView(rootView);
        //Add fragment to current Activity
        if (contentView != null)
        {
            //Find parent of the leaf view
            ViewGroup contentParent = (ViewGroup) contentView.getParent();
            // The content root itself has no parent ViewGroup when it is the leaf.
            if (contentParent != null)
            {
                //Assign a content id at runtime
                contentParent.setId(CONTENT_VIEW_ID);
                //Add fragment to activity using content id
                UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(contentParent.getId(), instance ).commit();
            }
        }
    }

    /**
     * Depth-first search in child order returning the first view that is not a ViewGroup; a
     * ViewGroup with no children returns null, so the search moves on to its next sibling. With
     * content > FrameLayout > [empty LinearLayout, SurfaceView], it returns the SurfaceView.
     */
    private static View getLeafView(View root)
    {
        if (root instanceof  ViewGroup)
        {
            ViewGroup view = (ViewGroup) root;
            for (int i = 0;i < view.getChildCount();i++)
            {
                View result = getLeafView(view.getChildAt(i));
                if ( result != null)
                {
                    return  result;
                }
            }
            return null;
        }
        else
        {
            return root;
        }
    }

    /**
     * Waits delay milliseconds, then vibrates once for timeInMillisecond milliseconds. Each call
     * starts its own Timer thread.
     */
    public void vibrateDeviceWithIntensity( final int timeInMillisecond, final int delay)
    {
        final Timer t = new Timer();
        TimerTask mTt = new TimerTask() {
            @Override
            public void run() {
                ((Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(timeInMillisecond, VibrationEffect.DEFAULT_AMPLITUDE));
                // Cancelling after the single run lets the Timer's thread finish instead of
                // waiting for more tasks.
                t.cancel();
            }
        };
        // Timer.schedule throws IllegalArgumentException for a negative delay.
        t.schedule(mTt, delay);
    }

    /**
     * The six fixed variants all use the default amplitude, so they differ only in duration,
     * rising by 50 ms from 100 ms here to 350 ms in vibrateIntensity_6.
     */
    public void vibrateIntensity_1()
    {
        ((Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
    }
    public void vibrateIntensity_2()
    {
        ((Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
    }
    public void vibrateIntensity_3()
    {
        ((Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
    }
    public void vibrateIntensity_4()
    {
        ((Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(250, VibrationEffect.DEFAULT_AMPLITUDE));
    }
    public void vibrateIntensity_5()
    {
        ((Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
    }
    public void vibrateIntensity_6()
    {
        ((Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(350, VibrationEffect.DEFAULT_AMPLITUDE));
    }

    /**
     * Stores the target used by the one-argument sendCallbackMessageToUnity.
     */
    public void _setUnityGameObjectNameAndMethodName( String objectName,  String methodName)
    {
        msgReceivingGameObjectName = objectName;
        msgReceivingMethodName = methodName;
    }

    //Android to Unity communication
    void sendCallbackMessageToUnity(String goName, String funcName, String message)
    {
        // If either name is empty, the message is dropped without notice.
        if(goName.length() > 0 && funcName.length() > 0)
        {
            //Send string message to the given GameObject and call the given method
            UnityPlayer.UnitySendMessage(goName, funcName, message);
        }
    }

    void sendCallbackMessageToUnity(String message)
    {
        //Send string message to the registered GameObject and method
        sendCallbackMessageToUnity(msgReceivingGameObjectName, msgReceivingMethodName, message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Retaining the instance keeps the same fragment across configuration changes, so the
        // static instance and its stored activity stay in use; the layout is inflated into the
        // container chosen in _addFragmentToActivity.
        super.onCreateView(inflater, container, savedInstanceState);

        //Retain this fragment
        setRetainInstance(true);

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }
}
