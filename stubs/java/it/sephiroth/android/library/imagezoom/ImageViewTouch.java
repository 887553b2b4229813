// Small replacement for ImageViewTouch of the sephiroth image-zoom library (the served version lacks
// setImageBitmap(Bitmap, boolean, Matrix, float)): an ImageView that fits the bitmap in the view and
// zooms it by pinch or double tap up to the given maximum scale, panning by drag when zoomed.
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class ImageViewTouch extends ImageView {
	private final Matrix zoom = new Matrix(); // user's zoom and pan on top of the fitted image
	private float maxZoom = 1f;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestures;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				zoomTo(scale() * d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				return true;
			}
		});
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The new scale is applied at once, while the library's ImageViewTouch animates
				// its double-tap zoom.
				zoomTo(scale() >= maxZoom ? 1f : Math.min(maxZoom, scale() * 2), e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// A drag pans only while the finger moves; the library's ImageViewTouch also
				// scrolls on after a fling, which is ignored here.
				zoom.postTranslate(-dx, -dy);
				update();
				return true;
			}
		});
	}

	public void setImageBitmap(Bitmap bitmap, boolean reset, Matrix matrix, float maxZoom) {
		// A copy, as the caller's bitmap may be a view's drawing cache that gets recycled.
		super.setImageBitmap(bitmap == null ? null : Bitmap.createBitmap(bitmap));
		this.maxZoom = Math.max(1f, maxZoom);
		if (reset)
			zoom.reset();
		if (matrix != null)
			zoom.set(matrix);
		update();
	}

	private float scale() {
		float[] v = new float[9];
		zoom.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	private void zoomTo(float target, float x, float y) {
		target = Math.max(1f, Math.min(maxZoom, target));
		float f = target / scale();
		zoom.postScale(f, f, x, y);
		update();
	}

	// Fits the image into the view, applies the zoom, and keeps the image over the view (centred when smaller).
	private void update() {
		Drawable d = getDrawable();
		int w = getWidth(), h = getHeight();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || w == 0 || h == 0)
			return;
		Matrix m = new Matrix();
		m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()), new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
		m.postConcat(zoom);
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		m.mapRect(r);
		float dx = r.width() <= w ? w / 2f - r.centerX() : Math.min(0, -r.left) + Math.max(0, w - r.right);
		float dy = r.height() <= h ? h / 2f - r.centerY() : Math.min(0, -r.top) + Math.max(0, h - r.bottom);
		zoom.postTranslate(dx, dy);
		m.postTranslate(dx, dy);
		setImageMatrix(m);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		update();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress())
			gestures.onTouchEvent(event);
		return true;
	}
}
