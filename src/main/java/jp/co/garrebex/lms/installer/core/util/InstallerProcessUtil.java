/*
 * Runs an external command, logs each line of its standard output as it arrives, and fails when
 * the exit code is not zero. Standard error is drained on a background task while standard output
 * is read on the calling thread. The collected error output is logged as warnings only for a
 * non-zero exit code. Both readers are closed in the finally block, keeping the first close
 * failure.
 */
package jp.co.garrebex.lms.installer.core.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Logger;

import jp.co.garrebex.lms.installer.core.InstallerException;
import jp.co.garrebex.lms.installer.util.LoggerUtil;
import jp.co.garrebex.lms.installer.util.StringUtil;

/**
 * Utilityクラスです。<br />
 */
public class InstallerProcessUtil {
// Static ---------------------------------------------------------------------
	private static Logger _logger =
		LoggerUtil.getLogger(InstallerProcessUtil.class);
// Public Static Method -------------------------------------------------------
	/**
	 * コマンド（プロセス）を実行します。<br />
	 * 
	 * @param commands
	 * 対象コマンド
	 * @throws InstallerException
	 * インストール処理例外
	 */
	public static void excuteCommands(
		final String[] commands)
		throws InstallerException {
		
		String strMethodHead = null;
		if(LoggerUtil.isLoggableMethod(_logger)) {
			// ログ出力対象の場合
			strMethodHead = new StringBuffer()
				.append("excuteCommands(")
				.append(StringUtil.toString(commands))
				.append(")")
				.toString();
			LoggerUtil.methodHead(
				_logger
				, strMethodHead
			);
		}
		
		BufferedReader excuteOutputReader = null;
		BufferedReader errorOutputReader = null;
		
		boolean isClose = false;
		try {
			Runtime runtime = Runtime.getRuntime();
			// The array form runs commands[0] directly with the remaining elements as its
			// arguments, without a shell.
			Process process = runtime.exec(commands);
			// 標準エラー出力は、パイプが満杯になって止まらないよう並行して読み取る
			CompletableFuture<byte[]> errorOutput = CompletableFuture.supplyAsync(() -> {
				try {
					// The supplier cannot throw checked exceptions, so IOException is wrapped; it
					// reappears from get() as an ExecutionException and is caught below.
					return process.getErrorStream().readAllBytes();
				} catch(IOException e) {
					throw new UncheckedIOException(e);
				}
			});
			
			// Bytes are decoded with the platform default charset, as is the stored error output
			// below.
			excuteOutputReader =
				new BufferedReader(
					new InputStreamReader(process.getInputStream())
				);
			
			int intIndex = 0;
			for(;;) {
				String strLine = excuteOutputReader.readLine();
				if(null == strLine) {
					// nullの場合（出力の終了）
					break;
				}
				
				// Lines are logged with a zero-based index, e.g. output "ok" then "done" logs
				// [0][ok] and [1][done].
				_logger.info(new StringBuffer().append("[").append(intIndex).append("][").append(strLine).append("]").toString());
				intIndex++;
			}
			// Reached once standard output hits end of stream, which normally happens as the
			// process exits.
			int exitCode = process.waitFor();
			
			// get() blocks until the background task has read all of standard error; with exit
			// code 0 that output is never looked at.
			if(0 != exitCode) {
				// 終了コードが0以外の場合
				errorOutputReader =
					new BufferedReader(
						new InputStreamReader(new ByteArrayInputStream(errorOutput.get()))
					);
				
				// Numbering restarts at 0 for the error lines.
				intIndex = 0;
				for(;;) {
					String strErrorLine =
						errorOutputReader.readLine();
					
					if(null == strErrorLine) {
						// nullの場合（出力の終了）
						break;
					}
					
					_logger.warning(
						new StringBuffer().append("[").append(intIndex)
						.append("][").append(strErrorLine).append("]")
						.toString()
					);
					
					intIndex++;
				}
				
				// This exception is caught by the catch below, so it is logged there and the
				// caller receives an InstallerException wrapping it.
				throw new InstallerException(new StringBuffer().append("EXIT CODE:").append(exitCode).toString());
			}
			
			isClose = true;
		} catch(Exception e) {
			LoggerUtil.throwable(_logger, e);
			throw new InstallerException(e);
		} finally {
			// The error reader is still null unless the exit code was non-zero; isClose is passed
			// to the close helper as its throw flag.
			InstallerException eInstallerException = null;
			try {
				InstallerFileUtil.close(
					errorOutputReader
					, isClose
				);
			} catch(InstallerException installerException) {
				eInstallerException = installerException;
			}
			
			try {
				InstallerFileUtil.close(
					excuteOutputReader
					, isClose
				);
			} catch(InstallerException installerException) {
				if(null == eInstallerException) {
					eInstallerException = installerException;
				}
			}
			
			if(null != eInstallerException) {
				// インストール処理例外が非nullの場合
				throw eInstallerException;
			}
		}
		
		if(LoggerUtil.isLoggableMethod(_logger)) {
			// ログ出力対象の場合
			LoggerUtil.methodTail(
				_logger
				, strMethodHead
			);
		}
	}
}
