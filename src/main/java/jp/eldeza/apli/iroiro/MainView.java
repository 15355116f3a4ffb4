/*
 * A SurfaceView that owns the MainThread doing the game work. It registers itself as its holder's
 * callback but leaves the surface callbacks empty, so the thread's lifetime is driven by the
 * activity rather than by surface events. Touches are passed to the thread, which must therefore
 * exist before input arrives.
 */
package jp.eldeza.apli.iroiro;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MainView extends SurfaceView implements SurfaceHolder.Callback {
    private MainThread thread;
    private SurfaceHolder holder = getHolder();

    public MainView(Context context) {
        super(context);
        holder.addCallback(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return thread.onTouchEvent(event);
    }

    public void startThread(MainActivity activity) {
        // A Thread object cannot be started twice, so a new one is built only when none exists or
        // the old one has ended; calling this while the thread is running does nothing.
        if (thread == null || thread.getState() == Thread.State.TERMINATED) {
            thread = new MainThread(holder, activity, new Handler());
            thread.start();
        }
    }

    public void stopThread() {
        try {
            // Clears the loop flag, calls exit, then join blocks the caller until the thread has
            // ended.
            thread.setThreadLoop(false);
            thread.exit();
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public MainThread getThread() {
        return thread;
    }

    public void onWindowFocusChanged(boolean flag) {
    }
}
