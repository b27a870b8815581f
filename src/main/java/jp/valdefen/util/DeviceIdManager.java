/*
 * Gives the device a persistent identifier stored on external storage, with an opt-out switch that
 * takes priority. getId checks for the opt-out file first. It then reuses the first line of the
 * generated file if it is 32 lowercase hex characters. Otherwise it encrypts a random UUID joined
 * to the Android ID and writes the result there. Both files share one directory that getCommonDir
 * creates on demand, and any storage problem becomes a null or false result rather than an
 * exception.
 */
package jp.valdefen.util;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public final class DeviceIdManager {

	private static String commonDirName = "Valdefen";
	private static String generatedFileName = "generated.txt";
	private static String optOutFileName = "optout.txt";

	/**
	 * Returned by getId while opted out and written as the opt-out file's content, though
	 * hasOptOutFile checks only that the file exists, not what it holds.
	 */
	private static String optOutValue = "optout!!";
	private static String cryptoKey = "abcde";

	/**
	 * @return 生成したIDか、オプトアウトの文字列。<br>
	 *         オプトアウトの場合はgetOptOutValue()と等しくなる。<br>
	 *         その他エラー時nullを返却。<br>
	 */
	public static String getId(Context context) {

		// オプトアウトからのIDチェック
		if (hasOptOutFile()) {
			return optOutValue;
		}

		File dir;
		File generated;

		try {
			dir = getCommonDir();

			generated = new File(dir, generatedFileName);
			// An existing path that is a directory or other non-regular file is an error, so getId
			// returns null.
			if (generated.exists()) {
				if (!generated.isFile()) {
					throw new Exception(generated.toString() + " is not regular file.");
				}
			}
		} catch (Exception e) {
			return null;
		}

		// 生成ファイルからのIDチェック
		if (generated.exists()) {
			String generatedId = readFirstLine(generated);
			// A null first line (empty file or read error) or any other format fails this test, so
			// the file is deleted and a new value is made below.
			if (generatedId != null && generatedId.matches("^[a-f0-9]{32}$")) {
				return generatedId;
			}
			generated.delete();
		}

		// 生成からのIDチェック
		String encryptedText = null;
		if (context != null) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (androidId != null) {
				// The random UUID makes each generated value differ, even for the same Android ID.
				String text = UUID.randomUUID().toString() + ":" + androidId;
				encryptedText = encrypt(cryptoKey, text);
			}
		}

		if (encryptedText == null) {
			return null;
		}

		// A value is returned only once it has been written, so later calls can read it back; a
		// failed write gives null.
		if (writeText(generated, encryptedText)) {
			return encryptedText;
		}

		return null;
	}

	private static String readFirstLine(File file) {
		FileReader fr = null;
		BufferedReader br = null;
		String firstLine = null;

		try {
			fr = new FileReader(file);
			br = new BufferedReader(fr);
			firstLine = br.readLine();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
				}
			}
		}

		return firstLine;
	}

	/**
	 * Folds every exception from Crypto.encrypt into a null result, which getId treats as failure.
	 */
	private static String encrypt(String key, String text) {
		String encrypted = null;
		
		try {
			encrypted = Crypto.encrypt(text, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return encrypted;
	}

	/**
	 * @return 設定できたらtrue
	 */
	public static boolean setOptOut() {

		// オプトアウトの設定
		File optout;

		try {
			optout = getOptOutFile();
		} catch (Exception e) {
			return false;
		}

		// Already opted out, so it returns true without rewriting the file.
		if (optout.exists()) {
			return true;
		}

		return writeText(optout, optOutValue);
	}

	private static boolean writeText(File file, String text) {
		boolean success = false;

		BufferedWriter bw = null;
		try {
			// Opening with append set to false truncates any earlier content.
			bw = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(file, false),
				"UTF-8"
			));
			bw.write(text);
			bw.close();
			// Set only after close succeeds, so a failed flush still reports false; the close in
			// finally covers the paths that threw before this.
			success = true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (Exception e) {
				}
			}
		}

		return success;
	}

	public static void clearOptOut() {
		// オプトアウトの解除
		File optout;

		try {
			optout = getOptOutFile();
		} catch (Exception e) {
			return;
		}

		if (optout.exists()) {
			// The result of delete is ignored, as are storage errors above, so a call that removes
			// nothing is silent.
			optout.delete();
		}
	}

	public static String getOptOutValue() {
		return optOutValue;
	}

	private static boolean hasOptOutFile() {
		File optout;

		try {
			optout = getOptOutFile();
		} catch (Exception e) {
			return false;
		}

		if (optout.exists()) {
			return true;
		}

		return false;
	}

	private static File getOptOutFile() throws Exception {

		File dir = getCommonDir();

		File optout = new File(dir, optOutFileName);
		if (optout.exists()) {
			if (!optout.isFile()) {
				throw new Exception(optout.toString() + " is not regular file.");
			}
		}

		return optout;
	}

	private static File getCommonDir() throws Exception {
		File extDir = null;

		String stateStr = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(stateStr)) {
			throw new Exception("External storage is not mounted.");
		}

		extDir = Environment.getExternalStorageDirectory();

		File dir = new File(extDir, commonDirName);
		// A regular file occupying this path makes mkdirs fail, which throws and sends callers to
		// their error result.
		if (!dir.exists() || !dir.isDirectory()) {
			if (!dir.mkdirs()) {
				throw new Exception("Acme common dir cannot be created.");
			}
		}

		return dir;
	}
}
