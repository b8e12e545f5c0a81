// Stand-in for the kankan wheel widget library, which no registry serves: the members the app calls.
package kankan.wheel.widget.adapters;

import android.content.Context;

/** The items of a wheel, with the text size (in sp) and colour the wheel draws them in. */
public class ArrayWheelAdapter<T> {
	private final T[] items;
	private int textColor = 0xFF101010;
	private int textSize = 24;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		// An index outside the items throws here, while the library's adapter returns null.
		return String.valueOf(items[index]);
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
}
