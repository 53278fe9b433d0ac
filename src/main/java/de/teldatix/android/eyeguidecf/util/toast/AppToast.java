package de.teldatix.android.eyeguidecf.util.toast;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.toast.ToastListener;

import java.lang.reflect.Field;

/**
 * A Toast that survives the Android 7.1 crash where the toast window is added after its token has
 * expired (WindowManager.BadTokenException): the failure goes to the callback instead.
 */
public final class AppToast {

	private final Toast toast;
	private ToastListener callback;

	AppToast(Toast toast) {
		this.toast = toast;
	}

	public static AppToast makeText(Context context, int resId, int duration) {
		return new AppToast(Toast.makeText(context, resId, duration));
	}

	public void setCallback(ToastListener callback) {
		this.callback = callback;
	}

	public void show() {
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
			try {
				Field tnField = Toast.class.getDeclaredField("mTN");
				tnField.setAccessible(true);
				Object tn = tnField.get(toast);
				Field handlerField = tn.getClass().getDeclaredField("mHandler");
				handlerField.setAccessible(true);
				handlerField.set(tn, new GuardedHandler((Handler) handlerField.get(tn)));
			} catch (Exception e) {
				// the toast is shown unguarded
			}
		}
		toast.show();
	}

	/** Runs the toast's own handler and reports a failed window add to the callback. */
	private final class GuardedHandler extends Handler {
		private final Handler base;

		GuardedHandler(Handler base) {
			super(base.getLooper());
			this.base = base;
		}

		@Override
		public void dispatchMessage(Message msg) {
			try {
				super.dispatchMessage(msg);
			} catch (WindowManager.BadTokenException e) {
				if (callback != null) {
					callback.onToast(toast);
				}
			}
		}

		@Override
		public void handleMessage(Message msg) {
			base.handleMessage(msg);
		}
	}
}
