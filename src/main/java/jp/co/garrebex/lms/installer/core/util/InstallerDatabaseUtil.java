/*
 * Opens JDBC connections from installer database properties, runs single SQL statements with an
 * immediate commit, and closes Statement and ResultSet objects. getConnection loads the driver
 * class and builds the URL from a pattern held in InstallerValues. executeOneQuery expects a
 * connection obtained with isAutoCommit false, because it calls commit itself and JDBC rejects
 * commit in auto-commit mode. The close overloads share one rule: a failure is always logged
 * through the shared class logger, but it is thrown as InstallerException only when isThrow is
 * true.
 */
package jp.co.garrebex.lms.installer.core.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.logging.Logger;

import jp.co.garrebex.lms.installer.core.InstallerException;
import jp.co.garrebex.lms.installer.core.InstallerValues;
import jp.co.garrebex.lms.installer.util.LoggerUtil;

/**
 * Utilityクラスです。<br />
 */
public class InstallerDatabaseUtil {
// Static ---------------------------------------------------------------------
	private static Logger _logger =
		LoggerUtil.getLogger(InstallerDatabaseUtil.class);
// Public Static Method -------------------------------------------------------
	/**
	 * JDBC接続を取得します。<br />
	 * 
	 * @param installValues
	 * 対象インストール処理値
	 * @param strHost
	 * データベースホスト
	 * @param strPort
	 * データベースポート
	 * @param strDatabaseName
	 * データベース名
	 * @param strUser
	 * ユーザ名
	 * @param strPassword
	 * パスワード
	 * @param strJdbcURLKey
	 * JDBC接続文字列キー
	 * @param isAutoCommit
	 * オートコミットフラグ
	 * @return JDBC接続
	 * @throws InstallerException
	 * インストール処理例外
	 */
	public static Connection getConnection(
		final InstallerValues installValues
		, final String strHost
		, final String strPort
		, final String strDatabaseName
		, final String strUser
		, final String strPassword
		, final String strJdbcURLKey
		, final boolean isAutoCommit)
		throws InstallerException {
		
		// パスワードはログに出力しない
		LoggerUtil.methodHead(
			_logger
			, new StringBuffer()
				.append("getConnection(")
				.append("InstallerValues")
				.append(",")
				.append(strHost)
				.append(",")
				.append(strPort)
				.append(",")
				.append(strDatabaseName)
				.append(",")
				.append(strUser)
				.append(",")
				.append("********")
				.append(",")
				.append(strJdbcURLKey)
				.append(",")
				.append(isAutoCommit)
				.append(")")
				.toString()
		);
		
		Connection connection = null;
		try {
			// Loading the class named by the jdbcDriver property lets a driver that registers
			// itself in a static initializer become visible to DriverManager; a missing class
			// raises ClassNotFoundException, which is wrapped below.
			Class.forName(
				installValues.getDbProperty(
					"jdbcDriver"
				)
			);
			
			String strConnectionString =
				MessageFormat.format(
					installValues.getDbProperty(strJdbcURLKey)
					, strHost
					, strPort
					, strDatabaseName
				);
			// Only the formatted URL is logged; user and password go to DriverManager as separate
			// arguments.
			_logger.info(
				new StringBuffer()
					.append("connectionString=[")
					.append(strConnectionString)
					.append("]")
					.toString()
			);
			
			connection =
				DriverManager.getConnection(
					strConnectionString
					, strUser
					, strPassword
				);
			// Callers that will pass this connection to executeOneQuery must request false here.
			connection.setAutoCommit(isAutoCommit);
		} catch(Exception e) {
			// Any failure in loading, formatting, connecting or setting the mode, checked or
			// unchecked, is logged and rethrown as InstallerException.
			LoggerUtil.throwable(_logger, e);
			throw new InstallerException(e);
		}
		
		LoggerUtil.methodTail(
			_logger
			, new StringBuffer()
				.append("getConnection(")
				.append("InstallerValues")
				.append(",")
				.append(strHost)
				.append(",")
				.append(strPort)
				.append(",")
				.append(strDatabaseName)
				.append(",")
				.append(strUser)
				.append(",")
				.append("********")
				.append(",")
				.append(strJdbcURLKey)
				.append(",")
				.append(isAutoCommit)
				.append(")")
				.toString()
		);
		
		return connection;
	}
	
	/**
	 * SQLを一件実行します。<br />
	 * 
	 * @param installValues
	 * 対象インストール処理値
	 * @param connection
	 * JDBC接続
	 * @param strSQL
	 * SQL
	 * @throws InstallerException
	 * インストール処理例外
	 */
	public static void executeOneQuery(
		final InstallerValues installValues
		, final Connection connection
		, final String strSQL)
		throws InstallerException {
		
		LoggerUtil.methodHead(
			_logger
			, new StringBuffer()
				.append("executeOneQuery(InstallerValues,")
				.append(strSQL)
				.append(")")
				.toString()
		);
		
		// isClose becomes true only after the commit succeeds; the finally close uses it as its
		// throw flag, so after a failure a close error is logged but cannot replace the original
		// exception.
		boolean isClose = false;
		Statement statement = null;
		try {
			statement =
				connection.createStatement();
			statement.execute(strSQL);
			// Closing before the commit means that a close failure on the success path throws
			// InstallerException and the commit is skipped.
			close(statement, true);
			connection.commit();
			isClose = true;
		} catch(Exception e) {
			LoggerUtil.throwable(_logger, e);
			throw new InstallerException(e);
		} finally {
			// On success the statement is already closed, and closing a closed JDBC Statement has
			// no effect, so this call only matters when an earlier step threw.
			close(statement, isClose);
		}
		
		LoggerUtil.methodTail(
			_logger
			, new StringBuffer()
				.append("executeOneQuery(InstallerValues,")
				.append(strSQL)
				.append(")")
				.toString()
		);
	}
	
	/**
	 * SQL {@link Statement}を閉じます。<br />
	 * 
	 * @param statement
	 * SQL {@link Statement}
	 * @param isThrow
	 * 例外スローフラグ
	 * @throws InstallerException
	 * インストール処理例外
	 */
	public static void close(
		final Statement statement
		, final boolean isThrow)
		throws InstallerException {
		
		// A null statement, for example when createStatement failed, is ignored without logging.
		if(null != statement) {
			// Statementがnot nullの場合
			try {
				statement.close();
			} catch(Exception e) {
				LoggerUtil.throwable(_logger, e);
				
				if(isThrow) {
					// 例外送出対象の場合
					throw new InstallerException(e);
				}
			}
		}
	}
	
	/**
	 * SQL {@link Statement}とSQL {@link ResultSet}を閉じます。<br />
	 * 
	 * @param statement
	 * SQL {@link Statement}
	 * @param resultSet
	 * SQL {@link ResultSet}
	 * @param isThrow
	 * 例外スローフラグ
	 * @throws InstallerException
	 * インストール処理例外
	 */
	public static void close(
		final Statement statement
		, final ResultSet resultSet
		, final boolean isThrow)
		throws InstallerException {
		
		// Holds the first close failure so that the statement is still closed after a ResultSet
		// failure; the ResultSet is closed first.
		InstallerException e = null;
		
		if(null != resultSet) {
			// ResultSetがnot nullの場合
			try {
				resultSet.close();
			} catch(Exception finalException) {
				LoggerUtil.throwable(_logger, finalException);
				
				if(isThrow) {
					// 例外送出対象の場合
					e = new InstallerException(finalException);
				}
			}
		}
		
		if(null != statement) {
			// not nullの場合
			try {
				statement.close();
			} catch(Exception finalException) {
				LoggerUtil.throwable(_logger, finalException);
				
				// When both closes fail, the ResultSet error is the one thrown and the statement
				// error is only logged.
				if(isThrow) {
					// 例外送出対象の場合
					if(null == e) {
						// インストール処理例外がnull
						e = new InstallerException(finalException);
					}
				}
			}
		}
		
		// Thrown only after both objects have had a close attempt.
		if(null != e) {
			// インストール処理例外がnot nullの場合
			throw e;
		}
	}
	
	/**
	 * SQL {@link ResultSet}を閉じます。<br />
	 * 
	 * @param resultSet
	 * SQL {@link ResultSet}
	 * @param isThrow
	 * 例外スローフラグ
	 * @throws InstallerException
	 * インストール処理例外
	 */
	public static void close(
		final ResultSet resultSet
		, final boolean isThrow)
		throws InstallerException {
		
		// Same contract as the Statement overload: null is ignored, a failure is logged, and it is
		// thrown only when isThrow is true.
		if(null != resultSet) {
			// ResultSetがnot nullの場合
			try {
				resultSet.close();
			} catch(Exception e) {
				LoggerUtil.throwable(_logger, e);
				
				if(isThrow) {
					// 例外送出対象の場合
					throw new InstallerException(e);
				}
			}
		}
	}
}
