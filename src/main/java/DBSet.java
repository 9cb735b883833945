/*
 * Sets up a database from a directory of SQL script files, driven from the command line. main
 * reads option and value pairs into nine strings and exits with status 1 if any is missing. It
 * then builds an instance, whose constructor opens a JDBC connection with auto-commit off, and
 * calls setDB on it once. setDB reads each script through loadFile, which drops separator lines so
 * that a whole file becomes one batch, and runs it on a single Statement. The base scripts and any
 * chosen master scripts share one transaction and the view scripts use a second; a failure rolls
 * back the open transaction, and the connection is closed at the end either way.
 */
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/***************************************************************************************************************
** DBSet
**
** DB設定クラス
***************************************************************************************************************/
public class DBSet {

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

	/** SMTFマスタを登録するかどうか */
	private String SMTF_FLAG;

	/** PCT例マスタを登録するか */
	private String PCT_FLAG;

	/** オフライン教材マスタを登録するか */
	private String OFL_FLAG;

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

	/** SMTFマスタを登録するかを表す文字列リテラル */
	private static String SMTF_FLAG_OPTION = "-sm";

	/** PCT例マスタを登録するかを表す文字列リテラル */
	private static String PCT_FLAG_OPTION = "-pc";

	/** オフライン教材マスタを登録するかを表す文字列リテラル */
	private static String OFL_FLAG_OPTION = "-ol";

	/** JDBCドライバ名 */
	private static final String DRIVER_NAME = "com.microsoft.jdbc.sqlserver.SQLServerDriver";

	/** 複数SQL文を区切るトークン */
	private static final String SQL_TOKEN = "GO";

	/** DB接続オブジェクト */
	private Connection connection;

	/** DB設定用ファイル */
	private String[] DBSET_FILE =
	{
		"CreateDB.sql",
		"CreateUser.sql",
		"CreateTB.sql",
		"CreateIDX.sql",
		"InsertTB_GroupAndPeople.sql",
		"InsertTB_Groups.sql",
		"InsertTB_LO.sql",
		"InsertTB_LORelation.sql",
		"InsertTB_LOType.sql",
		"InsertTB_People.sql",
		"InsertTB_RoleAssignments.sql",
		"InsertTB_Roles.sql",
		"InsertTB_RolesFunction.sql",
		"InsertTB_XMOEntry.sql",
		"InsertTB_XmoRelation.sql",
		"lomu.sql",
	};

	/** VIEW設定用ファイル */
	private String[] VIEWSET_FILE =
	{
		"Create_v_LOList.sql",
		"Create_v_UserList.sql",
	};

	/** SMTFマスタを登録するファイル */
	private String SMTF_FILE = "InsertTB_LOType_SMTF.sql";

	/** PCT例マスタを登録するファイル */
	private String PCT_FILE = "InsertTB_LOType_PCT.sql";

	/** オフライン教材マスタを登録するファイル */
	private String OFL_FILE = "InsertTB_LOType_OFL.sql";


	/*--------------------------------------------------------------------------------------------------------------------------
	** main()
	**
	** @args
	**		-U		DBに接続するためのユーザー名
	**		-P		DBに接続するためのパスワード
	**		-D		対象DB名
	**		-p		DBのポート
	**		-S		DBサーバー
	**		-i		DB設定ファイル格納ディレクトリ
	**		-sm		SMTFマスタを登録する場合はON、しない場合はOFF
	**		-pc		PCT例マスタを登録する場合はON、しない場合はOFF
	**		-ol		オフライン教材マスタを登録する場合はON、しない場合はOFF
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
		// Each of these stays null until its option appears; an option given with no following
		// value sets it to the empty string, which still counts as present in the check below.
		String password = null;
		String dbName = null;
		String port = null;
		String server = null;
		String dir = null;
		String fSMTF = null;
		String fPCT = null;
		String fOFL = null;

		/* 引数を格納 */
		for (int i = 0; i < args.length; i++)
		{
			// Tokens not starting with '-' are skipped here and are only read as the value of the
			// option just before them, so a stray word such as 'x' in '-U sa x' is ignored.
			if (args[i].charAt(0) != '-')
				continue;

			option = args[i];

			// Reset for every option so that a value from an earlier option never carries over
			// when this one has none.
			value = "";

			try
			{
				// The next token is the value only if it does not start with '-'. For '-U sa -P -D
				// db', -P gets the empty string because the next token is the option -D, so a
				// value beginning with '-' cannot be passed.
				if (args[i + 1].charAt(0) != '-')
				{
					value = args[i + 1];
				}
			}
			catch (ArrayIndexOutOfBoundsException ex)
			{
				// 例外が発生するのはvalueが指定されていない引数が最後にあるときなので、特に何も処理はしない
			}

			// Unknown options fall through every branch and are ignored; if an option is repeated,
			// the last occurrence wins.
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
			else if (option.equals(SMTF_FLAG_OPTION))
			{
				fSMTF = value;
			}
			else if (option.equals(PCT_FLAG_OPTION))
			{
				fPCT = value;
			}
			else if (option.equals(OFL_FLAG_OPTION))
			{
				fOFL = value;
			}
		}

		/* 必須パラメータがない場合は異常終了 */
		if (username == null
			|| password == null
			|| dbName == null
			|| port == null
			|| server == null
			|| dir == null
			|| fSMTF == null
			|| fPCT == null
			|| fOFL == null)
		{
			// Exits without a message; all nine options are required, including the three flags.
			System.exit(1);
		}

		// The constructor connects and setDB runs the scripts, so connection problems arrive here
		// as ClassNotFoundException or SQLException and script problems arrive as IOException or
		// SQLException.
		try
		{
			(new DBSet(username, password, dbName, port, server, dir, fSMTF, fPCT, fOFL)).setDB();
		}
		catch( ClassNotFoundException ex )
		{
			// Each checked failure prints its stack trace and ends the process with status 1.
			ex.printStackTrace();
			System.exit(1);
		}
		catch( FileNotFoundException ex )
		{
			// FileNotFoundException is a subclass of IOException, so it has to be caught before
			// it; both end the same way.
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

		// Status 0 is reached only when setDB returned normally, which means both commits went
		// through.
		System.exit(0);
	}

	/*-------------------------------------------------------------------------------------------------------------
	** DBSet()
	**
	** コンストラクタ
	** @username	：DBに接続するためのユーザー名
	** @password	：DBに接続するためのパスワード
	** @dbName		：対象DB名
	** @port		：DBのポート
	** @server		：DBサーバー
	** @dir			：DB設定ファイル格納ディレクトリ
	** @fSMTF		：SMTFマスタを登録する場合はON、しない場合はOFF
	** @fPCT		：PCT例マスタを登録する場合はON、しない場合はOFF
	** @fOFL		：オフライン教材マスタを登録する場合はON、しない場合はOFF
	**
	** DBの設定に使用するパラメータと、DB接続処理を行う
	-------------------------------------------------------------------------------------------------------------*/
	private DBSet(String username, String password, String dbName, String port, String server, String dir, String fSMTF, String fPCT, String fOFL)
		throws SQLException, ClassNotFoundException {

		/* 各種パラメータをセット */
		this.USER_NAME = username;
		this.USER_PASSWORD = password;
		this.DB_NAME = dbName;
		this.DB_PORT = port;
		this.DB_SERVER = server;
		// Scripts are looked up in a table subdirectory. For example, dir '/opt/setup' gives
		// '/opt/setup/table/', and the first script resolves to '/opt/setup/table/CreateDB.sql'.
		this.XMS2_DIR = dir + "/table/";
		// setDB compares each flag with exactly 'OFF'. Any other value, including the empty string
		// or 'off', turns the extra master load on.
		this.SMTF_FLAG = fSMTF;
		this.PCT_FLAG = fPCT;
		this.OFL_FLAG = fOFL;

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

		// The first transaction runs the base scripts in array order, then any flagged master
		// scripts, then one commit. Array order is execution order, so a script that relies on
		// objects made by another script must stay after it.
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

			/* SMTF登録指示時、SMTFマスタを登録する */
			if (!this.SMTF_FLAG.equals("OFF"))
			{
				/* SQL文を組み立てる */
				sqlText = loadFile( this.XMS2_DIR + this.SMTF_FILE );

				/* クエリ文を発行する */
				statement.execute(sqlText);
			}

			/* PCT例登録指示時、PCT例マスタを登録する */
			if (!this.PCT_FLAG.equals("OFF"))
			{
				/* SQL文を組み立てる */
				sqlText = loadFile( this.XMS2_DIR + this.PCT_FILE );

				/* クエリ文を発行する */
				statement.execute(sqlText);
			}

			/* オフライン教材登録指示時、オフライン教材マスタを登録する */
			if (!this.OFL_FLAG.equals("OFF"))
			{
				/* SQL文を組み立てる */
				sqlText = loadFile( this.XMS2_DIR + this.OFL_FILE );

				/* クエリ文を発行する */
				statement.execute(sqlText);
			}

			/* DBに登録する */
			this.connection.commit();


			/* VIEW設定用のファイルから1ファイルずつ読み込む */
			for (int i = 0; i < this.VIEWSET_FILE.length; i++)
			{
				/* SQL文を組み立てる */
				sqlText = loadFile( this.XMS2_DIR + this.VIEWSET_FILE[i] );

				/* クエリ文を発行する */
				statement.execute(sqlText);
			}

			/* DBに登録する */
			this.connection.commit();

		} catch (FileNotFoundException ex) {
			// Errors from rollback are swallowed so that main receives the original exception.
			// Only work since the last commit is undone: if a view script fails, the tables and
			// masters committed earlier remain.
			try
			{
				/* ロールバックを行う */
				this.connection.rollback();
			}
			catch (Exception ex2) {}

			/* 例外を再スロー */
			throw ex;
		} catch (IOException ex) {
			try
			{
				/* ロールバックを行う */
				this.connection.rollback();
			}
			catch (Exception ex2) {}

			/* 例外を再スロー */
			throw ex;
		} catch (SQLException ex) {
			// SQL errors from any execute or commit take the same path: roll back, then rethrow.
			try
			{
				/* ロールバックを行う */
				this.connection.rollback();
			}
			catch (Exception ex2) {}

			/* 例外を再スロー */
			throw ex;
		} finally {
			// Runs on success and on failure alike, so the connection is closed after a single
			// call and setDB cannot run twice on one instance.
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
		// Lines are copied with a newline appended, so statements that span several lines keep
		// their breaks. FileReader decodes with the platform default charset.
		StringBuffer stringBuffer = new StringBuffer();
		String strBuff = null;

		/* ファイルから1行読み出す */
		while ((strBuff = bufferedReader.readLine()) != null) {

			/* 文の区切りを表す文字列ではない場合のみ、StringBufferへ出力する */
			if (!strBuff.trim().equals(SQL_TOKEN)) {
				// A line is dropped when its trimmed text is exactly upper-case 'GO': ' GO ' is
				// removed, but 'go' or 'GO;' is kept. For the lines 'CREATE TABLE a (id int)',
				// 'GO' and 'INSERT INTO a VALUES (1)', the result is 'CREATE TABLE a (id
				// int)\nINSERT INTO a VALUES (1)\n', sent as one batch.
				stringBuffer.append(strBuff + "\n");
			}
		}
		bufferedReader.close();

		// An empty file returns the empty string.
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

		// Class.forName above loads the driver class, which registers itself with DriverManager so
		// that this lookup can find it. The URL holds only server and port: server 'db1' and port
		// '1433' give '//db1:1433' after the prefix.
		return( DriverManager.getConnection("jdbc:microsoft:sqlserver://"
			+ this.DB_SERVER + ":" + this.DB_PORT, this.USER_NAME, this.USER_PASSWORD) );
	}
}
