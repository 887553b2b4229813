// Small replacement for the Android-wheel widget's OnWheelScrollListener (kankan.wheel, not on Maven Central).
package kankan.wheel.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
