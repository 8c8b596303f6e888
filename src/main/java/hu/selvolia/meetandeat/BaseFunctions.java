/*
 * Helpers for reading and writing UTF-8 text files, listing a directory tree, finding which files
 * under a directory are missing or differ from a list of expected MD5 hashes, and turning byte
 * counts into short sizes. Only testFileHashes uses another member, the private md5 helper.
 */
package hu.selvolia.meetandeat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * File, hash and formatting helpers of the updater and the banners.
 */
public class BaseFunctions {
	/**
	 * The server's date format, e.g. "2013-05-01 12:00:00".
	 */
	public static final DateFormat phpDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * The buffer is sized from the file's length at open time. The loop repeats because read may
	 * return fewer bytes than asked for, and it stops early at end of stream so only the bytes
	 * actually read are decoded. The finally closes the stream even when reading throws.
	 */
	public static String readFileToString(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int count = in.read(data, read, data.length - read);
				if (count < 0) break;
				read += count;
			}
			return new String(data, 0, read, "UTF-8");
		} finally {
			in.close();
		}
	}

	public static boolean saveStringToFile(String text, String path) {
		try {
			// Creates or overwrites the file at path. Any failure, including a null text, is
			// printed and returned as false rather than thrown.
			OutputStream out = new FileOutputStream(path);
			out.write(text.getBytes("UTF-8"));
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Every file below dir, recursively, as absolute paths.
	 */
	public static ArrayList<String> listFiles(File dir) {
		ArrayList<String> result = new ArrayList<String>();
		// listFiles gives null when dir is not a readable directory, and then the result is an
		// empty list. Subdirectories are walked depth first, so their files appear at the point
		// where the subdirectory falls in the listing.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					result.addAll(listFiles(f));
				} else {
					result.add(f.getAbsolutePath());
				}
			}
		}
		return result;
	}

	/**
	 * The entries of files ({"filename":"/files/a.png","md5":...,"size":...}) whose file under dir
	 * is missing or has another MD5.
	 */
	public static JSONArray testFileHashes(String dir, JSONArray files) throws JSONException {
		JSONArray result = new JSONArray();
		for (int i = 0; i < files.length(); i++) {
			JSONObject entry = files.getJSONObject(i);
			// The name is appended to dir unchanged, so a name such as /files/a.png needs a dir
			// without a trailing slash. The hashes are compared ignoring case. An entry that lacks
			// a key throws JSONException.
			File file = new File(dir + entry.getString("filename"));
			if (!file.isFile() || !entry.getString("md5").equalsIgnoreCase(md5(file))) {
				result.put(entry);
			}
		}
		return result;
	}

	private static String md5(File file) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				md.update(buffer, 0, count);
			}
			in.close();
			StringBuilder hex = new StringBuilder();
			for (byte b : md.digest()) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// Any failure to open or read the file returns an empty string instead of throwing.
			return "";
		}
	}

	/**
	 * A short size, e.g. 512 gives "512 B" and 1536 gives "1.5 KB".
	 */
	public static String formatBytes(long bytes) {
		if (bytes < 1024) return bytes + " B";
		// The whole power of 1024 that the value reaches picks the unit letter. For 1536 the log
		// ratio is about 1.06, so unit is 1, 1536 / 1024 gives 1.5, and the letter is K.
		int unit = (int) (Math.log(bytes) / Math.log(1024));
		return String.format("%.1f %sB", bytes / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
	}
}
