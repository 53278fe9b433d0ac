/*
 * Logs an uncaught exception as an error, which flushes the log file, then passes it to the
 * handler that was installed before.
 */
package de.teldatix.android.eyeguidecf;

class LoggingExceptionHandler implements Thread.UncaughtExceptionHandler {

	final EyeGuideCFApp app;
	final Thread.UncaughtExceptionHandler defaultHandler;
	
	LoggingExceptionHandler(EyeGuideCFApp app, Thread.UncaughtExceptionHandler defaultHandler) {
		this.app = app;
		this.defaultHandler = defaultHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		AppLogger.logException(ex);
		defaultHandler.uncaughtException(thread, ex);
	}

}
