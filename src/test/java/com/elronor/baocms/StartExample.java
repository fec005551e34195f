/*
 * Runs the app's launcher activity against the SiteServer started by AppTest and waits until the
 * home screen's shop list has children. The launcher class comes from the package manager's launch
 * intent and is loaded by name, so the run follows the manifest rather than naming an activity.
 * print walks the view tree depth first and returns at any view that is not visible, so texts
 * inside hidden containers are skipped.
 */
package com.elronor.baocms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a person would, against the site stand-in: the launcher activity from the
 * manifest, until the home page has loaded. Prints the texts on the screen and writes
 * target/screen.png. Not part of the test run: mvn -q test -Dtest=StartExample
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class StartExample extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup runs create, start and resume, so the layout exists before the wait below.
        final Activity activity = Robolectric.buildActivity(launchClass(launch), launch).setup().get();
        final ViewGroup shops = (ViewGroup) activity.findViewById(R.id.ll_remen_item);
        // The shop list fills when the home request's reply is handled on the main looper, which
        // waitFor keeps idling.
        waitFor(() -> shops.getChildCount() > 0);

        View root = activity.getWindow().getDecorView();
        System.out.println("Site stand-in on 127.0.0.1:" + site.port() + "; the screen of " + launch.getComponent().getClassName() + ":");
        print(root);

        // Drawing relies on the native graphics mode set on the class. The bitmap takes the window
        // size from the configured qualifiers, which at xhdpi (density 2) makes the 360dp width
        // 720 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> launchClass(Intent launch) throws ClassNotFoundException {
        return (Class<Activity>) Class.forName(launch.getComponent().getClassName());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
