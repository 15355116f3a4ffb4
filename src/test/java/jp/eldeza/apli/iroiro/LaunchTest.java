/*
 * Robolectric tests of launch and shutdown. On launch the window is full screen and the title
 * shows only high scores above 0. Pausing ends the game thread and finishes the activity, so the
 * next launch starts again at the title with a new thread.
 */
package jp.eldeza.apli.iroiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchShowsTheTitleScreenWithTheSavedHighScores() {
        // Saved before launch so the title can read it. Only the beginner key is set, which leaves
        // the advanced high score at 0.
        RuntimeEnvironment.getApplication().getSharedPreferences("save", Context.MODE_PRIVATE)
                .edit().putInt("highscore2", 70).commit();
        Play play = new Play();
        assertTrue((play.activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        Bitmap title = play.frame();
        // Black to the left of the play area, grey along the top, blue on both mode buttons, and
        // white title text in rows 100 to 140.
        assertEquals(Color.BLACK, title.getPixel(60, 300));
        assertEquals(Color.GRAY, title.getPixel(130, 10));
        assertEquals(Color.BLUE, title.getPixel(Play.ADVANCED[0], Play.ADVANCED[1]));
        assertEquals(Color.BLUE, title.getPixel(Play.BEGINNER[0], Play.BEGINNER[1]));
        assertTrue("title", Play.shows(title, Color.WHITE, 100, 140));
        // Only a high score above 0 is shown: the beginner's, not the advanced one.
        assertFalse(Play.shows(title, Color.YELLOW, 140, 170));
        assertTrue(Play.shows(title, Color.YELLOW, 180, 210));
        play.leave();
    }

    @Test
    public void leavingStopsTheLoopAndFinishesAndAReturnStartsANewGame() {
        Play play = new Play();
        play.tap(Play.ADVANCED);
        play.leave();
        // Pausing must both end the game loop's thread and finish the activity.
        assertEquals(Thread.State.TERMINATED, play.thread.getState());
        assertTrue(play.activity.isFinishing());

        Play again = new Play();
        // A new launch makes its own thread and returns to the title (screen 1) rather than
        // resuming the game.
        assertNotSame(play.thread, again.thread);
        assertEquals(1, (int) again.<Integer>get("scrn"));
        assertEquals(Color.BLUE, again.pixel(Play.ADVANCED));
        again.leave();
    }
}
