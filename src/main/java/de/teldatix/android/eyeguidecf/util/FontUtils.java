/*
 * Replaces the typefaces across a view hierarchy with the app's regular and bold fonts, keeping
 * bold text bold. It also builds a CSS block that sets the app font for web content. The two fonts
 * are static fields shared by all callers. Until both are non-null, the getters return the
 * platform defaults and applyFont leaves views unchanged.
 */
package de.teldatix.android.eyeguidecf.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidemap.lib.graphic.TouchImageView;

/**
 * 
 * Font utility methods
 * 
 */
public class FontUtils {

	public static Typeface getBoldTypeface() {
		return hasTypefaces() ? boldTypeface : Typeface.DEFAULT_BOLD;
	}

	public static Typeface getRegularTypeface() {
		return hasTypefaces() ? regularTypeface : Typeface.DEFAULT;
	}

	private static Typeface regularTypeface;
	private static Typeface boldTypeface;

	/**
	 * Both fonts must be set; if only one is set, the class behaves as if neither were.
	 */
	public static boolean hasTypefaces() {
		return regularTypeface != null && boldTypeface != null;
	}

	public static void prepare(Context context){
		
	}
	
	public static void applyFont(final View root) {
		if (hasTypefaces()) {
			applyFontToView(root, regularTypeface, boldTypeface);
		}
	}

	/**
	 * TextView is tested before ViewGroup, so text widgets get a font directly, while ViewGroups
	 * recurse through applyFontToGroup. A TextView with no typeface, or a non-bold one, gets the
	 * regular font. Image views, progress bars, null and plain View or ImageView are skipped
	 * silently; any other class is only logged.
	 */
	public static void applyFontToView(final View view, final Typeface regular,
			final Typeface bold) {
		if (view instanceof TextView) {
			final TextView textView = (TextView) view;
			final Typeface typeface = textView.getTypeface();
			if (typeface != null) {
				if (typeface.isBold()) {
					((TextView) view).setTypeface(bold);
				} else {
					((TextView) view).setTypeface(regular);
				}
			} else {
				((TextView) view).setTypeface(regular);
			}
		} else if (view instanceof ViewGroup) {
			applyFontToGroup((ViewGroup) view, regular, bold);
		} else if (view instanceof androidx.appcompat.widget.AppCompatImageView || view instanceof androidx.appcompat.widget.AppCompatImageButton
				|| view instanceof TouchImageView || view instanceof ProgressBar) {

			// no font to apply to these views
		} else if (view == null
				|| view.getClass() == ImageView.class || view.getClass() == View.class) {
		} else {
			AppLogger.logInfo("class not handled in setFont: " + view.getClass().getCanonicalName());
		}
	}

	public static void applyFontToGroup(final ViewGroup group,
			final Typeface regular, final Typeface bold) {
		for (int i = 0; i < group.getChildCount(); i++) {
			applyFontToView(group.getChildAt(i), regular, bold);
		}
	}

	public static String getFontPath() {
		return "";
	}

	/** A style block that sets the app's font on a web page, or "" when the app has no font file. */
	public static String getFontStyle() {
		String path = getFontPath();
		if (path == null || path.length() == 0)
			return "";
		return "<style>@font-face { font-family: 'appfont'; src: url('file://" + path + "'); } "
				+ "body { font-family: 'appfont'; }</style>";
	}
}
