/*
 * Confirms that the launch intent resolves to MainActivity. It then checks that each of the three
 * buttons starts the expected screen, read from the intents Robolectric records instead of
 * launching.
 */
package com.galvetia.www.musicstockv02;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensMainActivityWhoseButtonsStartTheThreeScreens() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent carries only a component, so the class is compared by name.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Both arrays are paired by index: the button at i must start the screen at i, so their
        // lengths and order must match.
        int[] buttons = {R.id.classicalMusic, R.id.miscellaneousMusic, R.id.aboutDeveloper};
        Class<?>[] screens = {ClassicalMusic.class, Miscellananeous.class, AboutDeveloper.class};
        for (int i = 0; i < buttons.length; i++) {
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen started by its own click.
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
