package jp.co.garrebex.lms.installer.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

/**
 * ファイル操作のユーティリティクラスです。
 */
public class FileUtil {

	/**
	 * ファイルをコピーします。コピー先の親ディレクトリは作成し、既存ファイルは上書きします。
	 * @param source コピー元ファイル
	 * @param destination コピー先ファイル
	 * @throws IOException 入出力エラー
	 */
	public static void copyFile(File source, File destination) throws IOException {
		// getAbsoluteFile comes first so that a bare name such as "a.txt" still has a parent (the
		// working folder). Without it, getParentFile returns null and no folder is made.
		File parent = destination.getAbsoluteFile().getParentFile();
		if (parent != null) {
			// The result of mkdirs is ignored. If the folder cannot be made, Files.copy fails and
			// reports the problem.
			parent.mkdirs();
		}
		Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * ファイル、またはディレクトリを中身ごと削除します。
	 * @param target 削除対象
	 * @throws IOException 削除できない場合
	 */
	public static void delete(File target) throws IOException {
		// listFiles returns null for a plain file or an unreadable folder, so those go straight to
		// the delete below. Children go first because a folder must be empty before it can be
		// deleted.
		File[] children = target.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				delete(children[i]);
			}
		}
		// The exists check makes a target that is already gone a no-op rather than an error.
		if (target.exists() && !target.delete()) {
			throw new IOException("Cannot delete File[" + target + "]");
		}
	}

	/**
	 * ストリーム(InputStream, OutputStream, Reader, Writer)を閉じます。
	 * @param closeable 対象(null可)
	 * @param isThrow 例外を送出する場合：true
	 * @throws IOException isThrowがtrueで閉じられない場合
	 */
	public static void close(Closeable closeable, boolean isThrow) throws IOException {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			if (isThrow) {
				throw e;
			}
		}
	}

	/**
	 * プロパティファイルを読み込みます。ファイルがない場合は空のプロパティを返します。
	 * @param file プロパティファイル
	 * @return プロパティ
	 * @throws IOException 入出力エラー
	 */
	public static Properties loadAsProperties(File file) throws IOException {
		Properties properties = new Properties();
		if (file.isFile()) {
			try (InputStream is = new FileInputStream(file)) {
				properties.load(is);
			}
		}
		return properties;
	}
}
