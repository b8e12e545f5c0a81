// Stand-in for the kankan wheel widget library, which no registry serves: the members the app calls.
package kankan.wheel.widget;

/** Told each time a wheel's current item changes. */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
