/*
 * Stand-in for kankan.wheel.widget.OnWheelScrollListener of the android-wheel widget, which no
 * registry serves: told when the user starts and stops turning a wheel.
 */
package kankan.wheel.widget;

public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
