// Stand-in for the kankan wheel widget library, which no registry serves: the members the app calls.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * A small wheel: it draws its visible items around the current one on a light face, the current
 * one on a highlighted band, and a tap above or below the middle steps one item.
 */
public class WheelView extends View {
	private ArrayWheelAdapter<?> adapter;
	private int visibleItems = 5;
	private int currentItem = 0;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** Items outside the adapter are ignored; a change is told to every changing listener. */
	public void setCurrentItem(int index, boolean animated) {
		// The animated flag is ignored and the wheel jumps at once, unlike the library, which
		// scrolls to the item.
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private float itemHeight() {
		int size = adapter == null ? 24 : adapter.getTextSize();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()) * 1.6f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (itemHeight() * visibleItems) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = 3 * getResources().getDisplayMetrics().density;
		float mid = getHeight() / 2f;
		float item = Math.min(itemHeight(), getHeight() / (float) visibleItems);
		paint.setColor(0xFFF5F5F5);
		canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, paint);
		paint.setColor(0xFFFFE0B2);
		canvas.drawRect(inset, mid - item / 2, getWidth() - inset, mid + item / 2, paint);
		if (adapter == null) {
			return;
		}
		paint.setColor(adapter.getTextColor());
		paint.setTextSize(item / 1.6f);
		for (int i = -visibleItems / 2; i <= visibleItems / 2; i++) {
			int index = currentItem + i;
			if (index >= 0 && index < adapter.getItemsCount()) {
				float baseline = mid + i * item - (paint.ascent() + paint.descent()) / 2;
				canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f, baseline, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A tap in the top or bottom third steps one item; the library's wheel is moved by
		// dragging and flinging instead.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float third = getHeight() / 3f;
			if (event.getY() < third) {
				setCurrentItem(currentItem - 1, true);
			} else if (event.getY() > 2 * third) {
				setCurrentItem(currentItem + 1, true);
			}
		}
		return true;
	}
}
