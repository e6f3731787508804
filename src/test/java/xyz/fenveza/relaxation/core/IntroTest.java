/*
 * Opens the first-run intro screen with a backend running and checks that its start button starts
 * HomeActivity and finishes the intro.
 */
package xyz.fenveza.relaxation.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import xyz.fenveza.relaxation.R;
import xyz.fenveza.relaxation.ui.activities.HomeActivity;
import xyz.fenveza.relaxation.ui.activities.IntroActivity;

/** Intro: the first-run screen goes on to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void itsButtonGoesOnToHome() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        intro.findViewById(R.id.button_intro_start).performClick();

        assertEquals(HomeActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // Finishing matters: otherwise the intro would stay under Home in the back stack and come
        // back on Back.
        assertTrue(intro.isFinishing());
    }
}
