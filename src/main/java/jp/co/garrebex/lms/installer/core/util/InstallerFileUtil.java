/*
 * Wraps file copying, deletion, stream closing and resource extraction so that every failure
 * reaches callers as InstallerException after being logged. Copy, delete and the single-object
 * close methods delegate to FileUtil. The paired close overloads call the single ones in order and
 * keep the first failure. loadFile writes an installer resource, fetched from InstallerValues by
 * key, into a file and then closes both streams through the paired close. Across the close
 * methods, callers pass isThrow true only after the main work succeeded, asking close errors to
 * surface only then and not over an earlier exception.
 */
package jp.co.garrebex.lms.installer.core.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.logging.Logger;

import jp.co.garrebex.lms.installer.core.InstallerException;
import jp.co.garrebex.lms.installer.core.InstallerValues;
import jp.co.garrebex.lms.installer.util.FileUtil;
import jp.co.garrebex.lms.installer.util.LoggerUtil;

/**
 * Utilityクラスです。<br />
 */
public class InstallerFileUtil {
// Static ---------------------------------------------------------------------
	private static Logger _logger =
		LoggerUtil.getLogger(InstallerFileUtil.class);
// Public Static Method -------------------------------------------------------
	/**
	 * ファイルをコピーします。<br />
	 * 
	 * @param fileSource
	 * コピー元ファイル
	 * @param fileDestination
	 * コピー先ファイル
	 * @throws InstallerException
	 * インストール処理例外
	 */
	public static void copyFile(
		final File fileSource
		, final File fileDestination)
		throws InstallerException {
		
		// The head text is built only when method logging is enabled and is reused for the tail,
		// so no string is built otherwise.
		String strMethodHead = null;
		if(LoggerUtil.isLoggableMethod(_logger)) {
			// ログ出力対象の場合
			strMethodHead = new StringBuffer()
				.append("copyFile(")
				.append(fileSource)
				.append(",")
				.append(fileDestination)
				.append(")")
				.toString();
			
			LoggerUtil.methodHead(
				_logger
				, strMethodHead
			);
		}
		
		try {
			// Any exception from FileUtil.copyFile, checked or unchecked, is logged and wrapped,
			// and the tail log is then skipped.
			FileUtil.copyFile(
				fileSource
				, fileDestination
			);
		} catch(Exception e) {
			LoggerUtil.throwable(_logger, e);
			throw new InstallerException(e);
		}
		
		if(LoggerUtil.isLoggableMethod(_logger)) {
			// ログ出力対象の場合
			LoggerUtil.methodTail(
				_logger
				, strMethodHead
			);
		}
	}
	
	/**
	 * ディレクトリ内を削除します。<br />
	 * 
	 * @param fileTargetDirectory
	 * 削除対象ディレクトリ
	 * @throws InstallerException
	 * インストール処理例外
	 */
	public static void cleanDirectory(
		final File fileTargetDirectory)
		throws InstallerException {
		
		LoggerUtil.methodHead(
			_logger
			, new StringBuffer()
				.append("cleanDirectory(")
				.append(fileTargetDirectory)
				.append(")")
				.toString()
		);
		
		// listFiles returns null when the target is not a readable directory, so the caller must
		// pass an existing directory; the directory itself is kept and only its entries are
		// removed.
		File[] arrayChildFiles = fileTargetDirectory.listFiles();
		for(int i = 0; i < arrayChildFiles.length; i++) {
			// Entries are removed one by one through delete; the first failure stops the loop and
			// leaves the later entries in place.
			delete(arrayChildFiles[i]);
		}
		
		LoggerUtil.methodTail(
			_logger
			, new StringBuffer()
				.append("cleanDirectory(")
				.append(fileTargetDirectory)
				.append(")")
				.toString()
		);
	}
	
	/**
	 * ディレクトリごと削除します。<br />
	 * 
	 * @param fileTargetDirectory
	 * 削除対象ディレクトリ
	 * @throws InstallerException
	 * インストール処理例外
	 */
	public static void delete(
		final File fileTargetDirectory)
		throws InstallerException {
		
		LoggerUtil.methodHead(
			_logger
			, new StringBuffer()
				.append("delete(")
				.append(fileTargetDirectory)
				.append(")")
				.toString()
		);
		
		try {
			// Any exception from FileUtil.delete, checked or unchecked, is logged and wrapped.
			FileUtil.delete(fileTargetDirectory);
		} catch(Exception e) {
			LoggerUtil.throwable(_logger, e);
			throw new InstallerException(e);
		}
		
		LoggerUtil.methodTail(
			_logger
			, new StringBuffer()
				.append("delete(")
				.append(fileTargetDirectory)
				.append(")")
				.toString()
		);
	}
	
	/**
	 * {@link InputStream}を閉じます。<br />
	 * 
	 * @param inputStream
	 * {@link InputStream}
	 * @param isThrow
	 * 例外スローフラグ
	 * @throws InstallerException
	 * インストール処理例外
	 */
	public static void close(
		final InputStream inputStream
		, final boolean isThrow)
		throws InstallerException {
		
		try {
			// isThrow is handed to FileUtil.close unchanged; whatever that call still throws is
			// logged and wrapped here regardless of the flag.
			FileUtil.close(inputStream, isThrow);
		} catch(Exception e) {
			LoggerUtil.throwable(_logger, e);
			throw new InstallerException(e);
		}
	}
	
	/**
	 * {@link OutputStream}を閉じます。<br />
	 * 
	 * @param outputStream
	 * {@link OutputStream}
	 * @param isThrow
	 * 例外スローフラグ
	 * @throws InstallerException
	 * インストール処理例外
	 */
	public static void close(
		final OutputStream outputStream
		, final boolean isThrow)
		throws InstallerException {
		
		try {
			FileUtil.close(outputStream, isThrow);
		} catch(Exception e) {
			LoggerUtil.throwable(_logger, e);
			throw new InstallerException(e);
		}
	}
	
	/**
	 * {@link InputStream}と{@link OutputStream}を閉じます。<br />
	 * 
	 * @param inputStream
	 * {@link InputStream}
	 * @param outputStream
	 * {@link OutputStream}
	 * @param isThrow
	 * 例外スローフラグ
	 * @throws InstallerException
	 * インストール処理例外
	 */
	public static void close(
		final InputStream inputStream
		, final OutputStream outputStream
		, final boolean isThrow)
		throws InstallerException {
		
		// Keeps the first failure so that the output stream is still closed when closing the input
		// stream failed.
		InstallerException eInstallerException = null;
		
		try {
			close(inputStream, isThrow);
		} catch(InstallerException e) {
			eInstallerException = e;
		}
		
		try {
			close(outputStream, isThrow);
		} catch(InstallerException e) {
			// When both closes fail, the input-stream error is thrown; the output-stream error has
			// already been logged by the single close.
			if(null == eInstallerException) {
				eInstallerException = e;
			}
		}
		
		if(null != eInstallerException) {
			// インストール処理例外を送出対象の場合
			throw eInstallerException;
		}
	}
	
	/**
	 * {@link Reader}を閉じます。<br />
	 * 
	 * @param reader
	 * {@link Reader}
	 * @param isThrow
	 * 例外スローフラグ
	 * @throws InstallerException
	 * インストール処理例外
	 */
	public static void close(
		final Reader reader
		, final boolean isThrow)
		throws InstallerException {
		
		try {
			FileUtil.close(reader, isThrow);
		} catch(Exception e) {
			LoggerUtil.throwable(_logger, e);
			throw new InstallerException(e);
		}
	}
	
	/**
	 * {@link Writer}を閉じます。<br />
	 * 
	 * @param writer
	 * {@link Writer}
	 * @param isThrow
	 * 例外スローフラグ
	 * @throws InstallerException
	 * インストール処理例外
	 */
	public static void close(
		final Writer writer
		, final boolean isThrow)
		throws InstallerException {
		
		try {
			FileUtil.close(writer, isThrow);
		} catch(Exception e) {
			LoggerUtil.throwable(_logger, e);
			throw new InstallerException(e);
		}
	}
	
	/**
	 * {@link Reader}と{@link Writer}を閉じます。<br />
	 * 
	 * @param reader
	 * {@link Reader}
	 * @param writer
	 * {@link Writer}
	 * @param isThrow
	 * 例外スローフラグ
	 * @throws InstallerException
	 * インストール処理例外
	 */
	public static void close(
		final Reader reader
		, final Writer writer
		, final boolean isThrow)
		throws InstallerException {
		
		// Same order and first-failure rule as the stream pair: the reader is closed first, then
		// the writer.
		InstallerException eInstallerException = null;
		
		try {
			close(reader, isThrow);
		} catch(InstallerException e) {
			eInstallerException = e;
		}
		
		try {
			close(writer, isThrow);
		} catch(InstallerException e) {
			if(null == eInstallerException) {
				eInstallerException = e;
			}
		}
		
		if(null != eInstallerException) {
			// インストール処理例外を送出対象の場合
			throw eInstallerException;
		}
	}
	
	/**
	 * ファイルをロードします。<br />
	 * 
	 * @param installerValues
	 * インストール処理値
	 * @param fileTarget
	 * 対象ファイル
	 * @param strActualString
	 * インストール処理値格納文字列
	 * @throws InstallerException
	 * インストール処理例外
	 */
	public static void loadFile(
		final InstallerValues installerValues
		, final File fileTarget
		, final String strActualString)
		throws InstallerException {
		
		LoggerUtil.methodHead(
			_logger
			, new StringBuffer()
				.append("loadFile(")
				.append(fileTarget)
				.append(",")
				.append(strActualString)
				.append(")")
				.toString()
		);
		
		InputStream inputStream = null;
		OutputStream outputStream = null;
		boolean isClose = false;
		try {
			// The source is the installer resource stored under strActualString; an
			// InstallerException from this lookup is rethrown unchanged below.
			inputStream =
				installerValues.getResourceKeyStream(strActualString);
			// FileOutputStream creates or truncates fileTarget; bytes reach the file only as the
			// buffer fills or when the stream is closed in the finally block.
			outputStream =
				new BufferedOutputStream(new FileOutputStream(fileTarget));
			for(;;) {
				// A new 10240-byte buffer is allocated on each pass; read returns -1 at end of
				// stream, and the <= 0 test ends the copy.
				byte[] bufferReadSource = new byte[10240];
				int intResult =
					inputStream.read(bufferReadSource);
				if(intResult <= 0) {
					// コピー終了の場合
					break;
				}
				
				// Only the bytes actually read are written, e.g. a final read of 300 bytes writes
				// 300, not 10240.
				outputStream.write(bufferReadSource, 0, intResult);
			}
			// Set only after the whole resource is copied, so close failures, including the last
			// buffered flush, are reported only for a complete copy.
			isClose = true;
		} catch(InstallerException e) {
			// Rethrown as is, so an error already in installer form is neither logged nor wrapped
			// a second time.
			throw e;
		} catch(Exception e) {
			LoggerUtil.throwable(_logger, e);
			throw new InstallerException(e);
		} finally {
			// Closes the input, then the output; on success a failure here means the buffered tail
			// may not have reached the file, which is why it is thrown.
			close(inputStream, outputStream, isClose);
		}
		
		LoggerUtil.methodTail(
			_logger
			, new StringBuffer()
				.append("loadFile(")
				.append(fileTarget)
				.append(",")
				.append(strActualString)
				.append(")")
				.toString()
		);
	}
}
