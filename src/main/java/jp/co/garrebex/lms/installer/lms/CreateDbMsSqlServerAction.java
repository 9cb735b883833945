/*
 * Adapts the database creation action to Microsoft SQL Server under category "0". GO
 * batch-separator lines are dropped from the scripts, and each line has its user, database,
 * password and site administrator mail placeholders filled in from earlier installer inputs.
 */
package jp.co.garrebex.lms.installer.lms;

import java.util.logging.Logger;

import jp.co.garrebex.lms.installer.core.InstallerValues;
import jp.co.garrebex.lms.installer.util.LoggerUtil;

/**
 * DB作成アクション (MS-SQL Server )
 */
public class CreateDbMsSqlServerAction extends CreateDbAbstractAction {

    /**
     * ロガー
     */
    private static Logger _logger = LoggerUtil.getLogger(CreateDbMsSqlServerAction.class);

    /**
     * DBカテゴリを取得
     *
     * @return DBカテゴリ
     */
    protected String getDbCategory() {
        // Compared with values.getDbCategory() in isSkipped, so this action runs only when
        // category "0" was chosen.
        return "0";
    }

    /**
     * SQL無視判定
     *
     * @param sql SQL
     * @return true：無視対象
     */
    protected boolean isIgnoreQuery(String sql) {
        // GO行は無視
        return sql.trim().startsWith("GO");
    }

    /**
     * クエリ読込み文字列置き換え(共通)
     *
     * @param values インストーラーパラメータ
     * @param query クエリ
     * @return クエリ
     */
    protected String replace(
            InstallerValues values,
            String query) {
        // 管理画面ユーザ入力値
        ManagerInputValue managerInputValue =
                (ManagerInputValue) values.getActionValue(ManagerInputAction.class.getName());
        // SQLコマンド置き換え
        query = query.replace("%XMS2_USER%", managerInputValue.getDbUser());
        query = query.replace("%DB_NAME%", managerInputValue.getDbName());
        query = query.replace("%XMS2_USER_PWD%", managerInputValue.getDbPassword());
        
        // 管理者メールアドレスを取得
        MailInputValue mailValue  = (MailInputValue)values.getActionValue(MailInputAction.class.getName());
        // If the mail step stored no value, or no address was entered, the placeholder becomes the
        // SQL literal null. Otherwise the address is wrapped in single quotes, so x becomes 'x'.
        if (mailValue != null) {
            // 管理者メールアドレス
            String mailSiteAdmin = mailValue.getSiteAdministratorMail();
            
            if (mailSiteAdmin != null) {
                // 入力した場合
                mailSiteAdmin = "'" + mailSiteAdmin + "'";
            } else {
                // 未入力の場合
                mailSiteAdmin = "null";
            }
            query = query.replace("%MAILSITEADMIN%", mailSiteAdmin);
        }else {
            // 未入力の場合
            query = query.replace("%MAILSITEADMIN%", "null");
        }
        return query;
    }
}
