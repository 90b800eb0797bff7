/*
 * Keeps one Matrix that maps the bitmap onto the view and changes it along three paths. ajusta
 * resets it to a width-fitting scale whenever a bitmap is set or the view is resized. The scale
 * listener multiplies it around the fingers' focus point, and onTouchEvent shifts it by each
 * move's delta. pdEscala counts zoom relative to the fitted scale, so the 1x to 5x clamp is
 * measured from the fit, not from the bitmap's own size. Each change reaches the screen through
 * setImageMatrix, which takes effect because the scale type is MATRIX.
 */
package dranevio.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView of a PDF page: each page starts fitted to the view's width, then two fingers zoom
 * (1x to 5x of that) and one finger pans.
 */
public class TouchImageView extends ImageView {
    private final Matrix matriz = new Matrix();
    private final ScaleGestureDetector detector;
    private float pdEscala = 1f;
    private float pdUltX, pdUltY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Clamps the target zoom, then turns it back into a step relative to the current
                // zoom. For example, at pdEscala 4 a gesture factor of 1.5 aims at 6, which is cut
                // to 5, so the step is 1.25 and pdEscala ends at exactly 5.
                float factor = Math.max(1f, Math.min(5f, pdEscala * d.getScaleFactor())) / pdEscala;
                pdEscala *= factor;
                matriz.postScale(factor, factor, d.getFocusX(), d.getFocusY());
                setImageMatrix(matriz);
                return true;
            }
        });
    }

    /** Shows a page fitted to the view's width, at its top. */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        ajusta();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ajusta();
    }

    private void ajusta() {
        // Before layout the width is 0, so nothing is done here; onSizeChanged calls this again
        // once the view has a size.
        if (getDrawable() == null || getWidth() == 0) return;
        // A view 1080 wide showing a bitmap 540 wide gives base 2. setScale also drops any earlier
        // translation and zoom, which puts the page back at its top-left corner.
        float base = (float) getWidth() / getDrawable().getIntrinsicWidth();
        matriz.setScale(base, base);
        pdEscala = 1f;
        setImageMatrix(matriz);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Pans only on moves outside a scale gesture, so a two-finger zoom does not also drag the
        // page.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !detector.isInProgress()) {
            matriz.postTranslate(event.getX() - pdUltX, event.getY() - pdUltY);
            setImageMatrix(matriz);
        }
        // The position is stored on every event, ACTION_DOWN included, so the first move of a new
        // drag measures from where the finger landed rather than from where the last gesture
        // ended.
        pdUltX = event.getX();
        pdUltY = event.getY();
        return true;
    }
}
