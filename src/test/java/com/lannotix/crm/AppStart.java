/*
 * Boots the app under Robolectric from the manifest's launch intent and follows the first activity
 * each screen starts until a screen starts none. It then prints the final screen's class and
 * visible texts and saves its drawn picture as a PNG. When the signin property is set as
 * user:password, it first stores isFirst as false and signs that user in.
 */
package com.lannotix.crm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannotix.crm.utils.SPLongtimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: boots the app as a phone does (MyApplication, then the manifest's MAIN/LAUNCHER activity) with the
 * backend stand-in, lets the splash pass and prints the screen it lands on; its picture goes to target/start.png.
 * -Dsignin=user:password signs a seeded user in first. Run: mvn -B -ntp test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        TestSupport support = new TestSupport();
        Context context = RuntimeEnvironment.getApplication();
        // The value must contain a colon. The user is the text before the first colon, and the
        // password is the text after it, up to any next colon.
        String signIn = System.getProperty("signin", "");
        if (!signIn.isEmpty()) {
            SPLongtimeUtil.put(context, "isFirst", false);
            support.signIn(signIn.split(":")[0], signIn.split(":")[1]);
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = launch(intent);
        // Each pass takes only the first activity the current screen started, so a screen that
        // forwards to another one is replaced by it.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            screen = launch(next);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(screen.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + screen.getClass().getName() + "\nTexts:" + texts);
        View root = screen.getWindow().getDecorView();
        // Setup has laid out the decor view, which gives it a width and height. Native graphics
        // mode makes draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        support.stop();
    }

    private static Activity launch(Intent intent) throws Exception {
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Advancing the main looper's clock by three seconds runs anything the screen posted with
        // a delay of up to three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return a;
    }

    private static void collectTexts(View v, StringBuilder out) {
        // A hidden or gone view drops its whole subtree. Empty texts are skipped, and EditTexts
        // and Buttons count as TextViews.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append("\n  ").append(((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
