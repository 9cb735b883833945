/*
 * Runs a fixed list of SQL script files, here a single one, against a database server from the
 * command line, following the same flow as a full setup but without flags or views. main reads six
 * option and value pairs, exits with status 1 if any is missing, and calls setDB on a new instance
 * whose constructor has already connected with auto-commit off. setDB runs each listed script as
 * one Statement execute after loadFile strips separator lines. It commits once, rolls back and
 * rethrows on failure, and closes the connection in every case.
 */
package bin.db.src;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/***************************************************************************************************************
** DBSet_Cont
**
** DB設定クラス
***************************************************************************************************************/
public class DBSet_Cont {

	/* 一般フィールド ----------------------------------------------------- */

	/** DB接続ユーザー名 */
	private String USER_NAME;

	/** DB接続パスワード */
	private String USER_PASSWORD;

	/** DB名 */
	private String DB_NAME;

	/** DBポート */
	private String DB_PORT;

	/** DBサーバー */
	private String DB_SERVER;

	/** DB設定ファイル格納ディレクトリ */
	private String XMS2_DIR;

	/** DBに接続するためのユーザー名のオプションを表す文字列リテラル */
	private static String USER_NAME_OPTION = "-U";

	/** DBに接続するためのパスワードのオプションを表す文字列リテラル */
	private static String USER_PASSWORD_OPTION = "-P";

	/** DB名を表す文字列リテラル */
	private static String DB_NAME_OPTION = "-D";

	/** DBのポートを表す文字列リテラル */
	private static String DB_PORT_OPTION = "-p";

	/** DBサーバーを表す文字列リテラル */
	private static String DB_SERVER_OPTION = "-S";

	/** DB設定ファイル格納ディレクトリを表す文字列リテラル */
	private static String XMS2_DIR_OPTION = "-i";

	/** JDBCドライバ名 */
	private static final String DRIVER_NAME = "com.microsoft.jdbc.sqlserver.SQLServerDriver";

	/** 複数SQL文を区切るトークン */
	private static final String SQL_TOKEN = "GO";

	/** DB接続オブジェクト */
	private Connection connection;

	/** DB設定用ファイル */
	private String[] DBSET_FILE =
	{
		"InsertTB_LOType_Cont.sql",
	};


	/*--------------------------------------------------------------------------------------------------------------------------
	** main()
	**
	** @args
	**		-U		DBに接続するためのユーザー名
	**		-P		DBに接続するためのパスワード
	**		-D		対象DB名
	**		-i		DB設定ファイル格納ディレクトリ
	**
	** DB設定用のファイルをSQL文に変換してDBに登録する
	--------------------------------------------------------------------------------------------------------------------------*/
	public static void main(String args[])
	{
		/* 引数解析用 */
		String option = null;
		String value = "";

		/* DB設定に必要な情報 */
		String username = null;
		// Null means the option never appeared; a bare option gives the empty string, which passes
		// the check below.
		String password = null;
		String dbName = null;
		String port = null;
		String server = null;
		String dir = null;

		/* 引数を格納 */
		for (int i = 0; i < args.length; i++)
		{
			// Bare words are consumed only as the value of a preceding option; any other bare word
			// is skipped.
			if (args[i].charAt(0) != '-')
				continue;

			option = args[i];

			// Cleared for each option so that a missing value does not inherit the previous
			// option's value.
			value = "";

			try
			{
				// The next token is taken as the value only when it does not start with '-'. For
				// example, '-S host -p -i dir' sets server to 'host', port to '' and dir to 'dir'.
				// On the last token the index runs past the end, and the catch leaves the value
				// empty.
				if (args[i + 1].charAt(0) != '-')
				{
					value = args[i + 1];
				}
			}
			catch (ArrayIndexOutOfBoundsException ex)
			{
				// 例外が発生するのはvalueが指定されていない引数が最後にあるときなので、特に何も処理はしない
			}

			// Options other than these six are ignored; a repeated option keeps its last value.
			if (option.equals(USER_NAME_OPTION))
			{
				username = value;
			}
			else if (option.equals(USER_PASSWORD_OPTION))
			{
				password = value;
			}
			else if (option.equals(DB_NAME_OPTION))
			{
				dbName = value;
			}
			else if (option.equals(DB_PORT_OPTION))
			{
				port = value;
			}
			else if (option.equals(DB_SERVER_OPTION))
			{
				server = value;
			}
			else if (option.equals(XMS2_DIR_OPTION))
			{
				dir = value;
			}
		}

		/* 必須パラメータがない場合は異常終了 */
		if (username == null
			|| password == null
			|| dbName == null
			|| port == null
			|| server == null
			|| dir == null)
		{
			// Exits silently when any of the six options is absent.
			System.exit(1);
		}

		try
		{
			(new DBSet_Cont(username, password, dbName, port, server, dir)).setDB();
		}
		catch( ClassNotFoundException ex )
		{
			// Each checked failure prints its stack trace and yields exit status 1.
			// FileNotFoundException is listed before IOException because it is a subclass of it.
			ex.printStackTrace();
			System.exit(1);
		}
		catch( FileNotFoundException ex )
		{
			ex.printStackTrace();
			System.exit(1);
		}
		catch( IOException ex )
		{
			ex.printStackTrace();
			System.exit(1);
		}
		catch( SQLException ex )
		{
			ex.printStackTrace();
			System.exit(1);
		}

		// Status 0 is reached only after setDB returned, that is, after the commit succeeded.
		System.exit(0);
	}

	/*-------------------------------------------------------------------------------------------------------------
	** DBSet_Cont()
	**
	** コンストラクタ
	** @username	：DBに接続するためのユーザー名
	** @password	：DBに接続するためのパスワード
	** @dbName		：対象DB名
	** @port		：DBのポート
	** @server		：DBサーバー
	** @dir			：DB設定ファイル格納ディレクトリ
	**
	** DBの設定に使用するパラメータと、DB接続処理を行う
	-------------------------------------------------------------------------------------------------------------*/
	private DBSet_Cont(String username, String password, String dbName, String port, String server, String dir)
		throws SQLException, ClassNotFoundException {

		/* 各種パラメータをセット */
		this.USER_NAME = username;
		this.USER_PASSWORD = password;
		this.DB_NAME = dbName;
		this.DB_PORT = port;
		this.DB_SERVER = server;
		// For example, dir 'setup' makes the script path 'setup/table/InsertTB_LOType_Cont.sql'.
		this.XMS2_DIR = dir + "/table/";

		/* DB接続オブジェクトを取得 */
		this.connection = this.getConnection();

		/* オートコミットをオフに */
		this.connection.setAutoCommit(false);
	}

	/*-------------------------------------------------------------------------------------------------------------
	** setDB()
	**
	** DB設定用のファイルをSQL文に変換してDBに登録する
	-------------------------------------------------------------------------------------------------------------*/
	private void setDB()
		throws SQLException, IOException, FileNotFoundException {

		/* SQL文作成用 */
		Statement statement = null;

		/* SQL文を格納する変数 */
		String sqlText = "";

		/* ステートメントオブジェクトを取得 */
		statement = this.connection.createStatement();

		// Every script in DBSET_FILE runs before the single commit, so a file added to that array
		// joins the same transaction, and one failure undoes all of them.
		try
		{
			/* DB設定用のファイルから1ファイルずつ読み込む */
			for (int i = 0; i < this.DBSET_FILE.length; i++)
			{
				/* SQL文を組み立てる */
				sqlText = loadFile( this.XMS2_DIR + this.DBSET_FILE[i] );

				/* クエリ文を発行する */
				statement.execute(sqlText);
			}

			/* DBに登録する */
			this.connection.commit();
		} catch (FileNotFoundException ex) {
			try
			{
				// Errors from rollback are ignored so that main receives the original exception.
				connection.rollback();
			}
			catch (Exception ex2) {}

			/* 例外を再スロー */
			throw ex;
		} catch (IOException ex) {
			try
			{
				connection.rollback();
			}
			catch (Exception ex2) {}

			/* 例外を再スロー */
			throw ex;
		} catch (SQLException ex) {
			try
			{
				connection.rollback();
			}
			catch (Exception ex2) {}

			/* 例外を再スロー */
			throw ex;
		} finally {
			// Closes the statement and the connection whether or not the scripts succeeded, so
			// each instance serves one setDB call.
			try
			{
				statement.close();
				connection.close();
			}
			catch (Exception e) {}
		}
	}

	/*-------------------------------------------------------------------------------------------------------------
	** loadFile()
	**
	** ファイルからSQL文を読み込み、行毎に文字列バッファに格納する
	** @path	:	DB設定用ファイルのパス
	-------------------------------------------------------------------------------------------------------------*/
	private String loadFile( String path )
		throws IOException, FileNotFoundException
	{
		/* ファイル入出力用変数 */
		BufferedReader bufferedReader = new BufferedReader(new FileReader(path));
		StringBuffer stringBuffer = new StringBuffer();
		String strBuff = null;

		/* ファイルから1行読み出す */
		while ((strBuff = bufferedReader.readLine()) != null) {

			/* 文の区切りを表す文字列ではない場合のみ、StringBufferへ出力する */
			if (!strBuff.trim().equals(SQL_TOKEN)) {
				// Lines whose trimmed text is exactly 'GO' are left out and every other line gets
				// a newline, so the file reaches execute as a single batch; lower-case 'go' is
				// kept.
				stringBuffer.append(strBuff + "\n");
			}
		}
		bufferedReader.close();

		// Returns the empty string for an empty file.
		return( new String( stringBuffer ) );
	}

	/*-------------------------------------------------------------------------------------------------------------
	** getConnection()
	**
	** DB接続オブジェクトを返す
	** @return DB接続オブジェクト
	-------------------------------------------------------------------------------------------------------------*/
	private Connection getConnection()
		throws SQLException, ClassNotFoundException {

		/* ClassNotFoundExceptionが発生する可能性あり */
		Class.forName(DRIVER_NAME);

		// Connects using server and port only, after Class.forName has loaded the driver so that
		// it registers with DriverManager. Server 'db1' and port '1433' give '//db1:1433' after
		// the prefix.
		return( DriverManager.getConnection("jdbc:microsoft:sqlserver://"
			+ this.DB_SERVER + ":" + this.DB_PORT, this.USER_NAME, this.USER_PASSWORD) );
	}
}
