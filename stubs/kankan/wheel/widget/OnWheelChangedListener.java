/*
 * Stand-in for kankan.wheel.widget.OnWheelChangedListener of the android-wheel widget, which no
 * registry serves: told when a wheel's current item changes.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
