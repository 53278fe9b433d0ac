/*
 * Keeps a rolling in-memory buffer of the most recent 200 timestamped log lines and writes it to a
 * log file only when an error-level entry arrives. Before the write, lines with device and content
 * details are added, and the buffer is cleared afterwards. Debug entries are never buffered. The
 * static entry points are synchronized on the class and share one lazily created instance. The
 * beacon and map logger callbacks feed the same buffer. The nested writer appends each batch to a
 * size-capped file in the external log directory and falls back to the internal log directory if
 * that write throws.
 */
package de.teldatix.android.eyeguidecf;

import android.os.Build;
import android.util.Log;

import de.teldatix.android.eyeguidecf.content.ContentKind;
import de.teldatix.android.eyeguidecf.util.ReceiverServiceHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

public final class AppLogger implements org.altbeacon.beacon.logging.Logger, app.util.MapLogger {

    private enum LogLevel {
        I, W, E, D
    }

 /**
  * Created on the first getInstance call and kept for the life of the process.
  */
 static private AppLogger instance = null;

    private final LogFileWriter fileWriter = new AppLogger.LogFileWriter();
    /**
     * Becomes true after the first error flush; logAtCurrentLevel reads it to choose between info
     * and error.
     */
    private boolean headerWritten = false;

    /**
     * Holds at most 200 lines, oldest first, and is emptied after each file write.
     */
    private final LinkedList<String> recentLines = new LinkedList<String>();
    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	private AppLogger() {}

	/**
	 * Drops the oldest line before adding once the cap is reached, so 200 lines become 199 and
	 * then 200 again, never 201.
	 */
	private void appendLine(String line) {
		if (recentLines.size() >= 200) {
			recentLines.removeFirst();
		}
		recentLines.addLast(currentTimestamp()+" "+line);
	}

    private String currentTimestamp() {
        return timestampFormat.format(new Date());
    }

	/**
	 * Matches only an IOException whose text carries the ENOSPC message; null gives false.
	 */
	public static boolean isDiskFull(Throwable e) {
		return e != null && (e instanceof java.io.IOException) && (e.toString().contains("ENOSPC (No space left on device)"));
    }

    /**
     * Matches a link error whose message names a /mnt/expand/ path in either form; a null message
     * gives false.
     */
    public static boolean isExpandStorageError(Throwable e) {
        return e instanceof java.lang.UnsatisfiedLinkError && e.getMessage() != null && (e.getMessage().contains("nativeLibraryDirectories=[/mnt/expand/")
                || e.getMessage().contains("dlopen failed: \"/mnt/expand/"));
    }

	public static boolean isZipError(Throwable e) {
		return e instanceof java.util.zip.ZipException;
	}

	public static boolean isInflateError(Throwable e) {
        return e instanceof android.view.InflateException
               && e.toString().contains("Error inflating class de.teldatix.android.eyeguidecf.views.ObservableWebView");
    }


	/**
	 * Until the first flush this buffers the message as info; after that every call is an error
	 * and writes the file at once.
	 */
	public static synchronized void logAtCurrentLevel(String message) {
		AppLogger logger = getInstance();
		logger.writeEntry(logger.headerWritten ? LogLevel.E : LogLevel.I, message);
	}

	public static synchronized void logInfo(String message) {
		getInstance().writeEntry(LogLevel.I, message);
	}

	public static synchronized void logWarning(String message) {
		getInstance().writeEntry(LogLevel.W, message);
	}

	public static synchronized void logError(String message) {
		getInstance().writeEntry(LogLevel.E, message);
	}

    public static synchronized void logDebug(String message) {
		getInstance().writeEntry(LogLevel.D, message);
	}

	/**
	 * Connection-type failures are logged as warnings and stay buffered. These are unknown host,
	 * refused connection, socket, timeout, EOF, SSL, HTTP/2 stream reset, and IOExceptions about a truncated
	 * stream or a failed CONNECT. Everything else is an error and triggers a file write.
	 */
	public static synchronized void logNetworkAware(Class type, Throwable e) {
        if (e instanceof java.net.UnknownHostException
                || e instanceof java.net.ConnectException
            || e instanceof java.net.SocketException
            || e instanceof java.net.SocketTimeoutException
            || e instanceof java.io.EOFException
            || e instanceof javax.net.ssl.SSLException
            || e instanceof okhttp3.internal.http2.StreamResetException
            || e instanceof java.io.IOException && (
            e.getMessage() != null && (e.getMessage().contains("unexpected end of stream") || e.getMessage().contains("Unexpected response code for CONNECT:")))
                ) {
            logLevelFor(LogLevel.W, type, e);
        } else {
            logErrorFor(type, e);
        }
    }

	public static synchronized void logErrorFor(Class type, Throwable e) {
        logLevelFor(LogLevel.E, type, e);
	}
	public static synchronized void logLevelFor(LogLevel level, Class type, Throwable e) {
        // type must be non-null; the full class name is used here, while formatSourced uses the
        // simple name.
        logWithLevel(level, null, "Source -> "+type.getName(), e);
	}

	public static synchronized void logThrowable(String message, Throwable e) {
        logErrorWithSource(null, message, e);
	}

    public static synchronized void logErrorWithSource(Class reportedBy, String message, Throwable e) {
        if (e instanceof android.view.WindowManager.BadTokenException && Build.VERSION.SDK_INT == 0x19) {
            logWithLevel(LogLevel.E, reportedBy, message, e);
        } else {
            logWithLevel(LogLevel.E, reportedBy, message, e);
        }
    }

    /**
     * The empty message makes the entry start with a line break, followed by the throwable text.
     */
    public static synchronized void logException(Throwable e) {
		logThrowable("", e);
	}

	/**
	 * With logParent true each call logs the parent first, so for /a/b/c the lines come out as /,
	 * /a, /a/b, then /a/b/c.
	 */
	public static synchronized void logFile(File file, boolean tree) {
		logFileDetails(file, tree, false, true);
	}

	public static synchronized void logFileDetails(File file, boolean tree, boolean recursive, boolean logParent) {
        // A null file also ends the upward walk once getParentFile reaches the root.
        if (file == null) {
            return ;
        }
        if (logParent) {
            logFile(file.getParentFile(), false);
        }
		if (file.exists()) {
			boolean canRead = file.canRead();
			boolean canWrite = file.canWrite();
			boolean canExecute = file.canExecute();
			logInfo(file.getAbsolutePath()
					+ ": "
					+ (canRead ? "r" : "-")
					+ (canWrite ? "w" : "-")
					+ (canExecute ? "x" : "-"));
			// Permissions are only repaired under the app's external files directory; each missing
			// flag is tried on its own, and a thrown exception is logged as an error, which
			// flushes the buffer.
			if ((!canRead) || (!canWrite) || (!canExecute)) {
                File externalDir = EyeGuideCFApp.getInstance().getExternalFilesDir(null);
                if (externalDir != null && file.getAbsolutePath()
                        .startsWith(externalDir.getAbsolutePath())) {
                    if (!canRead) {
                        try {
                            if (file.setReadable(true)) {
                                logInfo("setReadable succeeded");
                            } else {
                                logInfo("setReadable failed");
                            }
                        } catch (Exception e) {
                            logThrowable("setReadable failed", e);
                        }
                    }
                    if (!canWrite) {
                        try {
                            if (file.setWritable(true)) {
                                logInfo("setWritable succeeded");
                            } else {
                                logInfo("setWritable failed");
                            }
                        } catch (Exception e) {
                            logThrowable("setWritable failed", e);
                        }
                    }
                    if (!canExecute) {
                        try {
                            if (file.setExecutable(true)) {
                                logInfo("setExecutable succeeded");
                            } else {
                                logInfo("setExecutable failed");
                            }
                        } catch (Exception e) {
                            logThrowable("setExecutable failed", e);
                        }
                    }
                }
			}
			if (tree) {
				String[] files = file.list();
				// File.list returns null when the path is not a directory or cannot be read; both
				// cases log "no files".
				if (files == null || files.length <= 0) {
					logInfo("no files");
				} else {
					int i = 0;
                    File subFile;
                    for (String name : files) {
                        // Subdirectories are descended with logParent false so ancestors are not
                        // logged again; a descended directory still counts as one listed entry.
                        if (recursive && (subFile = new File(file, name)).isDirectory()) {
                            logFileDetails(subFile, tree, recursive, false);
                        } else {
                            logInfo("file: " + name);
                        }

                        // at most 10 entries are listed
                        if (++i > 9) {
                            if (files.length > i) {
                                logInfo(Integer.toString(files.length - i) + " more files");
                            }
                            break;
                        }
                    }
                }
			}
		} else {
			logInfo(file.getAbsolutePath() + ": does not exist");
		}
	}

	/**
	 * Lists the parent's entries (its ancestors without listing), then logs the file's own
	 * permissions without trying to change them.
	 */
	public static synchronized void logFileInfo(File file) {
        logFile(file.getParentFile(), true);
        if (file.exists()) {
            logInfo(file.getAbsolutePath()
                    + ": "
                    + (file.canRead() ? "r" : "-")
                    + (file.canWrite() ? "w" : "-")
                    + (file.canExecute() ? "x" : "-"));
        } else {
            logInfo(file.getAbsolutePath() + ": does not exist");
        }
	}

	/**
	 * A null sender leaves the message unchanged.
	 */
	public static synchronized String formatSourced(Class sender, String message) {
        if (sender != null) {
            return "Source -> " + sender.getSimpleName() + ": " + message;
        }
    return message;
	}

	public static synchronized void logSourced(Class sender, String message) {
		logInfo(formatSourced(sender, message));
	}

	public static synchronized void logCurrentStack() {
        // A non-positive max means every frame is included.
        logStackTrace(-1);

	}

	public static synchronized void logStackTrace(int max) {
        // Logged as info, so the trace stays in the buffer until the next error.
        getInstance().writeEntry(LogLevel.I, formatStackTrace(Thread.currentThread().getStackTrace(), max));
	}

	public static synchronized void logWithLevel(LogLevel loglevel, Class sender, String message,
												 Throwable e) {
		String str = formatSourced(sender, message);
		// the throwable and at most two of its causes
		int limit = 2;
		// limit counts down before the next cause is visited, so for e caused by c1 caused by c2
		// only e and c1 are appended. A cause equal to itself ends the loop.
		for (Throwable t = e; t != null && limit > 0;) {
			String thowableString = t.toString();
			str += "\r\n" + thowableString + "\r\n" + stackTraceOf(t);
			Throwable cause = t.getCause();
			if (cause != null && cause != t) {
				--limit;
				t = cause;
			} else {
				t = null;
			}
		}
		getInstance().writeEntry(loglevel, str);
	}

	static private String formatStackTrace(final StackTraceElement[] stackTraceElements, final int max) {
        int i = 0;
        final StringBuilder message = new StringBuilder();
        for (final StackTraceElement e : stackTraceElements) {
            // Frames past max are skipped, but the loop still visits all elements.
            if (max <= 0 || i < max) {
                message.append("       at ").append(e.toString()).append("\r\n");
                ++i;
            }
        }
        return message.toString();
    }

	private static String stackTraceOf(Throwable e) {
		StackTraceElement[] stackTrace = e.getStackTrace();
		return formatStackTrace(stackTrace, -1);
	}

	public static AppLogger getInstance() {
		if (instance == null) {
			instance = new AppLogger();
		}
		return instance;
	}

	private void writeEntry(LogLevel level, String message) {
		// Debug messages are neither buffered nor written.
		if (level != LogLevel.D) {
			appendLine(message);
		}
		// errors flush the buffered lines together with device details to the log file
		if (level == LogLevel.E) {
			// Any failure while collecting details is swallowed so the file write below still
			// runs; lines added before the failure remain. Near the 200-line cap these detail
			// lines push out the oldest entries.
			try {
                String deviceId = ReceiverServiceHelper.getRegistrationId();
	               appendLine("Devicetoken: "+(deviceId == null ? "(unset)" : deviceId));
		       	   appendLine(String.format("Versions: %s %s %s",
					EyeGuideCFApp.getInstance().getContentTimestamp(ContentKind.DATABASE),
		       			EyeGuideCFApp.getInstance().getContentTimestamp(ContentKind.PICTURES),
					EyeGuideCFApp.getInstance().getContentTimestamp(ContentKind.WEB)));
		       	   appendLine("Language: " + StorageManager.INSTANCE.getLanguage());
		       	   appendLine("Device: "+Build.MANUFACTURER + " " + Build.MODEL);
		       	   appendLine("Android version: "+Build.VERSION.RELEASE);
	           } catch (Exception e) {
		       }
			fileWriter.writeLines(recentLines);
			// Cleared even when both file writes failed, because the writer reports errors only to
			// the Android log.
			recentLines.clear();
			headerWritten = true;
		}
	}

    @Override
    public void w(Throwable t, String tag, String message, Object... args) {
        // A warning that carries a throwable goes through logThrowable at error level, so it
        // flushes the file.
        logThrowable("BeaconService(" + tag + "): " + String.format(message, args), t);
    }

    @Override
    public void d(String tag, String message, Object... args) {
		logDebug("BeaconService(" + tag + "): " + String.format(message, args));
	}

    @Override
    public void e(String tag, String message, Object... args) {
		logError("BeaconService(" + tag + "): " + String.format(message, args));
	}

	@Override
	public void log(Level level, String message) {
		// Locks the same class monitor as the static methods. Levels other than INFO, WARNING and
		// SEVERE, such as FINE, map to debug and are discarded.
		synchronized (AppLogger.class) {
		if (Level.INFO.equals(level)) {
			writeEntry(LogLevel.I, message);
		} else if (Level.WARNING.equals(level)) {
			writeEntry(LogLevel.W, message);
		} else if (Level.SEVERE.equals(level)) {
			writeEntry(LogLevel.E, message);
		} else {
			writeEntry(LogLevel.D, message);
		}
		}
	}

    @Override
    public void e(Throwable e, String tag, String message, Object... args) {
        if (e instanceof NullPointerException && "BlackBerry".equals(Build.MANUFACTURER)) {
            if ("BBB100-2".equals(Build.MODEL)) {
                // On this one model a NullPointerException is passed to the throwable overload of
                // w with the same arguments.
                w(e, tag, message, args);
                return;
            }
        }
        logThrowable("BeaconService(" + tag + "): " + String.format(message, args), e);
    }

    @Override
    public void i(String tag, String message, Object... args) {
        logInfo("BeaconService(" + tag + "): " + String.format(message, args));
    }

    @Override
    public void w(String tag, String message, Object... args) {
        logWarning("BeaconService(" + tag + "): " + String.format(message, args));
    }

    static public final class LogFileWriter {

        static public String defaultLogFileName() {
            return buildLogFileName("err");
        }

        /**
         * For package a.b.c, versionCode 12, database timestamp T and origin err, the result is
         * a_a_b_c_12_T_err_. A failure reading the version drops both the version and the
         * timestamp; a failure reading the timestamp keeps the version. An outer failure returns
         * log.txt. The warnings go only into the buffer.
         */
        static public String buildLogFileName(String origin) {
            try {
                String f = EyeGuideCFApp.getInstance().getPackageName();
                f = "a_" + f.replace(".", "_");
                try {
                    f += "_" + Integer.toString(EyeGuideCFApp.getInstance().getPackageManager().getPackageInfo(EyeGuideCFApp.getInstance().getPackageName(), 0).versionCode);
                    try {
                        f += "_" + EyeGuideCFApp.getInstance().getContentTimestamp(ContentKind.DATABASE);
                    } catch (Exception ex) {
                        logWarning("Couldn't generate log file name :\r\n" + ex.toString());
                    }
                } catch (Exception ex) {
                    logWarning("Couldn't generate log file name :\r\n" + ex.toString());
                }
                return f + "_" + origin + "_";
            } catch (Exception ex) {
                logWarning("Couldn't generate log file name :\r\n" + ex.toString());
            }
            return "log.txt";
        }


        /**
         * 100 << 10 is 102400 bytes.
         */
        private static final int maxFileSize = 100 << 10;

        public synchronized void writeLines(List<String> lines) {
            StringBuffer stackText=new StringBuffer();
            for (String str: lines) {
                stackText.append(str).append("\r\n");
            }

            try {
                File errFile = new File(StorageManager.INSTANCE.getExternalLogDir(), defaultLogFileName());
                // getBytes uses the platform default charset; File.length is 0 for a file that
                // does not exist yet.
                byte[] bytes = stackText.toString().getBytes();
                // The whole batch is skipped rather than truncated. A 100000-byte file plus a
                // 3000-byte batch gives 103000, which is over 102400, so nothing is written and
                // the fallback is not tried.
                if (errFile.length()+ bytes.length > maxFileSize) return;
                StorageManager.INSTANCE.writeBytes(errFile, bytes, true);
            } catch (Exception ex) {
                // The fallback text also carries this error message and is subject to the same
                // size check.
                String msg = "Couldn't write log file :\r\n" + ex.toString();
                Log.e("eyeguideCF", msg);
                stackText.append(msg).append("\r\n");
                try {
                    File errFile = new File(StorageManager.INSTANCE.getLogDir(), defaultLogFileName());
                    byte[] bytes = stackText.toString().getBytes();
                    if (errFile.length() + bytes.length > maxFileSize) return;
                    StorageManager.INSTANCE.writeBytes(errFile, bytes, true);
                } catch (Exception ex2) {
                    Log.e("eyeguideCF", "Couldn't write alternative log file :\r\n" + ex2.toString());
                }
            }
        }
    }

}
