/*
 * Loads, fits and applies the background bitmap for a BackloadImageView as a Runnable, using the
 * view as shared state. It reads source, width, height, scale mode and alignment from that view
 * and resolves an image file. It then looks up a bitmap in the app-wide cache under a key built
 * from the file name and view size. On a miss it decodes the file, derives one scale factor from
 * the view-to-bitmap ratios, crops the excess by the alignment and scales the result. A surviving
 * bitmap is set on the view and stored in the cache, and the view is marked loaded; every early
 * return leaves loaded untouched.
 */
package de.teldatix.android.eyeguidecf.views;

import android.graphics.Bitmap;

import common.util.text.StringUtils;
import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.util.DateUtils;

import java.io.File;

class BackgroundImageLoader implements Runnable {

	/**
	 * The view being filled; cachePath, scaleMode and loaded are written back to it here.
	 */
	final BackloadImageView task;

	BackgroundImageLoader(BackloadImageView task) {
		this.task = task;
	}

	@Override
	public void run() {
		if (BackloadImageView.isDebugEnabled()) {
			AppLogger.logInfo("backloader " + (System.currentTimeMillis() - task.lastBackloadTime));
		}

		if (StringUtils.isEmpty(task.source)) {
			if (BackloadImageView.isDebugEnabled()) {
				AppLogger.logInfo(BackgroundImageLoader.class.getSimpleName() + " setBackground imagePath empty");
			}
			return;
		}

		// A view not yet measured is skipped, so no ratio below divides by or yields zero.
		if (task.height < 1 || task.width < 1) {
			return;
		}

		// Prefers a file chosen for the view width, falls back to the plain background file, and
		// stops if both are null.
		File bgFile = DateUtils.getImageFileForWidth(task.source, task.width);
		if (bgFile == null) {
			bgFile = DateUtils.getBackgroundFileIfExists(task.source);
		}

		if (BackloadImageView.isDebugEnabled()) {
			AppLogger.logInfo("get bgfile " + (System.currentTimeMillis() - task.lastBackloadTime));
		}

		if (bgFile == null) {
			if (BackloadImageView.isDebugEnabled()) {
				AppLogger.logInfo("bgFile null, return");
			}
			return;
		}

		// Keyed by file name and view size, so one file at two view sizes is cached twice; scale
		// mode and alignment are not part of the key.
		task.cachePath = bgFile.getName() + "_" + task.width + "_" + task.height;

		Bitmap bitmap = EyeGuideCFApp.getInstance().getCachedBitmap(task.cachePath);

		if (BackloadImageView.isDebugEnabled()) {
			AppLogger.logInfo("get bitmap from cache " + (System.currentTimeMillis() - task.lastBackloadTime));
		}

		if (bitmap == null) {
			bitmap = DateUtils.decodeCachedBitmap(bgFile, null);

			if (BackloadImageView.isDebugEnabled()) {
				AppLogger.logInfo("get new bitmap " + (System.currentTimeMillis() - task.lastBackloadTime));
			}
			if (bitmap == null) {
				if (BackloadImageView.isDebugEnabled()) {
					AppLogger.logInfo(BackgroundImageLoader.class.getSimpleName() + " setBackground failed: bitmap null");
				}
				return;
			}

			if (BackloadImageView.isDebugEnabled()) {
				AppLogger.logInfo("viewWidth " + task.width + " viewHeight " + task.height);
			}
			// E.g. a view of 1080x1920 and a bitmap of 1000x1000 give 1.08 and 1.92.
			float mWidthRatio = (float) task.width / (float) bitmap.getWidth();
			float mHeightRatio = (float) task.height / (float) bitmap.getHeight();
			float mFactor;

			// The smaller ratio makes the whole bitmap fit, and the larger one fills the view;
			// modes without a case keep factor 1.
			switch (task.scaleMode) {
			case FIT_XY:
			case FIT_COMPLETE:
				mFactor = Math.min(mWidthRatio, mHeightRatio);
				break;
			case CROP_AUTO:
				mFactor = Math.max(mWidthRatio, mHeightRatio);
				break;
			case FIT_X:
				mFactor = mWidthRatio;
				break;
			case FIT_Y:
				mFactor = mHeightRatio;
				break;
			default:
				mFactor = 1f;
				break;
			}

			// CROP_AUTO is resolved once into FIT_Y or FIT_X and written back to the view, and
			// equal ratios end as FIT_Y because that check runs first; in the example 1.92 gives
			// FIT_Y.
			if (task.scaleMode == BackloadImageView.ScaleMode.CROP_AUTO && mFactor == mHeightRatio) {
				task.scaleMode = BackloadImageView.ScaleMode.FIT_Y;
			}
			if (task.scaleMode == BackloadImageView.ScaleMode.CROP_AUTO && mFactor == mWidthRatio) {
				task.scaleMode = BackloadImageView.ScaleMode.FIT_X;
			}
			if (BackloadImageView.isDebugEnabled()) {
				AppLogger.logInfo("scale width " + mWidthRatio + " scale height " + mHeightRatio);
			}

			// Source pixels beyond what the view shows at this factor: in the example 1000 -
			// round(1920/1.92) = 0 and 1000 - round(1080/1.92) = 437. A bitmap smaller than the
			// view gives a negative value, clamped to 0 below.
			int yDiffs = bitmap.getHeight() - Math.round((float) task.height / mFactor);
			int xDiffs = bitmap.getWidth() - Math.round((float) task.width / mFactor);

			if (BackloadImageView.isDebugEnabled()) {
				AppLogger.logInfo("diff width " + xDiffs + " diff height " + yDiffs);
			}

			yDiffs = Math.max(0, yDiffs);

			xDiffs = Math.max(0, xDiffs);
			try {
				if (BackloadImageView.isDebugEnabled()) {
					AppLogger.logInfo("crop and scale bitmap " + (System.currentTimeMillis() - task.lastBackloadTime));
				}

				float mOffsetXFactor = 0f;
				float mOffsetYFactor = 0f;

				// Start, center and end take 0, 0.5 and 1 of the excess as the crop origin;
				// centered in the example, x = round(437 * 0.5) = 219.
				switch (task.xAlignment) {
				case CENTER_X:
					mOffsetXFactor = 0.5f;
					break;
				case END_X:
					mOffsetXFactor = 1f;
					break;
				default:
					mOffsetXFactor = 0f;
					break;
				}

				switch (task.yAlignment) {
				case CENTER_Y:
					mOffsetYFactor = 0.5f;
					break;
				case END_Y:
					mOffsetYFactor = 1f;
					break;
				default:
					mOffsetYFactor = 0f;
					break;
				}

				final int mOffsetX = Math.round((float) xDiffs * mOffsetXFactor);
				final int mOffsetY = Math.round((float) yDiffs * mOffsetYFactor);
				if (BackloadImageView.isDebugEnabled()) {
					AppLogger.logInfo("offsetX " + mOffsetX + " offsetY " + mOffsetY);
				}
				AppLogger.logInfo("bitmap width " + bitmap.getWidth() + " bitmap height " + bitmap.getHeight());
				// need to cut edges
				switch (task.scaleMode) {
				case FIT_XY:
					bitmap = Bitmap.createScaledBitmap(bitmap, task.width, task.height, true);
					break;
				case FIT_COMPLETE:
					bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * mFactor), Math.round(bitmap.getHeight() * mFactor), true);
					break;
				case FIT_Y:
					bitmap = Bitmap.createBitmap(bitmap, mOffsetX, mOffsetY, bitmap.getWidth() - xDiffs, bitmap.getHeight() - yDiffs);
					AppLogger.logInfo("bitmap width " + bitmap.getWidth() + " bitmap height " + bitmap.getHeight());
					bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * mFactor), task.height, true);
					break;
				case FIT_X:
					if (mOffsetX != 0 || mOffsetY != 0 || xDiffs != 0 || yDiffs != 0) {
						bitmap = Bitmap.createBitmap(bitmap, mOffsetX, mOffsetY, bitmap.getWidth() - xDiffs, bitmap.getHeight() - yDiffs);
					}
					AppLogger.logInfo("bitmap width " + bitmap.getWidth() + " bitmap height " + bitmap.getHeight());
					if (bitmap.getWidth() != task.width || mFactor != 1) {
						bitmap = Bitmap.createScaledBitmap(bitmap, task.width, Math.round(bitmap.getHeight() * mFactor), true);
					}
					break;
				}
				AppLogger.logInfo("bitmap width " + bitmap.getWidth() + " bitmap height " + bitmap.getHeight());
			} catch (OutOfMemoryError e) {
				if (BackloadImageView.isDebugEnabled()) {
					AppLogger.logWarning(BackgroundImageLoader.class.getSimpleName() + " OUT OF MEMORY ERROR");
				}
				bitmap = null;
			} catch (Exception e) {
				if (BackloadImageView.isDebugEnabled()) {
					AppLogger.logException(e);
				}
			}
		} else {
			if (BackloadImageView.isDebugEnabled()) {
				AppLogger.logInfo(BackgroundImageLoader.class.getSimpleName() + " get bitmap cached");
			}
		}

		if (bitmap != null) {
			task.setImageBitmap(bitmap);
			EyeGuideCFApp.getInstance().cacheBitmap(task.cachePath, bitmap);

			if (BackloadImageView.isDebugEnabled()) {
				AppLogger.logInfo("set Background end " + (System.currentTimeMillis() - task.lastBackloadTime));
			}
			task.loaded = true;
		}
	}
}
