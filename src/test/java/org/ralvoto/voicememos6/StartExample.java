/*
 * Starts the app the way a launcher would and keeps a picture and the texts of its first screen.
 * It asks the package manager for the launch intent, builds that activity through its full
 * start-up, and draws the window's root view into a bitmap saved as a PNG. It then walks the view
 * tree and prints every TextView that is on screen.
 */
package org.ralvoto.voicememos6;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, as a phone's launcher does it: the manifest's launch intent opens its activity, whose
 * screen is written to target/start.png and whose texts are printed. Left out of the default test
 * run; the README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void start() throws Exception {
        // getLaunchIntentForPackage returns null when the package declares no launcher activity,
        // and the next statement would then fail.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("org.ralvoto.voicememos6");
        // The class is looked up from the intent's component, so the test follows whichever
        // activity the manifest launches; setup takes it through creation to a resumed, visible
        // state.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
                launch).setup().get();
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the size of the decor view that setup has already laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activity.getLocalClassName() + ", screen in target/start.png");
        printTexts(screen);
    }

    private static void printTexts(View view) {
        // isShown is false for a view with any hidden ancestor, so only text actually on screen is
        // printed; Button and other TextView subclasses are printed too.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
