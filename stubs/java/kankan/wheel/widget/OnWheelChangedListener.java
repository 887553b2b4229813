// Small replacement for the Android-wheel widget's OnWheelChangedListener (kankan.wheel, not on Maven Central).
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
