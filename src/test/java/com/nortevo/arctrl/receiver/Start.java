/*
 * Runs as a JUnit test under Robolectric but works as a scripted session. System properties shape
 * the device, permissions and Bluetooth first. open then builds each activity, gives its surface
 * views surfaces and prints it. The tap loop finds views by their visible text, clicks them and
 * moves into any new activity of this package. print and find both walk the view tree depth first
 * and skip hidden branches, so the printed screen shows what a tap can reach.
 */
package com.nortevo.arctrl.receiver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README, "Start"): starts the application and its launcher activity as a launcher tap would,
 * prints the screen (permissions granted unless -Dgrant=false), taps the buttons named in -Dtaps (comma separated, by their text) in order, printing the
 * screen after each, follows the activities they open, then keeps the main looper running for -Dseconds.
 * Not a test: surefire runs it only when asked with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public final class Start {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The user answers Allow to every runtime permission the app asks for (-Dgrant=false: Deny).
        if (!"false".equals(System.getProperty("grant"))) {
            // Reads the manifest's requested permissions with GET_PERMISSIONS and grants them all
            // before any activity asks.
            shadowOf((android.app.Application) app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        }
        // The device, when given: -Dqualifiers (Robolectric qualifiers, e.g. "w960dp-h540dp-land-television") and
        // -Dfeatures (the system features it has, comma separated, e.g. android.hardware.vulkan.level).
        if (System.getProperty("qualifiers") != null) RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
        // Splitting an empty string gives one empty entry, which the isBlank check skips.
        for (String feature : System.getProperty("features", "").split(",")) {
            if (!feature.isBlank()) shadowOf(app.getPackageManager()).setSystemFeature(feature.trim(), true);
        }
        // -Dlog=true: the app's log lines go to the console too.
        if (Boolean.getBoolean("log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        // Bluetooth is on, as on a receiver in use (-Dbluetooth=off: off).
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(!"off".equals(System.getProperty("bluetooth")));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(launch);
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isBlank()) {
                continue;
            }
            // A showing dialog is searched instead of the activity, since a tap would land on it.
            Dialog dialog = ShadowDialog.getLatestDialog();
            View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
            View target = find(root, tap.trim());
            System.out.println("> tap \"" + tap.trim() + "\"" + (target == null ? ": not on the screen" : ""));
            // List rows are clicked through their AdapterView's performItemClick, so item click
            // listeners run.
            if (target != null && target.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
            } else if (target != null) {
                target.performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Only activities in this package are opened; any other, such as a settings screen, is
            // consumed and the current screen is printed again.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                screen = open(next);
            } else {
                print(screen);
            }
        }
        // seconds defaults to 0, so without it the loop does not run and no final print happens.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 0);
        while (System.currentTimeMillis() < end) {
            // Advancing the looper 50 ms per 50 ms sleep keeps looper time close to wall time, so
            // delayed main-thread work runs at about its real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        if (Integer.getInteger("seconds", 0) > 0) {
            print(screen);
        }
    }

    private static Activity open(Intent intent) throws Exception {
        System.out.println("> open " + intent.getComponent().getClassName() + extras(intent.getExtras()));
        // The class comes from the intent, so any of the app's activities can be built, not only
        // the launcher.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // The first idle runs work posted during setup; the second runs what the new surfaces set
        // off.
        shadowOf(Looper.getMainLooper()).idle();
        giveSurfaces(activity.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();
        print(activity);
        return activity;
    }

    /** Plays the system compositor: each surface view on the screen gets a live surface of its size. */
    private static void giveSurfaces(View view) {
        if (view instanceof android.view.SurfaceView) {
            // At least 1x1, because a view that has not been laid out reports a size of 0.
            unnamed.TestScreens.giveSurface((android.view.SurfaceView) view, Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                giveSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static String extras(Bundle extras) {
        if (extras == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (String key : extras.keySet()) {
            // The first entry is prefixed with " with " and the rest with ", ", for example " with
            // protocol=miracast, display_id=0".
            out.append(out.length() == 0 ? " with " : ", ").append(key).append('=').append(extras.get(key));
        }
        return out.toString();
    }

    private static void print(Activity activity) {
        System.out.println("= " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            print(dialog.getWindow().getDecorView(), "    ");
        }
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            // Checkables get [on] or [off], clickable views are marked as buttons, and disabled
            // ones get (disabled).
            String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [on]" : " [off]") : "";
            String kind = view.isClickable() ? "button " : "";
            System.out.println(indent + kind + "\"" + text.getText() + "\"" + state + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    /**
     * Returns the first view in depth-first order whose text equals the whole tap text.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View clickable = view;
            // Climbs to the nearest clickable ancestor, because the text is often a label inside a
            // clickable row, but stops at a direct AdapterView child so list rows go through
            // performItemClick.
            while (!clickable.isClickable() && clickable.getParent() instanceof View && !(clickable.getParent() instanceof AdapterView)) {
                clickable = (View) clickable.getParent();
            }
            // Returns the text view itself when no clickable ancestor or list row is found.
            return clickable.isClickable() || clickable.getParent() instanceof AdapterView ? clickable : view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
