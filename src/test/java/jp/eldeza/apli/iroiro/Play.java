package jp.eldeza.apli.iroiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.eldeza.apli.iroiro.stubs.SurfaceViewStandIn;

/** A launched MainActivity with its game, touched and read as a player would, for the tests. */
final class Play {
    // Where MainThread draws its buttons on a 720 px wide view.
    static final int[] ADVANCED = {360, 435}, BEGINNER = {360, 505}, LEFT = {250, 600},
            RIGHT = {470, 600}, SWAP = {360, 535}, DOWN = {360, 625}, BACK_TO_TITLE = {360, 535};

    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final MainView view;
    final MainThread thread;

    /** Starts the app as a phone's launcher does, and waits for its first frame. */
    Play() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("jp.eldeza.apli.iroiro");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        view = (MainView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        thread = view.getThread();
        frame();
    }

    void leave() {
        controller.pause();
    }

    /** A frame drawn wholly after this call. */
    Bitmap frame() {
        for (int i = 0; i < 2; i++) {
            Bitmap seen = SurfaceViewStandIn.lastFrame(view);
            await("a new frame", () -> SurfaceViewStandIn.lastFrame(view) != seen);
        }
        return SurfaceViewStandIn.lastFrame(view);
    }

    int pixel(int[] at) {
        return frame().getPixel(at[0], at[1]);
    }

    /** Touches the view as a finger does; the game takes the frame's lock, so it lands between frames. */
    void touch(int action, int[] at) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), action, at[0], at[1], 0));
    }

    void tap(int[] at) {
        touch(MotionEvent.ACTION_DOWN, at);
        touch(MotionEvent.ACTION_UP, at);
    }

    @SuppressWarnings("unchecked")
    <T> T get(String field) {
        synchronized (view.getHolder()) {
            try {
                return (T) field(field).get(thread);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    }

    void set(String field, Object value) {
        synchronized (view.getHolder()) {
            try {
                field(field).set(thread, value);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static Field field(String name) {
        try {
            Field f = MainThread.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    List<Block> piece() {
        return get("ctrlBlocks");
    }

    int frames() {
        return this.<Integer>get("game_cnt");
    }

    /**
     * Lays out the board between two frames: rows lists the lowest rows, top to bottom, a digit
     * being a block whose word and paint are that colour. The piece, if any, falls from row top in
     * column x, its words listed top to bottom.
     */
    void board(String[] rows, int x, int top, int... piece) {
        synchronized (view.getHolder()) {
            Block[][] grid = new Block[Block.SY][Block.SX];
            List<Block> all = get("dspAllBlocks");
            all.clear();
            piece().clear();
            set("blocks", grid);
            for (int r = 0; r < rows.length; r++) {
                int y = Block.SY - rows.length + r;
                for (int c = 0; c < Block.SX; c++) {
                    if (rows[r].charAt(c) != '.') {
                        int kind = rows[r].charAt(c) - '0';
                        grid[y][c] = new Block(kind, c, y, kind);
                        all.add(grid[y][c]);
                    }
                }
            }
            // The piece is listed lowest block first, as MainThread makes it.
            for (int i = piece.length - 1; i >= 0; i--) {
                Block b = new Block(piece[i], x, top + i, piece[i]);
                grid[top + i][x] = b;
                all.add(b);
                piece().add(b);
            }
        }
    }

    /** The lowest rows of the board, drawn as board takes them. */
    String rows(int count) {
        synchronized (view.getHolder()) {
            Block[][] grid = get("blocks");
            StringBuilder s = new StringBuilder();
            for (int y = Block.SY - count; y < Block.SY; y++) {
                for (Block b : grid[y]) {
                    s.append(b == null ? '.' : (char) ('0' + b.getColorKind()));
                }
                s.append(y < Block.SY - 1 ? "\n" : "");
            }
            return s.toString();
        }
    }

    /** Whether any pixel between rows top and bottom of the play area has this colour. */
    static boolean shows(Bitmap frame, int color, int top, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = 120; x < 600; x++) {
                if (frame.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    static void await(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
