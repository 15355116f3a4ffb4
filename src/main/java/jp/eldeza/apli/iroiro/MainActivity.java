/*
 * Hosts the game screen. It goes fullscreen, places a MainView filling a vertical LinearLayout,
 * and starts the view's thread. The screen stays on while the activity is resumed. Pausing stops
 * the thread and finishes the activity, so every launch starts fresh. Option menu callbacks are
 * passed to the view's thread, which must already exist, and onCreate ensures it does.
 */
package jp.eldeza.apli.iroiro;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class MainActivity extends Activity {
    private static final int FP = LinearLayout.LayoutParams.FILL_PARENT;
    private MainView view = null;
    private Window window = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags are set before the content view is attached.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTheme(android.R.style.Theme_Holo);
        dspMainLayout();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The window is kept in a field so onPause can clear the same keep-screen-on flag.
        window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        view.stopThread();
        // Finishing here ends the activity whenever it leaves the foreground instead of letting it
        // be resumed.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs after onPause has already stopped the thread, so the same stop calls are repeated
        // on it.
        view.stopThread();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return view.getThread().onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return view.getThread().onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return view.getThread().onOptionsItemSelected(item);
    }

    public void dspMainLayout() {
        view = new MainView(this);
        view.setLayoutParams(new LinearLayout.LayoutParams(FP, FP));

        LinearLayout l = new LinearLayout(this);
        l.setOrientation(LinearLayout.VERTICAL);

        l.addView(view);
        setContentView(l);
        // The thread is started only after the view is part of the content layout.
        view.startThread(MainActivity.this);
    }
}
