/*
 * Robolectric tests that launch the game through Play, tap its buttons, and read its frames and
 * MainThread's private fields. They check falling, moving, swapping, fast drop, stage speed,
 * matching, chain scoring, game over and the high score saved for each mode. Every read or write
 * of game state holds the view's SurfaceHolder, which the game thread locks while it draws a
 * frame, so each check lands between two frames. Each test gets a fresh Play in launch, and leave
 * pauses it so its loop stops. Play.await polls a condition for up to 30 seconds.
 */
package jp.eldeza.apli.iroiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import jp.eldeza.apli.iroiro.stubs.SurfaceViewStandIn;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /** Column 2 stacked from row 3 down, with no two touching blocks of one word. */
    private static final String[] STACK = {"..0...", "..1...", "..0...", "..1...", "..0...",
            "..1...", "..0...", "..1...", "..0...", "..1..."};
    /**
     * Made fresh before each test and paused after it.
     */
    private Play play;

    @Before
    public void launch() {
        play = new Play();
    }

    @After
    public void leave() {
        play.leave();
    }

    /** The piece's lowest row and the frame count, read between two frames. */
    private int[] lowestRowAndFrames() {
        // Both values are read under one lock, so the row and the frame count describe the same
        // moment between frames. Index 0 is the piece's lowest block.
        synchronized (play.view.getHolder()) {
            return new int[] {play.piece().get(0).getPY(), play.frames()};
        }
    }

    /**
     * Fails unless every block of the piece shares the first block's column, so the piece stays
     * upright, and returns that column.
     */
    private int column() {
        synchronized (play.view.getHolder()) {
            List<Block> piece = play.piece();
            for (Block b : piece) {
                assertEquals(piece.get(0).getPX(), b.getPX());
            }
            return piece.get(0).getPX();
        }
    }

    /** Whether blocks that the game makes in this mode ever show a word in another colour. */
    private boolean wordsAndPaintsDiffer() {
        synchronized (play.view.getHolder()) {
            boolean differ = false;
            // Sixty fresh blocks give a mode that mixes word and paint room to show it at least
            // once. A mode that keeps them equal must match on every one.
            for (int i = 0; i < 60; i++) {
                Block b = play.thread.makeBlock(0);
                differ |= b.getColorKind() != b.getBodyColor();
            }
            return differ;
        }
    }

    @Test
    public void advancedGameFallsWithWordsAndPaintsDrawnApart() {
        play.tap(Play.ADVANCED);
        // A dark grey pixel inside the play area shows the game screen has replaced the title.
        assertEquals(Color.DKGRAY, play.pixel(new int[] {400, 300}));
        assertEquals(3, play.piece().size());
        int row = lowestRowAndFrames()[0];
        Play.await("the piece to fall", () -> lowestRowAndFrames()[0] > row);
        // An untouched piece keeps to column 2, where it spawns.
        assertEquals(2, column());
        assertTrue(wordsAndPaintsDiffer());
    }

    @Test
    public void beginnerGameFallsWithWordsInTheirOwnPaint() {
        play.tap(Play.BEGINNER);
        assertEquals(Color.DKGRAY, play.pixel(new int[] {400, 300}));
        int row = lowestRowAndFrames()[0];
        Play.await("the piece to fall", () -> lowestRowAndFrames()[0] > row);
        assertFalse(wordsAndPaintsDiffer());
    }

    @Test
    public void arrowsMoveThePieceOneColumnUntilAWallOrABlock() {
        play.tap(Play.ADVANCED);
        // Empty board, with the piece in column 2 from row 0, its words 0, 1 and 2 listed top to
        // bottom.
        play.board(new String[0], 2, 0, 0, 1, 2);
        // frame() waits for a frame drawn wholly after the tap. From column 2, two taps reach
        // column 0, and the third is stopped by the wall.
        for (int x : new int[] {1, 0, 0}) {
            play.tap(Play.LEFT);
            play.frame();
            assertEquals(x, column());
        }
        // Five taps reach column 5, the last, and the sixth leaves the piece there.
        for (int x : new int[] {1, 2, 3, 4, 5, 5}) {
            play.tap(Play.RIGHT);
            play.frame();
            assertEquals(x, column());
        }
        // Beside the stack in column 2, the piece cannot move left.
        play.board(STACK, 3, 1, 0, 1, 2);
        play.tap(Play.LEFT);
        play.frame();
        assertEquals(3, column());
    }

    @Test
    public void swapRotatesTheWordsAndPaintsOfThePiece() {
        play.tap(Play.ADVANCED);
        play.board(new String[0], 2, 0, 0, 1, 2);
        play.tap(Play.SWAP);
        play.frame();
        synchronized (play.view.getHolder()) {
            // Listed lowest first: 2, 1, 0 become 1, 0, 2.
            int[] words = {1, 0, 2};
            for (int i = 0; i < 3; i++) {
                assertEquals(words[i], play.piece().get(i).getColorKind());
                // Word and paint rotate together, so they stay equal after the swap.
                assertEquals(words[i], play.piece().get(i).getBodyColor());
            }
        }
    }

    @Test
    public void downHeldDropsARowAFrameUntilReleasedOrAnotherTouch() {
        play.tap(Play.ADVANCED);
        play.board(new String[0], 2, 0, 0, 1, 2);
        synchronized (play.view.getHolder()) {
            // The stage's own pace stays out of the way.
            for (Block b : play.piece()) {
                b.setFallSpeedLpCnt(100_000);
            }
        }
        // Runs twice: the first fast drop ends when the finger lifts off DOWN, and the second ends
        // on a fresh touch elsewhere.
        for (int[] stop : new int[][] {Play.DOWN, {150, 300}}) {
            int[] before;
            synchronized (play.view.getHolder()) {
                before = lowestRowAndFrames();
                // Pressed inside the same lock as the read, so no frame can move the piece between
                // taking before and the press.
                play.touch(MotionEvent.ACTION_DOWN, Play.DOWN);
            }
            Play.await("a fast drop", () -> lowestRowAndFrames()[0] >= before[0] + 3);
            int[] after = lowestRowAndFrames();
            // One row per frame: the rows gained equal the frames counted.
            assertEquals(after[1] - before[1], after[0] - before[0]);
            play.touch(stop == Play.DOWN ? MotionEvent.ACTION_UP : MotionEvent.ACTION_DOWN, stop);
            int stopped = lowestRowAndFrames()[0];
            // Two more frames after the stopping touch must not move the piece. The large fall
            // counter set above rules out ordinary falling as the cause.
            play.frame();
            play.frame();
            assertEquals(stopped, lowestRowAndFrames()[0]);
        }
    }

    @Test
    public void piecesFallAtTheStagesPaceAndTheStageStepsUpEvery2000Frames() {
        play.tap(Play.ADVANCED);
        play.board(new String[0], 2, 0, 0, 1, 2);
        // Stage 0 moves a row every 10 frames.
        int[] start = lowestRowAndFrames();
        Play.await("30 frames", () -> lowestRowAndFrames()[1] >= start[1] + 30);
        int[] end = lowestRowAndFrames();
        int frames = end[1] - start[1];
        // Worked example: over 30 frames the piece must fall at least 30 / 10 = 3 rows and at most
        // (30 + 9) / 10 = 3 rows. Over 34 frames the range is 3 to 4.
        assertTrue(end[0] - start[0] >= frames / 10 && end[0] - start[0] <= (frames + 9) / 10);

        // Puts the counter 10 frames short of 2000. The test takes the counter dropping back below
        // 1000 as the sign that the stage has stepped, after which fall_speed must be 1.
        play.set("game_cnt", 1990);
        Play.await("the stage to step up", () -> play.frames() < 1000);
        assertEquals(1, (int) play.<Integer>get("fall_speed"));
        synchronized (play.view.getHolder()) {
            // Both fields are written under one lock, so no frame sees one without the other.
            // After the next step the test expects the stage to stay at 5.
            play.set("fall_speed", 5);
            play.set("game_cnt", 2000);
        }
        Play.await("the stage to step", () -> play.frames() < 1000);
        assertEquals(5, (int) play.<Integer>get("fall_speed"));
    }

    @Test
    public void groupsOfFourWordsBlinkAndVanishAndChainsScoreWhenTheNextPieceSpawns() {
        play.tap(Play.ADVANCED);
        // Four 0s in column 0 and a 0 beside them make five; three 1s in column 1 stay. The piece
        // (words 1, 2, 0) lands on column 0 at once.
        synchronized (play.view.getHolder()) {
            // The piece's lowest block, a 0, is at row 9, straight above column 0's 0s at rows 10
            // to 12. With the 0 at the foot of column 1, that makes five.
            play.board(new String[] {".1....", "01....", "01....", "00...."}, 0, 7, 1, 2, 0);
            // In the advanced game blocks match by word, whatever their paint.
            for (Block b : play.<List<Block>>get("dspAllBlocks")) {
                b.setBodyColor(5);
            }
        }
        // Waits until the delete flag is up and the frame shows dark grey at this point.
        Play.await("the group to blink", () -> {
            Bitmap frame = SurfaceViewStandIn.lastFrame(play.view);
            return play.<Boolean>get("deleteflg") && frame.getPixel(233, 420) == Color.DKGRAY;
        });
        // All five 0s are marked together, not just the four in one column.
        assertEquals(5, play.<List<Block>>get("deletes").size());
        // Nothing is scored while the group blinks. The test expects the score only once the next
        // piece has spawned.
        assertEquals(0, (int) play.<Integer>get("score"));
        Play.await("the next piece", () -> play.piece().size() == 3);
        // The 1s settle beside the fallen 1 and vanish in a second chain: 10 x 1 x 2 + 10 x 2 x 1.
        assertEquals("......\n......\n2.....", play.rows(3));
        assertEquals(40, (int) play.<Integer>get("score"));
        assertEquals(Color.DKGRAY, play.frame().getPixel(308, 437));
    }

    @Test
    public void heldDownStacksPiecesUntilGameOverAndTheHighScoreOutlivesTheLaunch() {
        play.tap(Play.BEGINNER);
        // A score above 0, so there is a high score to save and to show on the title.
        play.set("score", 30);
        // The press is never released, and the test expects it to keep dropping each new piece
        // until the stack reaches the spawn and the screen becomes 3.
        play.touch(MotionEvent.ACTION_DOWN, Play.DOWN);
        Play.await("the game to end", () -> play.<Integer>get("scrn") == 3);
        int score = play.get("score");
        SharedPreferences save = play.activity.getSharedPreferences("save", Context.MODE_PRIVATE);
        // The beginner game saves under highscore2.
        assertEquals(score, save.getInt("highscore2", 0));
        Bitmap over = play.frame();
        // Red in rows 100 to 140 shows the game-over text, and blue at BACK_TO_TITLE shows its
        // button.
        assertTrue("game over", Play.shows(over, Color.RED, 100, 140));
        assertEquals(Color.BLUE, over.getPixel(Play.BACK_TO_TITLE[0], Play.BACK_TO_TITLE[1]));

        play.tap(Play.BACK_TO_TITLE);
        // Yellow in rows 180 to 210 is the beginner high score drawn on the title.
        assertTrue(Play.shows(play.frame(), Color.YELLOW, 180, 210));
        play.leave();
        play = new Play();
        // A new launch reads the score back from the saved preferences, not from the old thread.
        assertEquals(score, (int) play.<Integer>get("highscore2"));
        assertTrue(Play.shows(play.frame(), Color.YELLOW, 180, 210));
    }

    /**
     * Returns to the title if a previous call left the game-over screen. It then starts the mode,
     * lays STACK with no piece, sets the score and raises deletedflg so that a piece spawns, and
     * waits for screen 3.
     */
    private void endGame(int[] mode, int score) {
        if (play.<Integer>get("scrn") == 3) {
            play.tap(Play.BACK_TO_TITLE);
        }
        play.tap(mode);
        synchronized (play.view.getHolder()) {
            play.board(STACK, 0, 0);
            play.set("score", score);
            // The next piece spawns over the stack, and cannot move.
            play.set("deletedflg", true);
        }
        Play.await("the game to end", () -> play.<Integer>get("scrn") == 3);
    }

    @Test
    public void aPieceThatCannotLeaveTheSpawnEndsTheGameAndTheModeKeepsItsHigherScore() {
        SharedPreferences save = play.activity.getSharedPreferences("save", Context.MODE_PRIVATE);
        endGame(Play.ADVANCED, 120);
        synchronized (play.view.getHolder()) {
            Block[][] grid = play.get("blocks");
            List<Block> all = play.get("dspAllBlocks");
            // The ten STACK blocks plus the three-block piece spawned over them.
            assertEquals(STACK.length + 3, all.size());
            for (Block b : all) {
                // Every listed block must sit in the grid cell its own coordinates name.
                assertSame(b, grid[b.getPY()][b.getPX()]);
            }
        }
        assertEquals(120, save.getInt("highscore1", 0));
        // An advanced game's score is never written to the beginner's key.
        assertFalse(save.contains("highscore2"));
        endGame(Play.ADVANCED, 50);
        // A lower score leaves the saved one in place.
        assertEquals(120, save.getInt("highscore1", 0));
        endGame(Play.BEGINNER, 70);
        assertEquals(70, save.getInt("highscore2", 0));
        // Each mode keeps its own best: the beginner score is saved without touching the advanced
        // one.
        assertEquals(120, save.getInt("highscore1", 0));
    }
}
