/*
 * Stand-in for the phone's drawing surface, for tests under Robolectric, whose own SurfaceView
 * holder hands out no Canvas. This holder draws on a Bitmap of the view's size and keeps the last
 * posted frame for the tests to read. It is not part of the app.
 */
package jp.eldeza.apli.iroiro.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class SurfaceViewStandIn extends ShadowSurfaceView {
    @RealObject
    private SurfaceView view;
    private final BitmapHolder holder = new BitmapHolder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** The last frame posted on the view's holder, or null before the first. */
    public static Bitmap lastFrame(SurfaceView view) {
        return ((SurfaceViewStandIn) Shadow.extract(view)).holder.posted;
    }

    private class BitmapHolder extends FakeSurfaceHolder {
        private Bitmap drawing;
        private volatile Bitmap posted;

        @Override
        public synchronized Canvas lockCanvas() {
            // As on a phone before its surface exists, there is no canvas while the view has no size.
            // Like a phone's holder, this locks, so a caller that waits here sees the size change.
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                return null;
            }
            drawing = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            return new Canvas(drawing);
        }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            posted = drawing;
        }
    }
}
