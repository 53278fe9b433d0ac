/*
 * Per-constant lookup tables that give each listed Alignment and TrackingMode constant a small
 * case number starting at 1, indexed by the constant's ordinal, so code can branch on a plain int.
 * Slots for constants not listed stay 0. Each store is wrapped in its own catch of
 * NoSuchFieldError, so a constant missing at runtime only leaves its slot at 0 and the rest are
 * still filled.
 */
package de.teldatix.android.eyeguidemap.lib.graphic;

import app.geo.TrackingMode;
import app.map.core.model.base.util.Alignment;

/**
 * Switch tables for the {@link Alignment} and {@link TrackingMode} constants.
 * 
 */
class EnumSwitchMaps2 {

	/**
	 * Sized from values().length, so every ordinal is a valid index.
	 */
	static final int[] ALIGNMENT_SWITCH = new int[Alignment.values().length];
	static final int[] TRACKING_MODE_SWITCH;

	static {
		try {
			ALIGNMENT_SWITCH[Alignment.LEFT_TOP.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			ALIGNMENT_SWITCH[Alignment.CENTER.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			ALIGNMENT_SWITCH[Alignment.BOTTOM_RIGHT.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		TRACKING_MODE_SWITCH = new int[TrackingMode.values().length];
		try {
			TRACKING_MODE_SWITCH[TrackingMode.NOTHING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			TRACKING_MODE_SWITCH[TrackingMode.ALL.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			TRACKING_MODE_SWITCH[TrackingMode.ONLY_DIRECTION.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			TRACKING_MODE_SWITCH[TrackingMode.ONLY_PITCH.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			TRACKING_MODE_SWITCH[TrackingMode.DIRECTION_AND_PITCH.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
	}
}
