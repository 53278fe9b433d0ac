/*
 * A singleton that decides where the app keeps its content, either in the app's internal files
 * directory or in its external files directory, and builds the paths for data, web, pictures,
 * media, logs, temp and update folders. Versioned content folders are named after the stored
 * version number of each ContentKind from DataUpdater, and language folders fall back to "de" when
 * no folder for the device language exists. It also offers file helpers: reading and writing bytes
 * and text, copying and clearing directory trees, zipping a directory with progress callbacks, and
 * unzipping a stream while skipping entries that resolve outside the target. Every path method
 * reads the shared storageLocation field, so changing it changes all paths computed afterwards,
 * while the external directory is cached on first successful lookup. Several helpers rethrow
 * checked exceptions unchecked through sneakyThrow.
 */
package de.teldatix.android.eyeguidecf;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.content.ContentKind;
import de.teldatix.android.eyeguidecf.content.DataUpdater;
import de.teldatix.android.eyeguidecf.db.StatusListener;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.PermissionResultListener;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The single INSTANCE holds the mutable storageLocation and externalDir fields shared by all
 * callers; only the read and write helpers are synchronized.
 */
public enum StorageManager {
	
	INSTANCE;
	
	/**
	 * SL_ALL_INTERNAL roots everything in the app files directory, SL_DATA_INTERNAL keeps the
	 * external root but moves only the "data" subfolder to the files directory (see getSubDir),
	 * and SL_ALL_EXTERNAL puts everything on external storage.
	 */
	public enum StorageLocation { SL_ALL_INTERNAL, SL_DATA_INTERNAL, SL_ALL_EXTERNAL }
	
	private StorageLocation storageLocation = StorageLocation.SL_ALL_EXTERNAL;
	
	/**
	 * getExternalFilesDir returns null when shared storage is not currently available, so this
	 * reports whether an external root can be resolved at all.
	 */
	public static boolean hasExternalFilesDir() {
		return EyeGuideCFApp.getInstance().getExternalFilesDir(null) != null;
	}

	
    /**
     * Checks data/<database version>/<language>; unlike getDatabaseFile(true) there is no fallback
     * to "de" here.
     */
    public boolean hasDatabase() {
        return new File(new File(getDataDir(), kindKey(ContentKind.DATABASE)), getLanguage()).exists();
    }
    
	/**
	 * Internal storage is always reported available; SL_DATA_INTERNAL still needs mounted external
	 * media because its root is external.
	 */
	public boolean isStorageAvailable() {
		if (getStorageLocation() == StorageLocation.SL_ALL_INTERNAL) {
			return true;
		} else {
			String state = Environment.getExternalStorageState();

			if (Environment.MEDIA_MOUNTED.equals(state)) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * True only when the root exists, is a directory and has at least one entry; list() returning
	 * null on an I/O error counts as empty.
	 */
	public boolean hasFiles() {
		File webroot = getRootDir();
		
		if (webroot.exists() && webroot.isDirectory()) {
			String[] entries = webroot.list();
			
			if ((entries != null) && (entries.length > 0)) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Cached result of resolveExternalDir; a null lookup is not cached, so the next call tries
	 * again.
	 */
	private File externalDir = null;

	/**
	 * From Android N on, the first entry of getExternalFilesDirs wins when its path differs from
	 * getExternalFilesDir, ignoring case. Any exception during that comparison, for example a null
	 * entry, leaves the getExternalFilesDir result in place.
	 */
	private File resolveExternalDir() {
		if (externalDir == null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				externalDir = EyeGuideCFApp.getInstance().getExternalFilesDir(null);
			} else {
				externalDir = EyeGuideCFApp.getInstance().getExternalFilesDir(null);

				try {
					File[] dirs = EyeGuideCFApp.getInstance().getExternalFilesDirs(null);

					if (dirs.length > 0 && !dirs[0].getAbsolutePath().equalsIgnoreCase(externalDir.getAbsolutePath())) {
						AppLogger.logInfo("WARNING: detected getExternalFilesDir() mismatch: -" + externalDir.getAbsolutePath() + "- != -" + dirs[0].getAbsolutePath() + "-");
						AppLogger.logInfo("Device: " + Build.MANUFACTURER +  " " + Build.MODEL);

						externalDir = dirs[0];
					}
				} catch (Exception ignore) {

				}
			}
		}

		return externalDir;
	}
	
	private File getInternalDir() {
		return ensureDirectory(EyeGuideCFApp.getInstance().getFilesDir());
	}

	/**
	 * Always under the external directory, whatever the storage location; mkdir creates only the
	 * last level, so it fails silently if the external directory itself is missing.
	 */
	private File getMediaDir() {
		File mediaDir = new File(resolveExternalDir(), ".media");
		
		if (!mediaDir.exists()) {
			mediaDir.mkdir();
		}
		
		return mediaDir;
	}
	
	/**
	 * Only the name "data" is redirected under SL_DATA_INTERNAL. With create set, missing parents
	 * are made too; every caller in this class passes false.
	 */
	private File getSubDir(String name, boolean create) {
		File dir;
		
		if ((getStorageLocation() == StorageLocation.SL_DATA_INTERNAL) && "data".equals(name)) {
			dir = new File(getLocalDir(), name);
		} else {
			dir = new File(getRootDir(), name);
		}
		
		if (create && !dir.exists()) {
			dir.mkdirs();
		}
		
		return dir;
	}
	
	/**
	 * A null directory passes straight through.
	 */
	private File ensureDirectory(File dir) {
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public void setStorageLocation(StorageLocation value) {
		storageLocation = value;
	}
	
	public String getExtension(File file) {
		return getExtension(file.getAbsolutePath());
	}
	
	/**
	 * Like the other id-based getters, returns pictures/<version>/<kind>/<id> when it exists and
	 * null otherwise, through findExistingFile.
	 */
	public File getBrandDir(String brandId) {
		return findExistingFile("brands", brandId);
	}

	public File getEventDir(String eventId) {
		return findExistingFile("events", eventId);
	}

	public File getExhibitorDir(String exhibitorId) {
		return findExistingFile("exhibitors", exhibitorId);
	}

	/**
	 * An extension counts only when the last dot follows the last slash or backslash:
	 * "dir/img.png" gives "png", "a/b.c/file" gives "", and "dir/.hidden" gives "hidden".
	 */
	public String getExtension(String filePath) {
		int i1 = filePath.lastIndexOf('.');
		int i2 = Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\'));

		if (i1 > i2) {
			return filePath.substring(i1 + 1);
		} else {
			return "";
		}
	}

	public File getJobDir(String jobId) {
		return findExistingFile("jobs", jobId);
	}

	public boolean hasLocalDatabase() {
		return new File(getDatabaseFile(false), getLanguage()).exists();
	}
	
	/**
	 * Logs always go to the internal files directory, independent of the storage location.
	 */
	public File getLogDir() {
		File logDir = new File(getInternalDir(), "logs");
		
		if (!logDir.exists()) {
			logDir.mkdirs();
		}
		
		return logDir;
	}
	
	public File getBackgroundDir() {
		return new File(getPicturesDir(), "bg");
	}
	
	public File getAdsDir() {
		return new File(getPicturesDir(), "ads");
	}
	
	/**
	 * Picture paths take the form pics/<pictures version>/..., so a new stored version points
	 * every picture lookup at a new folder.
	 */
	public File getPicturesDir() {
		return new File(getPicsDir(), kindKey(ContentKind.PICTURES));
	}
	
	public File getWebDir() {
		return resolveWebDir(true);
	}

	/**
	 * Not created here; callers that write must create it.
	 */
	public File getDataDir() {
		return getSubDir("data", false);
	}
	
	public File getUpdateDir() {
		File updateDir = new File(getRootDir(), "update");
		
		if (!updateDir.exists()) {
			updateDir.mkdirs();
		}
		
		return updateDir;
	}
	
	/**
	 * Lives inside the language-resolved database folder, so it follows the "de" fallback of
	 * resolveLanguageDir.
	 */
	public File getEyecFile() {
		return new File(getDatabaseFile(true), "eyec.bin");
	}
	
	/**
	 * Two-letter language of the default locale, such as "en"; it names the per-language content
	 * folders.
	 */
	public String getLanguage() {
		return java.util.Locale.getDefault().getLanguage();
	}
	
	/**
	 * Always under the external directory, like getTempDir and getMediaDir.
	 */
	public File getExternalLogDir() {
		File logDir = new File(resolveExternalDir(), "logs");
		
		if (!logDir.exists()) {
			logDir.mkdirs();
		}
		
		return logDir;
	}
	
	public File getLocalDir() {
		File localDir = EyeGuideCFApp.getInstance().getFilesDir();
		
		if (!localDir.exists()) {
			AppLogger.logInfo("Creating local dir: " + localDir.getAbsolutePath());
			localDir.mkdirs();
		}
		
		return localDir;
	}
	
	/**
	 * Only SL_ALL_INTERNAL returns the internal directory; both other settings return the external
	 * one, which may be null.
	 */
	public File getRootDir() {
		switch (getStorageLocation()) {
		case SL_ALL_INTERNAL:
			return getInternalDir();
		default:
			return resolveExternalDir();
		}
	}
	
	public File getPicsDir() {
		return getSubDir("pics", false);
	}
	
	public StorageLocation getStorageLocation() {
		return storageLocation;
	}

	public File getTempDir() {
		File tempDir = new File(resolveExternalDir(), "temp");
		
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		
		return tempDir;
	}
	
	public File getWebRootDir() {
		return getSubDir("web", false);
	}

	/**
	 * Folder names are the decimal stored version, so a stored version of 42 becomes the folder
	 * "42".
	 */
	private String kindKey(ContentKind ck) {
		return Long.toString(DataUpdater.getStoredVersion(ck));
	}
	
	/**
	 * mkdirs is tried twice with the file's state logged in between; the result is false only if
	 * both attempts fail. mkdirs also returns false for an existing directory, which is why
	 * callers check exists() first.
	 */
	private boolean createDirectoryOrRetry(File directory) {
		if (!directory.mkdirs()) {
			AppLogger.logInfo("couldn't create directory " + directory.getAbsolutePath());

			AppLogger.logFile(directory, false);
			if (!directory.mkdirs()) {
				AppLogger.logInfo("still couldn't create directory " + directory.getAbsolutePath());
				return false;
			} else {
				AppLogger.logInfo("retrying to create directory helped " + directory.getAbsolutePath());
			}
		}
		return true;
	}
	
	/**
	 * Returns the files in pictures/<version>/bg accepted by PrefixFileFilter for the lower-cased
	 * id, or null when that folder is missing.
	 */
	public File[] findBackgroundFiles(String backgroundId) {
		return listFilesMatching(new File(getPicturesDir(), "bg"), backgroundId);
	}
	
	/**
	 * Synchronized on the enum instance, so reads and writes through these helpers are serialized
	 * across threads; readStream closes the file stream once it has been read.
	 */
	public synchronized byte[] readBytes(File file) throws IOException {
		return readStream(new FileInputStream(file));
	}
	
	public synchronized String readText(File file) throws IOException {
		return readText(file, "UTF-8");
	}

	public File getLicenseDir(String licenseId) {
		return findExistingFile("licenses", licenseId);
	}
	
	public File getMapTileFile(String name) {
		return new File(getPicturesDir(), "MapTiles" + File.separator + name);
	}
	
	public File getPersonDir(String personId) {
		return findExistingFile("persons", personId);
	}

	public File getPressDir(String pressId) {
		return findExistingFile("press", pressId);
	}

	public File getProductDir(String productId) {
		return findExistingFile("products", productId);
	}
	
	public File getThumbnailFile(String filename) {
		return new File(getPicturesDir(), "thumbnails" + File.separator + filename);
	}
	
	public File getVehicleDir(String vehicleId) {
		return findExistingFile("vehicles", vehicleId);
	}
	
	/**
	 * Tries the language-resolved database folder first, then the language-independent one;
	 * returns null when neither has the file or reading fails, in which case the failure is
	 * logged.
	 */
	public String readFileText(String filename) {    	
		File file = new File(INSTANCE.getDatabaseFile(true), filename);
		if (!file.exists()) {
			file = new File(INSTANCE.getDatabaseFile(false), filename);
		}
		
		if (file.exists()) {
			try {
				return INSTANCE.readText(file);
			} catch (Exception e) {
				AppLogger.logException(e);
			}
		}
		
		return null;
    }
	
	/**
	 * Resolves data/<database version>, and with languageDependant also the language subfolder
	 * chosen by resolveLanguageDir.
	 */
	public File getDatabaseFile(boolean languageDependant) {
		File dbFile = new File(getDataDir(), kindKey(ContentKind.DATABASE));
				
		if (languageDependant) {
			return resolveLanguageDir(dbFile);
		} else {
			return dbFile;
		}
	}
	
	/**
	 * Removes each listed character, then caps the length: a 70-character name becomes its first
	 * 61 characters plus "...", which is 64 in total.
	 */
	public String sanitizeFileName(String fileName) {
		String result = fileName;

		for (int i = 0; i < "|\\?*<\":>+[]/\'".length(); i++) {
			result = result.replace(String.valueOf("|\\?*<\":>+[]/\'".charAt(i)), "");
		}

		if (result.length() >= 64) {
			result = result.substring(0, 61) + "...";
		}
		return result;
	}
	
	/**
	 * An empty string, not null, signals a missing picture.
	 */
	public String getPicturePath(String fileName) {
		File f = new File(getPicturesDir(), fileName);
		
		if (f.exists()) {
			return f.getAbsolutePath();
		} else {
			return "";
		}
	}
	
	/**
	 * Tries <base>/<language>, then <base>/de. With language "fr" and only "de" present, it
	 * returns <base>/de; if neither exists it returns the nonexistent <base>/fr.
	 */
	private File resolveLanguageDir(File base) {
		File langDir = new File(base, getLanguage());
		
		if (!langDir.exists()) {
			langDir = new File(base, "de");
			if (!langDir.exists()) {
				langDir = new File(base, getLanguage());
			}
		}
		return langDir;
	}
	
	public File getLogosDir(String logoId) {
		return findExistingFile("logos", logoId);
	}
	
	public File getThemesDir(String themeId) {
		return findExistingFile("themes", themeId);
	}
	
	public File getWebFile(String filePath) {
		return new File(getWebDir(), filePath);
	}
	
	/**
	 * A plain string prefix test against the absolute root path; filePath is not canonicalized
	 * first.
	 */
	public boolean isUnderRootDir(String filePath) {
		return filePath.startsWith(getRootDir().getAbsolutePath());
	}

	public String getWebPath(String fileName) {
		File f = new File(resolveWebDir(true), fileName);
		
		if (f.exists()) {
			return f.getAbsolutePath();
		} else {
			return "";
		}
	}
	
	/**
	 * With create set, this makes the database folder and then creates an empty regular file named
	 * dirName, not a directory. The path is returned either way.
	 */
	public File getOrCreateFile(String dirName, boolean languageDependant, boolean create) throws IOException {
		File file = getDatabaseFile(languageDependant);
		File dir = new File(file, dirName);

		if (create) {
			if (!file.exists()) {
				file.mkdirs();
			}

			if (!dir.exists()) {
				dir.createNewFile();
			}
		}

		return dir;
	}
	/**
	 * Resolves web/<web version>, optionally adding the language subfolder.
	 */
	public File resolveWebDir(boolean languageDependent) {
		File dir = new File(getWebRootDir(), kindKey(ContentKind.WEB));
		
		if (languageDependent) {
			return resolveLanguageDir(dir);
		} else {
			return dir;
		}
	}

	public File getBackgroundFile(String backgroundUuid) {
		return new File(getPicturesDir(), "bg" + File.separator + backgroundUuid);
	}

	/**
	 * A null or empty id returns null without touching the disk.
	 */
	private File findExistingFile(String subDir, String baseFileName) {
		if (TextUtils.isEmpty(baseFileName)) {
			return null;
		} else {
			File file = new File(getPicturesDir(), subDir + File.separator + baseFileName);
			
			if (file.exists()) {
				return file;
			} else {
				return null;
			}
		}
	}
	
	/**
	 * The grid covers the size in 1024-unit tiles: width 2500 and height 1000 give ceil(2.44)=3 by
	 * ceil(0.98)=1, i.e. files <uuid>-1000-0-0.png through <uuid>-1000-2-0.png under MapTiles. A
	 * width or height of 0 gives an empty dimension.
	 */
	public File[][] getTileFiles(String fileUUID, float width, float height) {
		int w = (int) Math.ceil(width / 1024.0F);
		int h = (int) Math.ceil(height / 1024.0F);
		
		File[][] result = new File[w][h];
		
		for (int i = 0; i < w; i ++) {
			for (int j = 0; j < h; j ++) {				
				result[i][j] = getMapTileFile(fileUUID + "-1000-" + Integer.toString(i) + "-" + Integer.toString(j) + ".png");
			}
		}
		
		return result;
	}
	
	/**
	 * The name is lower-cased before filtering. The result is null when the folder is missing, and
	 * listFiles itself can also return null.
	 */
	private File[] listFilesMatching(File dir, String baseName) {
		baseName = baseName.toLowerCase();
		
		if (dir.exists() && dir.isDirectory()) {
			return dir.listFiles(new PrefixFileFilter(this, baseName));
		}
		
		return null;
	}

	public File[] findMediaFiles(String mediaId) {
		return listFilesMatching(getAdsDir(), mediaId);
	}
	
	/**
	 * Passed to the progress listener to name the running operation; copyDirectory reports COPY.
	 */
	public enum FileOperation {
		COPY,
		EXTRACT
	}

	/**
	 * unzip closes the file stream when it finishes.
	 */
	public void unzipFile(File zipFile, File targetDir) throws IOException {
		unzip(new FileInputStream(zipFile), targetDir);
	}
	
	/**
	 * With create, an empty file is made if absent; getMediaDir has already made the .media
	 * folder.
	 */
	public File getMediaFile(String mediaId, boolean create) throws IOException {
		File mediaFile = new File(getMediaDir(), mediaId);
		
		if (create) {
			mediaFile.createNewFile();
		}
		
		return mediaFile;
	}
	
	/**
	 * Breadth-first: subdirectories are appended to the list while it is being walked, and only
	 * regular files are counted. A tree holding a.txt and sub/b.txt gives 2, and a non-directory
	 * gives -1.
	 */
	public int countFiles(File directory) {
		if (!directory.isDirectory()) {
			return -1;
		} else {
			List<File> files = new ArrayList<>();
			int count = 0;
			
			files.add(directory);
			
			for (int i = 0; i < files.size(); i ++) {
				for (File file : files.get(i).listFiles()) {					
					if (file.isFile()) {
						count ++;
					} else {
						files.add(file);
					}
				}
			}
			
			return count;
		}	
	}
	
	/**
	 * Parent folders are created first. Opening is retried once after logging the file's state,
	 * and data moves in 256-byte chunks. The input stream is closed before the output, and the
	 * nested finally closes the output even if closing the input throws.
	 */
	public synchronized void writeStream(File file, InputStream inputStream, boolean append) throws IOException {
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream outputStream;
		try {
			outputStream = new FileOutputStream(file, append);
		} catch (FileNotFoundException e) {
			AppLogger.logFileInfo(file);
			outputStream = new FileOutputStream(file, append);
			AppLogger.logWarning("recreating file helped: " + file.getAbsolutePath());
		}

		byte[] buffer = new byte[256];
		int len = -1;

		try {
			while ((len = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}

			outputStream.flush();
		} finally {
			try {
				inputStream.close();
			} finally {
				outputStream.close();
			}
		}
	}
	
	public synchronized void writeBytes(File file, byte[] data, boolean append) throws IOException {
		writeStream(file, new ByteArrayInputStream(data), append);
	}
	
	/**
	 * Unsupported encodings and I/O errors are rethrown unchecked through sneakyThrow, so the
	 * method declares no exceptions.
	 */
	public synchronized void writeText(File file, String text, String encoding, boolean append) {		
		try {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(text.getBytes(encoding));
			
			writeStream(file, inputStream, append);
			
			inputStream.close();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	
	public synchronized void writeText(File file, String text, boolean append) {
		writeText(file, text, "UTF-8", append);
	}

	/**
	 * Reads to end of stream in 255-byte chunks and closes the given input stream.
	 */
	public synchronized byte[] readStream(InputStream inputStream) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		byte[] buffer = new byte[255];
		int count = -1;

		while ((count = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, count);
		}
		inputStream.close();

		outputStream.flush();

		outputStream.close();
		
		return outputStream.toByteArray();
	}
	
	public synchronized String readText(File file, String encoding) throws IOException {
		return new String(readBytes(file), encoding);
	}
	
	// Rejects zip entries whose names would resolve outside the target directory.
	private boolean isInsideDirectory(File dir, File file) throws IOException {
		// The trailing separator keeps a sibling such as "/t/output/x" from matching "/t/out", and
		// canonical paths resolve "..": an entry "../x" ends outside and is skipped.
		String dirPath = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(dirPath);
	}
	
	/**
	 * The target is rejected if it is a regular file, and storage is checked against the
	 * configured location, not targetDir. Each entry is then either skipped, made as a directory,
	 * or written over any existing file through a 2048-byte buffer. An archive with no entries
	 * throws RuntimeException, and the input stream is always closed.
	 */
	public void unzip(InputStream inputStream, File targetDir) throws IOException {
		BufferedOutputStream outputStream = null;
		boolean unzipped = false;

		try {
		if (targetDir.isFile()) {
			throw new IOException("Can't unzip to a file");
		}
		ZipInputStream zipInputStream = new ZipInputStream(inputStream);
		ZipEntry zipEntry = null;

		if (!StorageManager.INSTANCE.isStorageAvailable()) {
			throw new IOException("SD card not accessible during unzip");
		}

			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				// The flag is set before the escape check, so an archive whose entries are all
				// skipped still counts as valid.
				unzipped = true;

				if (!isInsideDirectory(targetDir, new File(targetDir, zipEntry.getName()))) {
					zipInputStream.closeEntry();
					continue;
				}

				if (zipEntry.isDirectory()) {
					File zipFile = new File(targetDir, zipEntry.getName());

					if (!zipFile.exists()) {
						createDirectoryOrRetry(zipFile);
					}
				} else {
					int size = 2048;
					byte[] buffer = new byte[size];

					File zipFile = new File(targetDir, zipEntry.getName());

					File parent = zipFile.getParentFile();

					if (parent != null && !parent.exists()) {
						createDirectoryOrRetry(parent);
					}

					boolean appended = false;

					try {
						outputStream = new BufferedOutputStream(new FileOutputStream(zipFile, appended), buffer.length);
					} catch (FileNotFoundException e) {
						AppLogger.logFileInfo(zipFile);
						outputStream = new BufferedOutputStream(new FileOutputStream(zipFile, appended), buffer.length);
						AppLogger.logWarning("reopening file helped: " + zipFile.getAbsolutePath());
					}
					int n = 0;
					while ((n = zipInputStream.read(buffer, 0, buffer.length)) != -1) {
						outputStream.write(buffer, 0, n);
					}
					outputStream.flush();
					outputStream.close();
				}
				zipInputStream.closeEntry();
			}

			if (!unzipped) {
				throw new RuntimeException("zip file is not valid while trying to unzip to " + targetDir.getAbsolutePath());
			}
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}

			// Each entry's stream is already closed after it is written; this covers an exception
			// that interrupts an entry while its stream is still open.
			if (outputStream != null) {
				outputStream.flush();
				outputStream.close();
			}
		}
	}
	
	/**
	 * The tree is first flattened into a list of regular files, so empty directories produce no
	 * entry. The listener then gets the message resource through onResume and the total through
	 * onStop, and after each file the running count through onPause. Any failure is rethrown
	 * unchecked.
	 */
	public void zipDirectory(File targetFile, File sourceDir, StatusListener sl) {
		ZipOutputStream zout = null;
		try {
			zout = new ZipOutputStream(new FileOutputStream(targetFile));
			List<File> files = new ArrayList<File>(Arrays.asList(sourceDir.listFiles()));
			int buffer = 1024;
			
			// A directory is replaced in place by its children and i does not advance, so the
			// element that moves into slot i is examined next.
			for (int i = 0; i < files.size();) {
				if (files.get(i).isDirectory()) {
					files.addAll(Arrays.asList(files.get(i).listFiles()));
					files.remove(i);
				} else {
					i ++;
				}
			}

			sl.onResume(R.string.share_zip_zipping);
			sl.onStop(files.size());
			
			for (int i = 0; i < files.size(); i ++) {
        		File file = files.get(i);
        		String filePath = file.getAbsolutePath();
        		
        		// Entry names are relative to sourceDir, with +1 dropping the separator: source
        		// /a/b and file /a/b/c/d.txt give "c/d.txt".
        		ZipEntry zipEntry = new ZipEntry(filePath.substring(sourceDir.getAbsolutePath().length() + 1));
        		
        		zout.putNextEntry(zipEntry);
        		
        		byte[] buffer2 = new byte[buffer];
        		FileInputStream fin = new FileInputStream(file);
        		int len;
        		try {
        		
        		while ((len = fin.read(buffer2)) > 0) {
        			zout.write(buffer2, 0, len);
        		}
        		
        		} finally {
        			fin.close();
        		}
        		
        		sl.onPause(i + 1);
        	}

			// putNextEntry closes each previous entry itself, so only the last one needs closing
			// here; the second close in finally has no effect after a successful close.
			zout.closeEntry();
			zout.close();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		} finally {
			if (zout != null) {
				try {
					zout.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

    /**
     * Files are deleted while directories are gathered breadth-first; the directories are then
     * deleted in reverse order, so children go before parents. For root/a/b the order is b, a,
     * then root, and index 0 (the root) is kept when deleteRoot is false. A directory that cannot
     * be listed is only logged.
     */
    public void clearDirectory(File directory, boolean deleteRoot) {		   	
    	if (!directory.isDirectory() || !directory.exists()) {
			return;
		}

		List<File> files = new ArrayList<File>();

		files.add(directory);
		for (int i = 0; i < files.size(); i++) {
			File[] temp = files.get(i).listFiles();
			if (temp == null) {
				AppLogger.logInfo("cleanDirectory: cannot list files in " + files.get(i).getAbsolutePath());
			} else {
				for (File file : temp) {
					if (file.isDirectory()) {
						files.add(file);
					} else {
						file.delete();
					}
				}
			}
		}
		for (int i = files.size() - 1; i >= (deleteRoot ? 0 : 1); i--) {
			files.get(i).delete();
		}
	}    
    public void clearDirectory(File directory) {
    	clearDirectory(directory, true);
    }
	
	/**
	 * Walks the source tree breadth-first with two parallel lists, where sourceDirs[i] is copied
	 * into targetDirs[i]. Existing files are skipped unless overwriteExisting is set. Progress is
	 * reported only for copied files against countFiles' total, so done can finish below total. A
	 * target subfolder that exists as a file aborts with an IOException, rethrown unchecked.
	 */
	public void copyDirectory(File sourceDir, File targetDir, boolean overwriteExisting, PermissionResultListener<FileOperation> prl) {
		try {
			if (!(sourceDir.exists() && sourceDir.isDirectory())) {
				throw new IOException("Source does not exists, or not an directory: " + sourceDir.getAbsolutePath());
			}
			if (targetDir.exists() && !targetDir.isDirectory()) {
				throw new IOException("Target exists, but is not an directory: " + targetDir.getAbsolutePath());
			}

			List<File> sourceDirs = new ArrayList<File>();
			List<File> targetDirs = new ArrayList<File>();
			
			sourceDirs.add(sourceDir);
			targetDirs.add(targetDir);
			
			if (!targetDir.exists()) {
				targetDir.mkdirs();
			}
			
			int total = 0;
			int done = 0;
			
			if(prl != null) {
				total = countFiles(sourceDir);
			}
			
			for (int i = 0; i < sourceDirs.size(); i++) {
				File sourceDirTemp = sourceDirs.get(i);
				File targetDirTemp = targetDirs.get(i);
				
				for (File sourceTemp : sourceDirTemp.listFiles()) {
					if (sourceTemp.isFile()) {
						File fileTemp = new File(targetDirTemp, sourceTemp.getName());

						if (fileTemp.exists() && !overwriteExisting) {
							continue;
						} else {
							copyFile(sourceTemp, fileTemp);
							
							if(prl != null) {
								prl.onPermissionResult(FileOperation.COPY, ++ done, total);
							}
						}
					} else if (sourceTemp.isDirectory()) {
						File dirTempAdd = new File(targetDirTemp, sourceTemp.getName());

						if (dirTempAdd.exists() && !dirTempAdd.isDirectory()) {
							throw new IOException("Target exists, but is not an directory.\r\n" + dirTempAdd.getAbsolutePath());
						}
						if (!dirTempAdd.exists()) {
							dirTempAdd.mkdir();
						}

						// Both lists grow together so their indices stay aligned.
						targetDirs.add(dirTempAdd);
						sourceDirs.add(sourceTemp);
					}
				}
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	
	public void copyDirectory(File sourceDir, File targetDir, boolean overwriteExisting) {
		copyDirectory(sourceDir, targetDir, overwriteExisting, null);
	}

	/**
	 * A source that is not a regular file is only logged; opening it is then tried twice, and the
	 * second failure propagates. The target is overwritten, and writeStream closes the source
	 * stream.
	 */
	public void copyFile(File sourceFile, File targetFile) {	
		try {
			if (!(sourceFile.isFile())) {
				AppLogger.logInfo("source is not an file: " + sourceFile.getAbsolutePath());
			}
			if (targetFile.exists() && !targetFile.isFile()) {
				throw new IOException("target exists but is not an file: " + targetFile.getAbsolutePath());
			}

			FileInputStream fileInputStream;
			try {
				fileInputStream = new FileInputStream(sourceFile);
			} catch (FileNotFoundException e) {
				AppLogger.logFileInfo(sourceFile);
				fileInputStream = new FileInputStream(sourceFile);
				AppLogger.logError("reopening file helped: " + sourceFile.getAbsolutePath());
			}
			writeStream(targetFile, fileInputStream, false);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// Rethrows the given throwable unchanged, without wrapping it or declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to the type parameter is unchecked, so the throwable is rethrown as is. The
		// RuntimeException return type lets callers write "throw sneakyThrow(e)", which tells the
		// compiler that branch ends there.
		throw (T) thrown;
	}

}
