/*
 * Creates the Oracle database by running the SQL*Plus command-line tool instead of a JDBC
 * connection. action takes the DBA login and net service name from the ConfirmDbInitializeAction
 * value and runs the "create.database" and "create.user" query sets as the DBA. It then switches
 * to the data user from the ManagerInputAction value and runs "common.first", each selected
 * optional set and "common.second", in that order. Each query set resolves to resource files that
 * are rewritten by replace, split into one temporary script per statement ending in EXIT;, and run
 * in order by separate sqlplus processes.
 */
package jp.co.garrebex.lms.installer.lms;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import jp.co.garrebex.lms.installer.core.InstallerActionValue;
import jp.co.garrebex.lms.installer.core.InstallerException;
import jp.co.garrebex.lms.installer.core.InstallerValues;
import jp.co.garrebex.lms.installer.core.util.InstallerFileUtil;
import jp.co.garrebex.lms.installer.core.util.InstallerProcessUtil;
import jp.co.garrebex.lms.installer.core.util.InstallerUiUtil;
import jp.co.garrebex.lms.installer.util.LoggerUtil;

/**
 * CreateDbOracleAction
 * Oracle用
 * 
 */
public class CreateDbOracleAction extends CreateDbAbstractAction {

	/** ロガー */
	private static Logger _logger = LoggerUtil.getLogger(CreateDbOracleAction.class);

	/* (非 Javadoc)
	 * @see jp.co.garrebex.lms.installer.lms.CreateDbAbstractAction#getDbCategory()
	 */
	protected String getDbCategory() {
		// Fixed category code for this subclass; CreateDbPostgresAction returns "2" for the same
		// hook.
		return "1";
	}

	/* (非 Javadoc)
	 * @see jp.co.garrebex.lms.installer.core.InstallerAction#action(jp.co.garrebex.lms.installer.core.InstallerValues)
	 */
	public InstallerActionValue action(InstallerValues values)
			throws InstallerException {
		LoggerUtil.methodHead(_logger, "action(InstallerValues)");

		try {
			InstallerUiUtil.outputMessageAsTitle(values, "CreateDbAbstractAction.head");

			// 管理者のユーザIDを取得す
			ConfirmDbInitializeValue confirmValue = (ConfirmDbInitializeValue)values.getActionValue(ConfirmDbInitializeAction.class.getName());
			// The DBA login is used only for the two create steps below.
			String userId = confirmValue.getDbaUser();
			String password = confirmValue.getDbaPassword();
			// One net service name serves both the DBA and the data-user connections.
			String netService = confirmValue.getExtendProperties().getProperty("db.extend.oracle.netservice.name");

			// データ格納用ユーザの入力値を取得する
			ManagerInputValue managerInputValue = (ManagerInputValue)values.getActionValue(ManagerInputAction.class.getName());

			// 管理者でデータベースを作成
			executeSqlPlusQueryType(
					values, "create.database", userId, password, netService);

			// 管理者でユーザを作成
			executeSqlPlusQueryType(
					values, "create.user", userId, password, netService);

			// データ格納用ユーザのIDを取得する
			userId = managerInputValue.getDbUser();
			// From here every step connects as the data user; only the user and password change,
			// and the net service stays the same.
			password = managerInputValue.getDbPassword();

			// では実際にデータを格納するユーザでの処理を記す。

			// first deploy
			executeSqlPlusQueryType(
					values, "common.first", userId, password, netService);

			// Only keys the user selected run, each as its own query id, e.g. key "abc" runs
			// "optionLO.abc"; this sits between the two common deploys.
			String[] optionLOKeys = values.getOptionLOKeys();
			for (int i = 0; i < optionLOKeys.length; i++) {
				if (values.getOptionLOSelected(optionLOKeys[i])) {
					executeSqlPlusQueryType(
							values, "optionLO." + optionLOKeys[i],
							userId, password, netService);
				}
			}

			// second deploy
			executeSqlPlusQueryType(
					values, "common.second", userId, password, netService);

			// Reached only when every step succeeded, so the tail message confirms a complete run.
			InstallerUiUtil.outputMessage(
					values, "CreateDbAbstractAction.tail", true);
		} catch (InstallerException e) {
			// The user sees the error message before the InstallerException propagates unchanged;
			// other exceptions are logged and wrapped below.
			InstallerUiUtil.outputMessage(
					values, "CreateDbAbstractAction.error", true);
			throw e;
		} catch (Exception e) {
			InstallerUiUtil.outputMessage(
					values, "CreateDbAbstractAction.error", true);
			LoggerUtil.throwable(_logger, e);
			throw new InstallerException(e);
		}
		LoggerUtil.methodTail(_logger, "action(InstallerValues)");
		// Returns null, so this action records no value for later steps to read.
		return null;
	}

	/**
	 * 指定したクエリの種類に対応したクエリを実行する
	 * @param values installerValues
	 * @param queryId クエリの種類
	 * @param user ユーザ名
	 * @param password パスワード
	 * @param netService サービス名
	 * @throws InstallerException 例外
	 */
	private void executeSqlPlusQueryType(InstallerValues values, String queryId,
			String user, String password, String netService) throws InstallerException {
		// The password is shown as **** so it never reaches the log.
		LoggerUtil.methodHead(_logger, "executeSqlPlusQueryType(InstallerValues,"+queryId+","+user+",****,"+netService+")");

		// クエリリソースであるSQLファイルを実行用のSQLファイルとして作成する
		File[] files = makeSqlFilesFromResource(values, queryId);
		// Scripts run one after another in the order they were split, and an exception stops the
		// remaining ones.
		for (int i = 0; i < files.length; i++) {
			executeSqlPlus(values, user, password, netService, files[i]);
		}


		LoggerUtil.methodTail(_logger, "executeSqlPlusQueryType(InstallerValues,"+queryId+","+user+",****,"+netService+")");

	}



	/**
	 * SQLファイルを用いてSQLPlusの実行を行う。
	 * @param values 初期処理クラス
	 * @param user ユーザ名
	 * @param password パスワード
	 * @param netService サービス名
	 * @param sqlFile クエリファイル
	 * @throws InstallerException 例外
	 */
	private void executeSqlPlus(InstallerValues values, String user,
			String password, String netService, File sqlFile) throws InstallerException {
		LoggerUtil.methodHead(_logger, "executeSqlPlus(InstallerValues,"+user+",****,"+netService+","+sqlFile+")");
		try {
			// SQL*Plus対応とする。
			// sqlplus -S -L user/password@netservice @create_user.sql
			StringBuffer sb = new StringBuffer();
			// Builds the logon argument user/password@netService, e.g. "app/secret@svc".
			sb.append(user);
			sb.append("/");
			sb.append(password);
			sb.append("@");
			sb.append(netService);


			// -S suppresses banners and prompts, -L makes SQL*Plus try the logon only once instead
			// of prompting again, and "@path" runs the script, whose trailing EXIT; ends the
			// process.
			String[] commands = {
					"sqlplus", "-S", "-L", sb.toString(), "@" + sqlFile.getAbsolutePath()
			};
			// Execution and its result handling are left to InstallerProcessUtil.
			InstallerProcessUtil.excuteCommands(
					commands);

		} catch (InstallerException e) {
			throw e;
		} catch (Exception e) {
			LoggerUtil.throwable(_logger, e);
			throw new InstallerException(e);
		}
		LoggerUtil.methodTail(_logger, "executeSqlPlus(InstallerValues,"+user+",****,"+netService+","+sqlFile+")");

	}


	/**
	 * クエリIDからクエリを作成してSQLファイルの配列に変換する。
	 * 
	 * @param values 初期処理クラス
	 * @param queryId クエリID
	 * @return 作成されたクエリファイルの配列
	 * @throws InstallerException 例外
	 */
	private File[] makeSqlFilesFromResource(InstallerValues values,
			String queryId) throws InstallerException {
		LoggerUtil.methodHead(_logger, "makeSqlFilesFromResource(InstallerValues,"+queryId+")");

		// Collects the scripts from all resources of the query id, keeping resource order.
		List sqlfilesList = new ArrayList();
		try {
			// ※InstallerValuesクラスからのクエリに対応する「リソースパス」「文字エンコーディング」を取得する。
			String[][] queriesResouces = values.getQueryResources(queryId);

			// An empty resource array yields an empty File array, so the caller runs nothing for
			// that query id.
			if (queriesResouces.length > 0) {
				for (int i = 0; i < queriesResouces.length; i++) {
					// Each row pairs a resource path with the character encoding used to read it.
					String resourcePath = queriesResouces[i][0];
					String encoding = queriesResouces[i][1];

					List sqlFileList = makeSqlFileFromResource(values, resourcePath, encoding);
					sqlfilesList.addAll(sqlFileList);
				}
			}
		} catch (InstallerException e) {
			throw e;
		} catch (Exception e) {
			LoggerUtil.throwable(_logger, e);
			throw new InstallerException(e);
		}

		// Converts the raw list to a typed array for the caller's indexed loop.
		File[] result = new File[sqlfilesList.size()];
		sqlfilesList.toArray(result);

		LoggerUtil.methodTail(_logger, "makeSqlFilesFromResource(InstallerValues,"+queryId+")", result);

		return result;
	}

	/**
	 * Oracle用にクエリファイルを作成する。
	 * 
	 * クエリファイルを文（「;」で終わる行）ごとに分割し、
	 * それぞれ末尾に「EXIT;」を付けた一時ファイルとして出力する。
	 * 
	 * @param values 初期処理クラス
	 * @param resourcePath リソースパス
	 * @param encoding エンコーディング
	 * @return 作成したクエリの配列
	 * @throws InstallerException 例外
	 */
	private List makeSqlFileFromResource(InstallerValues values,
			String resourcePath, String encoding) throws InstallerException {
		// Reads the resource line by line, applies replace, and starts a new temp file after each
		// line whose trimmed text ends with ";". For example, "CREATE TABLE t (", "id NUMBER",
		// ");" stay together in one file, because only the last line ends with ";".
		LoggerUtil.methodHead(_logger, "makeSqlFileFromResource(InstallerValues,"+resourcePath+","+encoding+")");

		List tempSqlFileList = new ArrayList();

		BufferedReader reader = null;
		BufferedWriter writer = null;

		// Passed to the close helper so it knows whether the body completed normally.
		boolean success = false;
		try {
			// 読み込み
			reader = new BufferedReader(
					new InputStreamReader(
							values.getResourcePathStream(resourcePath), encoding
					)
			);

			// 出力
			File installerTempDir = values.getInstallerTempDir();

			// Temp scripts mirror the resource path under the installer temp dir, e.g.
			// "sql/a/create.sql" puts them in tempDir/sql/a.
			File resourcePathFile = new File(installerTempDir, resourcePath);

			String resourceName = resourcePathFile.getName();
			File parentDir = resourcePathFile.getParentFile();

			// ディレクトリがなければ作る。
			if (parentDir.exists() == false) {
				// Needed because createTempFile requires an existing directory.
				parentDir.mkdirs();
			}

			File tempSqlFile = null;
			writer = null;

			// 一時ファイルを作成する。
			int indexOfPeriod = resourceName.lastIndexOf(".");
			String fileName = null;
			String extend = null;
			// No period, or a period only at index 0 (e.g. ".sql"), gives prefix "temp";
			// "create_user.sql" gives prefix "create_user". createTempFile rejects a prefix
			// shorter than three characters with IllegalArgumentException, which surfaces as
			// InstallerException.
			if (indexOfPeriod <= 0) {
				fileName = "temp";
				extend = ".sql";
			} else {
				fileName = resourceName.substring(0, indexOfPeriod);
				extend = ".sql";
			}
			// The first file exists before any line is read, so the returned list always has at
			// least one file.
			tempSqlFile = File.createTempFile(fileName, extend, parentDir);
			// 作成したファイルは作成リストに追加する。
			tempSqlFileList.add(tempSqlFile);

			writer = new BufferedWriter(new FileWriter(tempSqlFile));

			// 1行ずつ読み込み
			String line = null;
			while ((line = reader.readLine()) != null) {

				// 置換
				line = replace(values, line);

				String trimmedLowerCaseLine = line.trim().toLowerCase();
				// Exit lines already in the resource are dropped, compared after trimming,
				// lowercasing and replacement (e.g. "  Exit;"), so only the EXIT; appended here
				// ends each script.
				if (trimmedLowerCaseLine.startsWith("exit;")) {
					continue;
				}

				// 一時ファイルにかき込む。
				writer.write(line);
				writer.newLine();

				// A trimmed line ending in ";" counts as a statement boundary; the current script
				// is finished and a fresh one is opened.
				if (line.trim().endsWith(";")){
					writer.write("EXIT;");
					writer.newLine();

					// Closing flushes the finished script before the variable is reassigned to the
					// next file.
					writer.close();

					// 一時ファイルを作成する。
					tempSqlFile  = File.createTempFile(fileName, extend, parentDir);
					// 作成したファイルは作成リストに追加する。
					tempSqlFileList.add(tempSqlFile);

					// The finally block now closes this newer writer, because it reads the current
					// value of the variable.
					writer = new BufferedWriter(new FileWriter(tempSqlFile));
				}
			}

			// The last open file also gets EXIT;; when the resource ends with a terminated
			// statement, this file contains only EXIT;.
			writer.write("EXIT;");
			writer.newLine();

			// Set only after all writing finished without an exception.
			success = true;

		} catch (InstallerException e) {
			throw e;
		} catch (Exception e) {
			LoggerUtil.throwable(_logger, e);
			throw new InstallerException(e);
		} finally {
			// Both closes are attempted even if the first fails; the reader's failure takes
			// precedence, and the first failure is rethrown.
			InstallerException ee = null;
			try {
				InstallerFileUtil.close(reader, success);
			} catch (InstallerException e) {
				ee = e;
			}

			try {
				InstallerFileUtil.close(writer, success);
			} catch (InstallerException e) {
				if (ee == null) {
					ee = e;
				}
			}

			if (ee != null) {
				throw ee;
			}
		}

		LoggerUtil.methodTail(_logger, "makeSqlFileFromResource(InstallerValues,"+resourcePath+","+encoding+")", tempSqlFileList);

		return tempSqlFileList;
	}

	/**
	 * リソースパスの行に対して、インストーラの導入時の設定をもとにフォルダに出力する際の置換を行う
	 * @param values installerValues
	 * @param line リソースのクエリ内容
	 * @return 置換後の文字列
	 */
	protected String replace(InstallerValues values, String line) {

		// Each quoted placeholder is replaced before its bare form, so with user APP both
		// "\"%XMS2_USER_NAME%\"" and "%XMS2_USER_NAME%" become APP, without quotes. Reversing the
		// order would leave the quotes around the value.
		ManagerInputValue managerInputValue = (ManagerInputValue)values.getActionValue(ManagerInputAction.class.getName());

		line = line.replace("\"%XMS2_USER_NAME%\"", managerInputValue.getDbUser()).replace("%XMS2_USER_NAME%", managerInputValue.getDbUser());
		line = line.replace("\"%XMS2_USER_PASSWORD%\"", managerInputValue.getDbPassword()).replace("%XMS2_USER_PASSWORD%", managerInputValue.getDbPassword());
		line = line.replace("%DB_ENCODE%", managerInputValue.getDbEncode());
		
		ConfirmDbInitializeValue confirmDbInitializeValue = (ConfirmDbInitializeValue)values.getActionValue(ConfirmDbInitializeAction.class.getName());
		Properties extendProperties = confirmDbInitializeValue.getExtendProperties();
		// The tablespace comes from the extended property and gets the same quoted-then-bare
		// replacement.
		String tablespace = extendProperties.getProperty("db.extend.oracle.tablespace.name");
		line = line.replace("\"%TABLESPACE%\"", tablespace).replace("%TABLESPACE%", tablespace);

		// サイト管理者のメールアドレス
		String mailAddress = null;
		// A mail address x becomes the SQL literal 'x'; a missing mail step value or a null
		// address becomes the unquoted keyword null.
		MailInputValue mailInputValue = (MailInputValue)values.getActionValue(MailInputAction.class.getName());
		if( mailInputValue != null){
			mailAddress = mailInputValue.getSiteAdministratorMail();
			if (mailAddress != null) {
				mailAddress = "'"+mailAddress+"'";
			} else {
				mailAddress = "null";
			}
			line = line.replace("%MAILSITEADMIN%", mailAddress);
		} else {
			mailAddress = "null";
			line = line.replace("%MAILSITEADMIN%", mailAddress);
		}
		return line;
	}
}
