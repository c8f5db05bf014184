/*
 * Static file helpers: extension and MIME lookup, copying, creating and recursively deleting
 * files, measuring trees, storage checks and size text. delete recurses through deleteEntries and
 * ends every removal in deleteSingleFile; deleteQuietly wraps it with logging.
 */
package ru.pelraro.utils;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.format.Formatter;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logCategory = "IO", logTag = "FileUtils")
public class FileUtils {
	private static final Log log = Log.getLog(FileUtils.class);
	private static Pattern pattern;
	
	static {
		pattern = Pattern.compile("");
	}

	/**
	 * Keeps the dot: "a.tar.gz" gives ".gz"; a path with no dot gives "", and null gives null.
	 */
	public static String getExtension(String filePath) {
		if(filePath == null) {
			return null;
		}

		int dotPos = filePath.lastIndexOf(".");
		if(dotPos >= 0) {
			return filePath.substring(dotPos);
		}

		return "";
	}

	/**
	 * Cuts only when the last dot is past index 0, so ".nomedia" and "photo" come back whole.
	 */
	public static String removeExtension(String filePath) {
		if(filePath == null) {
			return null;
		}

		int extensionPos = filePath.lastIndexOf(".");

		return filePath.substring(0, extensionPos > 0 ? extensionPos : filePath.length());
	}

	/**
	 * The extension is looked up lowercased and without its dot, so "IMG.JPG" asks for "jpg".
	 * Content sniffing runs only when that lookup fails and useContent is set. Read errors are
	 * printed, and the generic binary type keeps the result non-null.
	 */
	@NonNull
	public static String getMimeType(File file, boolean useContent, MimeTypeMap mimeTypeMap) {
		if (mimeTypeMap == null)
			mimeTypeMap = MimeTypeMap.getSingleton();

		String mimeType = null;

		String ext = getExtension(file.getName());
		if (ext.startsWith(".")) ext = ext.substring(1);
		ext = ext.toLowerCase();
		mimeType = mimeTypeMap.getMimeTypeFromExtension(ext);

		if (mimeType == null && useContent) {
			// Buffered, as the guess needs a stream that can be reset.
			try (InputStream is = new BufferedInputStream(new FileInputStream(file))) {
				mimeType = URLConnection.guessContentTypeFromStream(is);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (mimeType == null) mimeType = "application/octet-stream";

		return mimeType;
	}

	/**
	 * File.length() reports 0 for a missing path.
	 */
	public static long getFileLength(String filePath){
		File file = new File(filePath);

		return file.length();
	}	

	/**
	 * Copies through a 512 KiB buffer, creating or truncating des. Any IOException, including one
	 * on open or close, is printed and yields false.
	 */
	public static boolean copyFile(File src, File des) {
		FileInputStream fin = null;
		FileOutputStream fout = null;
		boolean result = false;
		try {
			fin = new FileInputStream(src);
			try {
				fout = new FileOutputStream(des);
				byte[] buf = new byte[512 * 1024];
				int read;
				while((read = fin.read(buf)) != -1) {
					fout.write(buf, 0, read);
				}
			} finally {
				// The nested finally closes the input even when closing the output throws.
				try {
					if (fout != null)
						fout.close();
				} finally {
					fin.close();
				}
			}
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void createNoMediaFile(File parent) throws IOException {
		File nomedia = new File(parent, ".nomedia");
		createFile(nomedia);
	}

	/**
	 * An existing file is left untouched, and failure to make the parents or the file throws. The
	 * path must include a parent, because the result of getParentFile is dereferenced.
	 */
	public static void createFile(File file) throws IOException {
		File parentDir = file.getParentFile();
		if((!parentDir.exists() && !parentDir.mkdirs()) ||
				(!file.exists() && !file.createNewFile())) {
			throw new IOException("Cant create file " + file);
		}
	}

	/**
	 * Filters out files named <code>.nomedia</code>
	 *
	 * @param file where names will be taken
	 * @return names of files if passed file is a directory, otherwise {@link Collections#emptyList()}
	 */
	@NonNull
	public static List<String> listFileNames(File file) {
		// A null result means the path is not a directory or an I/O error occurred.
		final File[] files = file.listFiles();

		if(files == null) {
			return Collections.emptyList();
		}

		List<String> fileNames = new ArrayList<>();
		for(File child : files) {
			if (!child.getName().equals(".nomedia"))
				fileNames.add(child.getName());
		}

		return fileNames;
	}

	public static File ensureDirectory(File dir) throws IOException {
		if(!dir.exists() && !dir.mkdirs()) {
			throw new IOException("Cannot create path " + dir.getAbsolutePath());
		}
		return dir;
	}

	/**
	 * Deletes if file exists, ignores otherwise
	 */
	public static void deleteQuietly(@NonNull File fileToDelete) {
		if(fileToDelete.exists()) {
			try {
				delete(fileToDelete);
			} catch (IOException e) {
				log.e("Cannot delete " + fileToDelete, e);
			}
		}
	}

	/**
	 * Deletes depth first. A file or an empty directory goes straight to deleteSingleFile, a
	 * non-empty directory is emptied by deleteEntries, and a null listing throws.
	 */
	public static void delete(@NonNull File fileToDelete) throws IOException {
		if (fileToDelete.isDirectory()) {
			String[] files = fileToDelete.list();
			if (files != null) {
				if(files.length == 0) {
					deleteSingleFile(fileToDelete);
				} else {
					deleteEntries(fileToDelete, files);
				}
			} else {
				throwDeleteFailure(fileToDelete);
			}
		} else {
			deleteSingleFile(fileToDelete);
		}
	}

	/**
	 * The directory is removed only if a fresh listing, taken after its children are deleted, is
	 * empty. Otherwise, or if that listing is null, it throws.
	 */
	private static void deleteEntries(@NonNull File fileToDelete, @NonNull String[] files)
			throws IOException {

		for (String file : files) {
			File fileToRemove = new File(fileToDelete, file);
			delete(fileToRemove);
		}
		String[] entries = fileToDelete.list();
		if (entries != null && entries.length == 0) {
			deleteSingleFile(fileToDelete);
		} else {
			throwDeleteFailure(fileToDelete);
		}
	}

	private static void throwDeleteFailure(File fileToDelete) throws IOException {
		throw new IOException("Cant delete directory " + fileToDelete);
	}

	/**
	 * A path that is already gone is logged and treated as done. isDir is read before delete,
	 * because the path can't be asked afterwards.
	 */
	private static void deleteSingleFile(@NonNull File fileToDelete) throws IOException {
		if(!fileToDelete.exists()) {
			log.d("We shouldn't delete file, cause it doesn't exist.");
			return;
		}

		final boolean isDir = fileToDelete.isDirectory();
		boolean deleteResult = fileToDelete.delete();
		if(!deleteResult) {
			throw new IOException("Cant delete file " + fileToDelete.getAbsolutePath());
		} else if(isDir) {
			log.d("Directory is deleted : " + fileToDelete.getAbsolutePath());
		} else {
			log.d("File is deleted : " + fileToDelete.getAbsolutePath());
		}
	}

	/**
	 * Needs storage that is mounted or non-removable, neither shared nor read-only, and a non-null
	 * external cache directory.
	 */
	public static boolean isExternalCacheAvailable(Context context) {
		return (android.os.Environment.MEDIA_MOUNTED.equals(StorageUtils.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable())
				&& !Environment.MEDIA_SHARED.equals(StorageUtils.getExternalStorageState())
				&& !Environment.MEDIA_MOUNTED_READ_ONLY.equals(StorageUtils.getExternalStorageState())
				&& context.getExternalCacheDir() != null;
	}

	public static String removePattern(String text) {
		return text.replaceAll(pattern.pattern(), "");
	}

	public static long getSize(File file){
		return getSizeAtDepth(file, 0);
	}

	private static long getSizeAtDepth(File file, int recursive_level) {
		if( file.isFile() ) {
			return file.length();
		} else if( file.isDirectory() ) {
			return getDirectorySizeAtDepth(file, recursive_level + 1);
		} 
		return 0L;
	}

	/**
	 * Lists only up to level 5. For getSize(root), root is level 1, so files in root/a/b/c/d
	 * count, but root/a/b/c/d/e adds 0.
	 */
	private static long getDirectorySizeAtDepth(File directory, int recursive_level) {
		long length = 0L;
		if( recursive_level <= 5 ) {
			File[] files = directory.listFiles();
			if( files != null ) {
				for(File file : files) {
					length += getSizeAtDepth(file, recursive_level);
				}
			}
		}

		return length;
	}

	/**
	 * Returns whole mebibytes above 5 MiB (5,242,880 bytes), else whole kibibytes, with the unit
	 * omitted: 10,485,760 gives "10" and 3,000 gives "3".
	 */
	public static String formatSizeRounded(double size) {
		if(size > 1024 * 1024 * 5) {
			return Math.round(size / (1024l * 1024)) + "";
		} else {
			return Math.round(size / 1024) + "";
		}
	}

	/**
	 * Uses the same split, rounded to two decimals: 1,536 gives "1.5".
	 */
	public static String formatSizeDecimal(double size) {
		if(size > 1024 * 1024 * 5) {
			return (Math.round((size / (1024d * 1024)) * 100d) / 100d) + "";
		} else {
			return (Math.round((size / 1024d) * 100d) / 100d) + "";
		}
	}

	public static boolean isNonEmptyFile(String fileName) {
		return isNonEmpty(new File(fileName));
	}

	/**
	 * A missing file has length 0, so it counts as empty.
	 */
	public static boolean isNonEmpty(@NonNull File file) {
		return file.length() > 0;
	}
	
	/**
	 * Turns the localized size into number, space and unit, with the last letter lowercased. For
	 * "2.00 KB" the spaces are removed, the first letter sits at index 4, and nums "2.00" drops
	 * its "00" fraction, so "2 Kb" is returned; "1.50 MB" gives "1.50 Mb".
	 */
	public static String formatSize(Context context, long fileSize){
		String res = Formatter.formatFileSize(context, fileSize);
		res = res.replace(" ", "");

		int i = 0;
		while (i < res.length() && !Character.isLetter(res.charAt(i))){
			i++;
		}

		// only reformat when a unit letter follows the number
		if (i >= 1 && i < res.length()) {
			char sizeLiteral = Character.toLowerCase(res.charAt(res.length() - 1));

			String nums = res.substring(0, i);
			// A comma separator is tried before a dot.
			int comaPos = nums.indexOf(',');
			if (comaPos < 0)
				comaPos = nums.indexOf('.');

			if (comaPos > 0){
				String fract = nums.substring(comaPos + 1);
				if ("00".equals(fract) || "0".equals(fract))
					nums = nums.substring(0, comaPos);
			}

			String sizeUnit = res.substring(i, res.length() - 1);

			return nums + " " + sizeUnit + sizeLiteral;
		}
		return res;
	}
}
