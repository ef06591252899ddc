/*
 * An ImageView that draws its drawable through a matrix built from two parts: a fit-centre base
 * matrix, recomputed whenever the image or view size changes, and a user matrix holding zoom and
 * pan. Every touch event goes to a scale detector (pinch, clamped to 1x–3x) and a gesture detector
 * (double tap animates between 1x and 2x, drag pans while zoomed, confirmed single tap calls the
 * tap listener through performClick). Each change passes through applyMatrix, which re-centres or
 * clamps the image and pushes the product to setImageMatrix. While zoomed, the parent is kept from
 * intercepting touches, until a drag reaches a horizontal edge.
 */
package com.belvalin.hs.g.fdm.common.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的ImageView：双击放大/还原，双指缩放，放大后可拖动，单击回调OnViewTapListener
 */
public class PhotoView extends ImageView {
    /**
     * Scales are relative to the fitted image: 1 is the fit-centre size, 2 is twice that.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;
    /**
     * Length of the double-tap zoom animation in milliseconds.
     */
    private static final long ZOOM_DURATION = 200;

    private final Matrix baseMatrix = new Matrix();
    /**
     * User zoom and pan, applied after baseMatrix. Every postScale here uses one factor for both
     * axes, so its X scale alone serves as the zoom level.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Product of baseMatrix then suppMatrix; this is what setImageMatrix receives.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch buffer reused by getScale, which runs on every scroll and scale event.
     */
    private final float[] matrixValues = new float[9];
    private final RectF displayRect = new RectF();

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private PhotoViewCallbacks.OnViewTapListener viewTapListener;
    /**
     * Position of the last confirmed single tap, stored so that performClick, which takes no
     * arguments, can pass it to the listener.
     */
    private float tapX, tapY;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Calls the superclass directly because this class's own setScaleType drops every value.
        super.setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                tapX = e.getX();
                tapY = e.getY();
                // Goes through performClick so that a normal OnClickListener and accessibility
                // click handling run as well as the tap listener.
                performClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 0.01 tolerance treats a scale just under 2 as already at 2. Example: scale 1
                // gives target 2; scale 1.995 or 3 gives target 1.
                float target = getScale() < MID_SCALE - 0.01f ? MID_SCALE : MIN_SCALE;
                ViewUtils.postDelayed(PhotoView.this, new AnimatedZoom(getScale(), target, e.getX(), e.getY()));
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // No panning during a pinch, and none at fitted size, where applyMatrix would
                // centre the image again anyway.
                if (scaleDetector.isInProgress() || getScale() <= MIN_SCALE) {
                    return false;
                }
                // The detector's distance is previous position minus current, so it is negated to
                // move the image with the finger.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                boolean atEdge = applyMatrix();
                // Once a drag reaches a horizontal edge of the image, the parent (for example a
                // ViewPager) may take the gesture over and change page.
                if (atEdge && getParent() != null) {
                    // 已拖到左右边缘，交给外层（如ViewPager）处理
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamps the result, then converts it back to a relative factor, because postScale
                // multiplies the current scale. Example: scale 2.5 and detector factor 1.5 give
                // 3.75, clamped to 3, so the factor is 1.2.
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = target / scale;
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setOnViewTapListener(PhotoViewCallbacks.OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    /**
     * 还原到未缩放状态
     */
    public void reset() {
        // Clearing the user matrix leaves only the fit-centre base; applyMatrix then re-centres
        // the image.
        suppMatrix.reset();
        applyMatrix();
    }

    public float getScale() {
        suppMatrix.getValues(matrixValues);
        // Reads the user matrix, not drawMatrix, so the result is 1 at fitted size whatever the
        // image's pixel size.
        return matrixValues[Matrix.MSCALE_X];
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // 缩放由Matrix控制，忽略其他ScaleType
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image gets a new fit and loses any zoom from the previous one.
        updateBaseMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateBaseMatrix();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Decided once per gesture: when zoomed, the parent must not intercept, so a drag pans
            // the image; at 1x the parent may take the drag, for example to page.
            getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
        }
        // The scale detector sees each event first, so onScroll's isInProgress check reflects the
        // same event.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always claims the gesture, so later MOVE and UP events keep arriving for both detectors.
        return true;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (viewTapListener != null) {
            viewTapListener.onViewTap(this, tapX, tapY);
            // With a listener set, the click counts as handled whatever the superclass returned.
            return true;
        }
        return handled;
    }

    private void updateBaseMatrix() {
        // 父类构造时可能已调用setImageDrawable，此时字段尚未初始化
        if (baseMatrix == null) {
            return;
        }
        Drawable drawable = getDrawable();
        // Content area inside the padding. Before layout this is zero or negative, which skips the
        // fit below.
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        baseMatrix.reset();
        // Zoom and pan are dropped as well, so a refit always starts at 1x.
        suppMatrix.reset();
        // With no drawable, no laid-out size, or a drawable without an intrinsic size (reported as
        // -1), the base stays identity.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // CENTER keeps the aspect ratio. Example: a 1000x500 image in a 500x800 area scales by
            // 0.5 to 500x250 and sits 275 pixels from the top.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * 限制图片不拖出边界并应用到ImageView
     *
     * @return 水平方向是否已到边缘
     */
    private boolean applyMatrix() {
        Drawable drawable = getDrawable();
        boolean atEdge = true;
        if (drawable != null) {
            int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
            displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // displayRect is now the image's bounds in view coordinates under the current zoom and
            // pan.
            drawMatrix.mapRect(displayRect);

            float dx = 0, dy = 0;
            if (displayRect.width() <= viewWidth) {
                // An image no wider than the view is centred. Example: width 500 in a 600 view
                // with left at 20 gives dx = 50 - 20 = 30.
                dx = (viewWidth - displayRect.width()) / 2 - displayRect.left;
            } else if (displayRect.left > 0) {
                // A wider image may not leave a gap: its left edge is pulled back to 0, or its
                // right edge out to the view width.
                dx = -displayRect.left;
            } else if (displayRect.right < viewWidth) {
                dx = viewWidth - displayRect.right;
            } else {
                // atEdge stays true when the image fits the width or had to be pulled back from
                // past an edge. An image resting exactly on an edge counts as not at an edge until
                // a drag pushes it past.
                atEdge = false;
            }
            // Vertical handling is the same but reports nothing, so only horizontal edges release
            // the parent.
            if (displayRect.height() <= viewHeight) {
                dy = (viewHeight - displayRect.height()) / 2 - displayRect.top;
            } else if (displayRect.top > 0) {
                dy = -displayRect.top;
            } else if (displayRect.bottom < viewHeight) {
                dy = viewHeight - displayRect.bottom;
            }
            // The correction goes into suppMatrix so it persists into later gestures; drawMatrix
            // is then rebuilt from the corrected matrix.
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
        } else {
            // Without a drawable the matrix falls back to identity.
            drawMatrix.reset();
        }
        setImageMatrix(drawMatrix);
        return atEdge;
    }

    private class AnimatedZoom implements Runnable {
        private final float from, to, focusX, focusY;
        /**
         * The clock starts when the animation is created, so the first frame may already be
         * part-way along.
         */
        private final long startTime = System.currentTimeMillis();

        AnimatedZoom(float from, float to, float focusX, float focusY) {
            this.from = from;
            this.to = to;
            this.focusX = focusX;
            this.focusY = focusY;
        }

        @Override
        public void run() {
            // Progress from 0 to 1. Example: after 100 ms of 200, t = 0.5, so a zoom from 1 to 2
            // wants scale 1.5.
            float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) ZOOM_DURATION);
            float scale = from + (to - from) * t;
            // The factor is relative to the current scale, because earlier frames have already
            // scaled suppMatrix; applyMatrix only translates, so it does not disturb this.
            float factor = scale / getScale();
            suppMatrix.postScale(factor, factor, focusX, focusY);
            applyMatrix();
            // Frames repeat until t reaches 1; that last frame lands exactly on the target scale.
            if (t < 1f) {
                ViewUtils.postDelayed(PhotoView.this, this);
            }
        }
    }
}
