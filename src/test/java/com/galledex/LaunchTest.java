/*
 * Starts the app the way the launcher does and checks the splash screen's texts and styling. It
 * then advances the main looper three seconds to see the splash hand over to the main screen and
 * finish. A second test presses back on the splash and traps the resulting System.exit with a
 * temporary security manager.
 */
package com.galledex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.time.Duration;

/**
 * The app as a user starts it: the launcher activity, then the main screen after 3 s.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsSplashThenMainScreen() throws Exception {
        // The launcher activity is read from the package manager, so the test follows whatever the
        // manifest marks as the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.galledex");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        TextView title = splash.findViewById(R.id.pip_text);
        System.out.println("Splash: " + title.getText() + " "
                + ((TextView) splash.findViewById(R.id.splash_text)).getText());
        assertEquals(splash.getString(R.string.splash_pip_string), title.getText().toString());
        assertEquals(splash.getString(R.string.camera_effect_string),
                ((TextView) splash.findViewById(R.id.splash_text)).getText().toString());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        assertTrue(title.getTypeface() != null);

        // Advancing the main looper's clock three seconds runs the splash's delayed work, after
        // which the main screen is the next started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Malayalam_MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The main screen is built from the exact intent the splash sent.
        Activity main = Robolectric.buildActivity(Malayalam_MainActivity.class, next).setup().get();
        System.out.println("After 3 s: " + main.getLocalClassName() + ", "
                + ((TextView) main.findViewById(R.id.pip_text_view)).getText() + " / "
                + ((TextView) main.findViewById(R.id.work_text_view)).getText());
        assertEquals(main.getString(R.string.pip_string),
                ((TextView) main.findViewById(R.id.pip_text_view)).getText().toString());
    }

    @Test
    public void backOnTheSplashEndsTheApp() {
        Activity splash = Robolectric.buildActivity(Malayalam_SplashActivity.class).setup().get();
        SecurityManager previous = System.getSecurityManager();
        // checkPermission is left empty so everything else is allowed, including restoring the old
        // manager; checkExit throws, so System.exit becomes an exception the test can catch
        // instead of ending the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            splash.onBackPressed();
            fail("the app goes on");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restoring the previous manager keeps the trap from reaching later tests.
            System.setSecurityManager(previous);
        }
        // Since the exit call threw, finishing must already have been requested before it.
        assertTrue(splash.isFinishing());
    }
}
