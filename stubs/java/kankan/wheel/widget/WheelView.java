// Small replacement for the Android-wheel widget's WheelView (kankan.wheel, not on Maven Central):
// a vertical wheel that draws the adapter's items around the current one; dragging or flinging moves
// the current item, which settles on the item nearest the middle.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	private ArrayWheelAdapter<?> adapter;
	private int current;
	private float offset; // px past the current item, towards the next one
	private int itemHeight;
	private boolean scrolling, touching;
	private View itemView;
	private final Scroller scroller;
	private final GestureDetector gestures;
	private final Paint linePaint = new Paint();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(Color.GRAY);
		scroller = new Scroller(context);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				startScrolling();
				setPosition(position() + dy);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				startScrolling();
				scroller.fling(0, Math.round(position()), 0, (int) -vy, 0, 0, 0, maxPosition());
				return true;
			}
		});
	}

	/**
	 * Takes only an ArrayWheelAdapter, unlike the library's WheelView, which accepts any
	 * WheelViewAdapter.
	 */
	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		current = 0;
		offset = 0;
		scroller.forceFinished(true);
		requestLayout();
		invalidate();
	}

	/**
	 * No setCurrentItem exists here, unlike the library, so after setViewAdapter the wheel starts
	 * at item 0 until it is dragged.
	 */
	public int getCurrentItem() {
		return current;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private float position() {
		return current * itemHeight + offset;
	}

	private int maxPosition() {
		return Math.max(0, count() - 1) * itemHeight;
	}

	private void setPosition(float pos) {
		if (itemHeight == 0)
			return;
		pos = Math.max(0, Math.min(maxPosition(), pos));
		int old = current;
		current = Math.round(pos / itemHeight);
		offset = pos - current * itemHeight;
		if (old != current)
			for (OnWheelChangedListener l : changingListeners)
				l.onChanged(this, old, current);
		invalidate();
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener l : scrollingListeners)
				l.onScrollingStarted(this);
		}
	}

	// Runs the fling, then settles on the nearest item and tells the scrolling listeners.
	private final Runnable settle = new Runnable() {
		public void run() {
			if (!scrolling || touching)
				return;
			if (scroller.computeScrollOffset()) {
				setPosition(scroller.getCurrY());
				postOnAnimation(this);
			} else if (Math.round(offset) != 0) {
				int pos = Math.round(position());
				scroller.startScroll(0, pos, 0, current * itemHeight - pos);
				postOnAnimation(this);
			} else {
				offset = 0;
				scrolling = false;
				for (OnWheelScrollListener l : scrollingListeners)
					l.onScrollingFinished(WheelView.this);
				invalidate();
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (count() == 0 || !isEnabled())
			return false;
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			touching = true;
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestures.onTouchEvent(event);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touching = false;
			removeCallbacks(settle);
			postOnAnimation(settle);
		}
		return true;
	}

	private View item(int index) {
		return itemView = adapter.getItem(index, itemView, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int width = 0;
		itemHeight = 0;
		for (int i = 0; i < count(); i++) {
			View v = item(i);
			v.measure(unspecified, unspecified);
			width = Math.max(width, v.getMeasuredWidth());
			itemHeight = Math.max(itemHeight, v.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(VISIBLE_ITEMS * itemHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = itemHeight, w = getWidth();
		if (h == 0)
			return;
		float mid = getHeight() / 2f, top = mid - h / 2f - offset;
		int first = Math.max(0, current - (int) Math.ceil(top / h));
		for (int i = first; i < count() && top + (i - current) * h < getHeight(); i++) {
			View v = item(i);
			v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			v.layout(0, 0, w, h);
			canvas.save();
			canvas.translate(0, top + (i - current) * h);
			v.draw(canvas);
			canvas.restore();
		}
		// Two grey lines mark the selected row, where the library's WheelView draws a centre
		// drawable with top and bottom shadows.
		canvas.drawLine(0, mid - h / 2f, w, mid - h / 2f, linePaint);
		canvas.drawLine(0, mid + h / 2f, w, mid + h / 2f, linePaint);
	}
}
