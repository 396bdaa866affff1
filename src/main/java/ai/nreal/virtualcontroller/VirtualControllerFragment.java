/*
 * Shows a full-screen virtual controller with app, home and touch-panel buttons and a logo region,
 * and turns touches into one shared SystemButtonState. RegistFragment puts the fragment in place
 * of the activity's content and stores the receiver. A single touch listener updates the state on
 * every event, clamps the coordinates and hands the same object to the receiver. Holding the logo
 * region for two seconds opens a debug dialog from the registered debug info provider.
 */
package ai.nreal.virtualcontroller;

import ai.nreal.virtualcontroller.debug.DebugDialog;
import ai.nreal.virtualcontroller.debug.IDebugInfoProvider;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

public class VirtualControllerFragment extends Fragment {

  private static final String TAG = "VirtualControllerFragment";

  private final SystemButtonState systemButtonState = new SystemButtonState();
  private final OnButtonTouchListener onButtonTouchListener = new OnButtonTouchListener();

  /**
   * These fields are static, so the receiver and debug provider are shared by every instance, and
   * a later RegistFragment or setDebugInfoProvider call replaces the earlier value.
   */
  private static ISystemButtonDataReceiver systemButtonDataReceiver = null;
  private static IDebugInfoProvider debugInfoProvider = null;

  private Button appButton = null;
  private Button homeButton = null;
  private Button touchPanel = null;
  private ImageView logoButton = null;

  private Context mContext;

  public static VirtualControllerFragment RegistFragment(Activity activity, ISystemButtonDataReceiver systemButtonDataReceiver) {
    FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();

    VirtualControllerFragment bridge = new VirtualControllerFragment();

    transaction.replace(android.R.id.content, bridge);
    transaction.commit();

    // Set here because onCreateView has not run yet; onCreateView later assigns the attached
    // activity instead.
    bridge.mContext = activity;

    VirtualControllerFragment.systemButtonDataReceiver = systemButtonDataReceiver;
    return bridge;
  }

  public SystemButtonState GetSystemButtonState() {
    return systemButtonState;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.virtualcontroller_fragment, container, false);
    mContext = getActivity();
    InitView(view);
    return view;
  }

  private void InitView(View view) {
    appButton = view.findViewById(R.id.appButton);
    touchPanel = view.findViewById(R.id.touchPanel);
    homeButton = view.findViewById(R.id.homeButton);
    logoButton = view.findViewById(R.id.logoRegion);

    appButton.setOnTouchListener(onButtonTouchListener);
    touchPanel.setOnTouchListener(onButtonTouchListener);
    homeButton.setOnTouchListener(onButtonTouchListener);
    logoButton.setOnTouchListener(onButtonTouchListener);
  }

  public void setDebugInfoProvider(IDebugInfoProvider debugInfoProvider) {
    VirtualControllerFragment.debugInfoProvider = debugInfoProvider;
  }

  private class OnButtonTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {

      // On press, exactly one button flag is set, and only the touch panel reports a position.
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        if (v.equals(appButton)) {
          systemButtonState.buttons[0] = true;
          systemButtonState.buttons[1] = false;
          systemButtonState.buttons[2] = false;
          systemButtonState.touch_x = 0;
          systemButtonState.touch_y = 0;
        }

        if (v.equals(touchPanel)) {
          systemButtonState.buttons[0] = false;
          systemButtonState.buttons[1] = true;
          systemButtonState.buttons[2] = false;
          // Maps the panel to [-1, 1] with x growing rightward and y growing upward. On a
          // 200-by-200 panel, a touch at (150, 50) gives x = 2*150/200 - 1 = 0.5 and y = 1 -
          // 2*50/200 = 0.5.
          systemButtonState.touch_x = 2 * event.getX() / v.getWidth() - 1;
          systemButtonState.touch_y = 1 - 2 * event.getY() / v.getHeight();
        }

        if (v.equals(homeButton)) {
          systemButtonState.buttons[0] = false;
          systemButtonState.buttons[1] = false;
          systemButtonState.buttons[2] = true;
          systemButtonState.touch_x = 0;
          systemButtonState.touch_y = 0;
        }

        if (v.equals(logoButton)) {
          mHandler.removeCallbacks(mLongPressed);
          // Starts the two-second long-press timer, first removing any pending one so that
          // repeated presses do not queue several dialogs.
          mHandler.postDelayed(mLongPressed, 2000);
        }

      } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
        systemButtonState.buttons[0] = false;
        systemButtonState.buttons[1] = false;
        systemButtonState.buttons[2] = false;
        systemButtonState.touch_x = 0;
        systemButtonState.touch_y = 0;

        // Release clears all buttons but keeps the panel's final position, so the receiver sees
        // where the finger lifted.
        if (v.equals(touchPanel)) {
          systemButtonState.touch_x = 2 * event.getX() / v.getWidth() - 1;
          systemButtonState.touch_y = 1 - 2 * event.getY() / v.getHeight();
        }
        // Lifting or cancelling on any of the four views cancels a pending long press; moves do
        // not.
        mHandler.removeCallbacks(mLongPressed);
      } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        if (v.equals(touchPanel)) {
          systemButtonState.touch_x = 2 * event.getX() / v.getWidth() - 1;
          systemButtonState.touch_y = 1 - 2 * event.getY() / v.getHeight();
        } else {
          systemButtonState.touch_x = 0;
          systemButtonState.touch_y = 0;
        }
      }

      // Moves that leave the panel produce coordinates outside [-1, 1], so both axes are clamped.
      // A drag to x = 250 on a 200-wide panel yields 1.5, which is stored as 1.
      if (systemButtonState.touch_x < -1) {
        systemButtonState.touch_x = -1;
      }

      if (systemButtonState.touch_x > 1) {
        systemButtonState.touch_x = 1f;
      }

      if (systemButtonState.touch_y < -1) {
        systemButtonState.touch_y = -1;
      }

      if (systemButtonState.touch_y > 1) {
        systemButtonState.touch_y = 1f;
      }

      if (systemButtonDataReceiver != null) {
        systemButtonDataReceiver.OnUpdate(systemButtonState);
      }

      // Consuming the down event is what makes the view deliver the later move and up events of
      // the same gesture.
      return true;
    }
  }

  /**
   * Bound to the looper of the thread that constructs the fragment, so the long-press runnable
   * runs on that thread.
   */
  final Handler mHandler = new Handler();
  Runnable mLongPressed = new Runnable() {
    public void run() {
      // Reads the static provider when the timer fires, so a provider set after the press began is
      // still used.
      final IDebugInfoProvider provider = VirtualControllerFragment.debugInfoProvider;

      if(provider != null) {
        DebugDialog.create(mContext, provider);
      }
    }
  };

}
