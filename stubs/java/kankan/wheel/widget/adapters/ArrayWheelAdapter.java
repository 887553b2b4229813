// Small replacement for the Android-wheel widget's ArrayWheelAdapter (kankan.wheel, not on Maven Central):
// gives one TextView per array item.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter<T> {
	private final Context context;
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	/**
	 * An index outside the array throws here, while the library's adapters return null for it.
	 */
	public View getItem(int index, View cachedView, ViewGroup parent) {
		TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
		configureTextView(view);
		view.setText(String.valueOf(items[index]));
		return view;
	}

	protected void configureTextView(TextView view) {
		int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		view.setTextColor(0xFF111111);
		view.setTextSize(18);
		view.setGravity(Gravity.CENTER);
		view.setLines(1);
	}
}
