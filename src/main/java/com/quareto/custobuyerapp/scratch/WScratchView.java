/*
 * The cover is an offscreen bitmap the size of the view, drawn over the view's background in
 * onDraw. resetOverlay repaints it whenever the size, the scratch bitmap or the scratch-all flag
 * changes. Touch events extend one path per stroke. scratch() draws that path onto the cover with
 * a clearing paint, then samples a 20 by 20 grid of pixels to report how much is cleared. Nothing
 * can be scratched until the view has a size, because the cover canvas exists only then.
 */
package com.quareto.custobuyerapp.scratch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A scratch-off cover: the view is painted with the scratch bitmap, and the finger clears it to
 * show what lies under the view. After each stroke the callback gets the cleared share, 0 to 100,
 * measured on a coarse grid.
 */
public class WScratchView extends View {

    /**
     * Told of the cleared share while scratching, and when the finger lifts.
     */
    public interface OnScratchCallback {
        /**
         * Called with the cleared share after each down, move, up and cancel event.
         */
        void onScratch(float percentage);

        /**
         * Called with true after the final scratch of a stroke, on finger up or a cancelled
         * gesture.
         */
        void onDetach(boolean fingerDetach);
    }

    /**
     * Sample points per side. 20 by 20 gives 400 points, so the share moves in steps of 0.25.
     */
    private static final int GRID = 20;

    private Bitmap mScratchBitmap;
    private Bitmap mOverlay;
    private Canvas mOverlayCanvas;
    /**
     * CLEAR mode makes every pixel the stroke covers fully transparent on the cover bitmap.
     */
    private final Paint mErasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private OnScratchCallback mCallback;
    private boolean mScratchAll;

    public WScratchView(Context context) {
        super(context);
        init();
    }

    public WScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WScratchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mErasePaint.setStyle(Paint.Style.STROKE);
        mErasePaint.setStrokeCap(Paint.Cap.ROUND);
        mErasePaint.setStrokeJoin(Paint.Join.ROUND);
        // 30 dp stroke: at density 3.0 it is 90 px wide. Round caps and joins give the cleared
        // line round ends and corners.
        mErasePaint.setStrokeWidth(30 * getResources().getDisplayMetrics().density);
    }

    public void setScratchBitmap(Bitmap bitmap) {
        mScratchBitmap = bitmap;
        resetOverlay();
    }

    public void setOnScratchCallback(OnScratchCallback callback) {
        mCallback = callback;
    }

    /**
     * True clears the whole cover; false lays it on again.
     */
    public void setScratchAll(boolean scratchAll) {
        mScratchAll = scratchAll;
        resetOverlay();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetOverlay();
    }

    // Paints the cover over the whole view, or leaves it clear when everything is scratched.
    private void resetOverlay() {
        int w = getWidth();
        int h = getHeight();
        // Before layout the view has no size. onSizeChanged calls this again once it has one.
        if (w <= 0 || h <= 0) {
            return;
        }
        // The bitmap is reused while its size still matches; otherwise it is rebuilt together with
        // its canvas.
        if (mOverlay == null || mOverlay.getWidth() != w || mOverlay.getHeight() != h) {
            mOverlay = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mOverlayCanvas = new Canvas(mOverlay);
        }
        // Erasing first drops all earlier scratches, so a new bitmap, a flag change or a resize
        // starts a fresh cover.
        mOverlay.eraseColor(Color.TRANSPARENT);
        if (!mScratchAll) {
            if (mScratchBitmap != null) {
                // A null source rect takes the whole bitmap and stretches it to the view's size.
                mOverlayCanvas.drawBitmap(mScratchBitmap, null, new Rect(0, 0, w, h), null);
            } else {
                // Without a scratch bitmap the cover is plain grey.
                mOverlay.eraseColor(Color.GRAY);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mOverlay != null) {
            // Drawn after super.onDraw, so the cover lies over the view's background.
            canvas.drawBitmap(mOverlay, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down event before the cover exists means the rest of that gesture
        // is not delivered to the view.
        if (mOverlayCanvas == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each stroke starts a new path. scratch() redraws the whole path so far on every
                // event, and clearing pixels that are already clear changes nothing.
                mPath.reset();
                mPath.moveTo(x, y);
                // A plain tap clears a dot as well.
                mPath.lineTo(x + 0.1f, y);
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPath.lineTo(x, y);
                scratch();
                if (mCallback != null) {
                    mCallback.onDetach(true);
                }
                // Returns here so scratch() does not run a second time for the last point.
                return true;
            default:
                // Other actions, such as a second finger, are consumed without scratching.
                return true;
        }
        scratch();
        return true;
    }

    private void scratch() {
        mOverlayCanvas.drawPath(mPath, mErasePaint);
        invalidate();
        if (mCallback != null) {
            mCallback.onScratch(getScratchedPercentage());
        }
    }

    // Share of grid points whose cover is fully cleared, 0 to 100.
    private float getScratchedPercentage() {
        int w = mOverlay.getWidth();
        int h = mOverlay.getHeight();
        int cleared = 0;
        for (int i = 0; i < GRID; i++) {
            for (int j = 0; j < GRID; j++) {
                // Each sample sits at the middle of its cell. For a 400 px wide view, column 0 is
                // read at x 10 and column 19 at x 390.
                int px = (int) ((i + 0.5f) * w / GRID);
                int py = (int) ((j + 0.5f) * h / GRID);
                // Only fully transparent pixels count. Antialiased stroke edges that keep some
                // alpha do not.
                if (Color.alpha(mOverlay.getPixel(px, py)) == 0) {
                    cleared++;
                }
            }
        }
        // Example: 100 of 400 points cleared gives 25.
        return cleared * 100f / (GRID * GRID);
    }
}
