/*
 * Supplies the PostgreSQL specifics as overrides of CreateDbAbstractAction: category code "2", the
 * user and database creation over a DBA JDBC connection from getDbaConnection, the database name
 * used for the DBA connection, no line filtering and placeholder replacement. Unlike the Oracle
 * action, the user is created before the database.
 */
package jp.co.garrebex.lms.installer.lms;

import java.sql.Connection;
import java.util.Properties;
import java.util.logging.Logger;

import jp.co.garrebex.lms.installer.core.InstallerException;
import jp.co.garrebex.lms.installer.core.InstallerValues;
import jp.co.garrebex.lms.installer.util.LoggerUtil;

/**
 * CreateDbPostgresAction
 * Postgres用
 * 
 */
public class CreateDbPostgresAction extends CreateDbAbstractAction {

	/** ロガー */
	private static Logger _logger = LoggerUtil.getLogger(CreateDbPostgresAction.class);

	/* (非 Javadoc)
	 * @see jp.co.garrebex.lms.installer.lms.CreateDbAbstractAction#getDbCategory()
	 */
	protected String getDbCategory() {

		// Fixed category code for this subclass, alongside "1" in CreateDbOracleAction.
		return "2";
	}

	/* (非 Javadoc)
	 * @see jp.co.garrebex.lms.installer.lms.CreateDbAbstractAction#createUserAndDatabase(jp.co.garrebex.lms.installer.core.InstallerValues)
	 */
	protected void createUserAndDatabase(InstallerValues values)
			throws InstallerException {
		// Connection取得
		Connection sudoUserConn = getDbaConnection(values);

		// ユーザ作成
		executeQueryType(values, sudoUserConn, "create.user");

		// DB作成
		executeQueryType(values, sudoUserConn, "create.database");
	}

	/* (非 Javadoc)
	 * @see jp.co.garrebex.lms.installer.lms.CreateDbAbstractAction#getDbNameForDba(jp.co.garrebex.lms.installer.core.InstallerValues)
	 */
	protected String getDbNameForDba(InstallerValues values) {
		// DB作成後これ以後postgresで処理を進めていく。
		ConfirmDbInitializeValue confirmValue = (ConfirmDbInitializeValue)values.getActionValue(ConfirmDbInitializeAction.class.getName());


		Properties properties = confirmValue.getExtendProperties();
		// Returns "" when the extended property is absent, never null.
		String dbName = properties.getProperty("db.extend.postgres.exist.dbname", "");
		return dbName;
	}

	/* (非 Javadoc)
	 * @see jp.co.garrebex.lms.installer.lms.CreateDbAbstractAction#isIgnoreQuery(java.lang.String)
	 */
	protected boolean isIgnoreQuery(String line) {
		// Every line of the query resources is kept.
		return false;
	}

	/* (非 Javadoc)
	 * @see jp.co.garrebex.lms.installer.lms.CreateDbAbstractAction#replace(jp.co.garrebex.lms.installer.core.InstallerValues, java.lang.String)
	 */
	protected String replace(InstallerValues values, String line) {
		// ユーザをパスワードを置換する。
		ManagerInputValue managerInputValue = (ManagerInputValue)values.getActionValue(ManagerInputAction.class.getName());
		// Replacing %XMS2_USER% first leaves %XMS2_USER_PWD% intact, because that text has "_"
		// after USER, not "%".
		line = line.replace("%XMS2_USER%", managerInputValue.getDbUser());
		line = line.replace("%DB_NAME%", managerInputValue.getDbName());
		line = line.replace("%XMS2_USER_PWD%", managerInputValue.getDbPassword());
		line = line.replace("%DB_ENCODE%", managerInputValue.getDbEncode());

		// サイト管理者のメールアドレス
		String mailAddress = null;
		// A mail address x becomes 'x'; a missing mail step value or a null address becomes the
		// unquoted SQL keyword null.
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
