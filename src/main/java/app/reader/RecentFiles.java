package app.reader;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvaro.dr4bworldwide.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Recent paths are kept in memory and in list.txt, one path per line, newest first.
 */
public class RecentFiles {

	public static String listPath = StorageHelper.dataPath + "list.txt";
	public static ArrayList<String> recentPaths = new ArrayList<>();

	/**
	 * Load danh sach file da mo gan day
	 */
	public static void loadRecent() {

		// A missing or unreadable list leaves the list empty.
		recentPaths.clear();
		try {
			FileReader fr = new FileReader(listPath);
			BufferedReader br = new BufferedReader(fr);
			String line, path;

			while ((line = br.readLine()) != null){
				path = line.trim();
				if (!path.equals("")){
					recentPaths.add(path);
				}
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Luu danh sach file da mo gan day
	 */
	public static void saveRecent() {

		// The file is deleted and written again line by line, so a failure partway leaves only the
		// lines written so far.
		File file = new File(listPath);
		if (file.exists()) {
			file.delete();
		}

		// Write
		for(int i = 0; i < recentPaths.size(); i++){
			StorageHelper.appendLine(listPath, recentPaths.get(i));
		}

	}

	/**
	 * Them duong dan moi mo vao danh sach
	 *
	 * Khi them se them theo chieu nguoc, tuc la gan day nhat nam dong dau.
	 */
	public static void addRecent(String filePath) {
		int idx = -1;

		// Tim xem co file nay trong recent khong, neu co thi xoa dong do
		for (int i = 0; i < recentPaths.size(); i++) {
			if (recentPaths.get(i).equals(filePath)) {
				idx = i;
			}
		}
		if (idx != -1) {
			recentPaths.remove(idx);
		}

		// Them file vao dong dau tien
		recentPaths.add(0, filePath);
		saveRecent();
	}

	/**
	 * Xoa ten file o dong index
	 */
	public static void removeRecent(int index) {
		// The file the stored path resolves to is deleted from disk as well, not just taken off
		// the list.
		String filePath = PathHelper.cachePath(recentPaths.get(index));
		File recentFile = new File(filePath);

		if (recentFile.exists()) {
			recentFile.delete();
		}
		recentPaths.remove(index);
		saveRecent();

		// Xoa thong tin trong SharePreference
		String prefKey = StorageHelper.getFileName(filePath);
		SharedPreferences prefs = MainActivity.instance.getSharedPreferences("nrfb_settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// This resets the saved sentence index; the key + "#Percent" entry is left as it was.
		editor.putInt(prefKey, 0);
		editor.commit();
	}

	/**
	 * Lay duong dan file tu tieu de (khong path)
	 */
	public static String findPath(String title) {
		String ret = null;
		// When several paths share a file name, the last match wins.
		for(int i = 0; i < recentPaths.size(); i++){
			if (StorageHelper.getFileName(PathHelper.cachePath(recentPaths.get(i))).equals(title)) {
				ret = recentPaths.get(i);
			}
		}

		return ret;
	}

	/**
	 * Lay kieu file
	 */
	public static int getFileType(String path) {
		int ret = -1;
		if (path == null) {
			return ret;
		}
		// The suffix test ignores case; ".docx" is checked separately from ".doc" because "x.docx"
		// does not end in ".doc".
		path = path.toLowerCase();
		if (path.endsWith(".txt")) {
			ret = 0;
		} else if (path.endsWith(".doc")) {
			ret = 1;
		} else if (path.endsWith(".docx")) {
			ret = 2;
		} else if (path.endsWith(".pdf")) {
			ret = 3;
		} else if (path.endsWith(".epub")) {
			ret = 4;
		} else if (path.endsWith(".htm") || path.endsWith(".html")) {
			ret = 5;
		}
		return ret;
	}
}
