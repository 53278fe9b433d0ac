package resources;

/**
 * Resource ids of the wheel widget.
 * 
 */
public final class WheelResourceIds {
	
	public static final int wheel_bg;
	public static final int wheel_val;
	
	static {
		// Assigning in a static block means these are not compile-time constants, so callers read
		// the fields instead of inlining the values.
		wheel_bg = 2131231111;
		wheel_val = 2131231112;
	}
}
