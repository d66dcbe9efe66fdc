/*
 * Finds the launcher activity through the package manager and builds it through its lifecycle with
 * the launching intent. It prints the screen once right after setup, then again after about five
 * seconds of draining the main looper, so later posted work can change what is shown. The print
 * helpers walk the activity's view tree depth-first, then the windows of any dialog fragments that
 * have a dialog.
 */
package com.rentatix.skinned.templateapp4;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * Starts the app as a launcher would, under Robolectric, and prints what the screen shows.
 * Run it with the start command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Restricting the intent to the app's own package keeps launcher activities from other
        // packages out of the query.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            System.out.println("No launcher activity in the manifest.");
            return;
        }
        // Only the first match is used; with several launcher activities, the one the package
        // manager lists first is started.
        String name = found.get(0).activityInfo.name;
        System.out.println("Launcher: " + name);
        Class<? extends Activity> launcher;
        try {
            // The manifest can name a class that is not on the test class path; the run then
            // prints a note and ends without a test failure.
            launcher = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("The launcher is not built yet.");
            return;
        }
        // The explicit component makes the intent handed to the activity name that activity, as a
        // launcher's intent would.
        main.setClassName(RuntimeEnvironment.getApplication(), name);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        print(activity);
        // Twenty rounds of 250 ms give other threads about five seconds of real time to post work,
        // and each idleMainLooper runs what has reached the main looper by then.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(250);
            ShadowLooper.idleMainLooper();
        }
        print(activity);
    }

    private static void print(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\""
                + (activity.isFinishing() ? " (finishing)" : ""));
        printTexts(activity.getWindow().getDecorView());
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            // A dialog has its own window outside the activity's decor view, so its texts are
            // walked separately. Fragments with no dialog are skipped.
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                Dialog dialog = ((DialogFragment) fragment).getDialog();
                System.out.println("Dialog:");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
    }

    private static void printTexts(View view) {
        // isShown also requires every ancestor to be visible, so texts inside hidden containers
        // are left out; empty texts are skipped as well.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
