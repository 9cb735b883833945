/*
 * Creates a database and its user, then runs setup SQL scripts as that user, for one database
 * category that a subclass supplies. action first uses a DBA connection to run the create.database
 * and create.user scripts. It then opens a connection as the LMS user and runs common.first, each
 * selected LO option script, and common.second. Each query type names script resources that
 * loadQuery splits into statements at semicolons, passing every line through the overridable
 * isIgnoreQuery and replace hooks. The two connections are fields shared by these methods: they
 * are committed on success, rolled back on failure and closed in action's finally block.
 */
package jp.co.garrebex.lms.installer.lms;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import jp.co.garrebex.lms.installer.core.InstallerAction;
import jp.co.garrebex.lms.installer.core.InstallerActionValue;
import jp.co.garrebex.lms.installer.core.InstallerException;
import jp.co.garrebex.lms.installer.core.InstallerValues;
import jp.co.garrebex.lms.installer.core.util.InstallerDatabaseUtil;
import jp.co.garrebex.lms.installer.core.util.InstallerFileUtil;
import jp.co.garrebex.lms.installer.core.util.InstallerUiUtil;
import jp.co.garrebex.lms.installer.util.LoggerUtil;
import jp.co.garrebex.lms.installer.util.StringUtil;

/**
 * DB作成(LMS用)アクション基底クラス
 *
 */
public abstract class CreateDbAbstractAction implements InstallerAction {

    /**
     * ロガー
     */
    private static Logger _logger = LoggerUtil.getLogger(CreateDbAbstractAction.class);

    /**
     * DBA connection opened by getDbaConnection; action's cleanup commits or rolls it back, closes
     * it and then sets it back to null.
     */
    private Connection _dbaConection;

    /**
     * Connection as the LMS database user, opened by getLmsUserConnection and handled by action's
     * cleanup in the same way as the DBA connection.
     */
    private Connection _lmsConection;

    /** {@inheritDoc} */
    public final boolean isSkipped(InstallerValues values) {
        // The ConfirmDbInitializeAction value must already be stored. The action runs only when
        // the user confirmed initialization and the chosen DB category equals the one this
        // subclass returns.
        ConfirmDbInitializeValue confirmDbInitializeValue =
                (ConfirmDbInitializeValue) values.getActionValue(ConfirmDbInitializeAction.class.getName());
        if (!confirmDbInitializeValue.isConfirmInitialize()) {
            return true;
        }
        // DBカテゴリが一致するか
        if (values.getDbCategory().equals(this.getDbCategory())) {
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public InstallerActionValue action(InstallerValues values) throws InstallerException {
        LoggerUtil.methodHead(_logger, "action(InstallerValues)");
        boolean success = false;
        try {
            // 処理開始表示
            InstallerUiUtil.outputMessageAsTitle(values, "CreateDbAbstractAction.head");
            // Runs the create.database and create.user scripts over the DBA connection before any
            // script runs as the LMS user.
            this.createUserAndDatabase(values);
            
            // LMS用コネクション
            Connection conLmsUser = this.getLmsUserConnection(values);
            // 共通1
            this.executeQueryType(values, conLmsUser, "common.first");
            // オプションSQL
            this.executeQueriesOptionLO(values, conLmsUser);
            // 共通2
            this.executeQueryType(values, conLmsUser, "common.second");
            // executeQueryType already commits after each query type, so these commits cover any
            // remaining work before the connections are closed.
            if (_lmsConection != null && !_lmsConection.getAutoCommit()) {
                _lmsConection.commit();
            }
            if (_dbaConection != null && !_dbaConection.getAutoCommit()) {
                _dbaConection.commit();
            }
            // 処理終了
            success = true;
            // 正常終了表示
            InstallerUiUtil.outputMessage(values, "CreateDbAbstractAction.tail", true);
        }
        catch (InstallerException e) {
            // 異常終了表示
            InstallerUiUtil.outputMessage(values, "CreateDbAbstractAction.error", true);
            // Rolls back both connections before rethrowing. The success flag stays false, so
            // closeConnection in finally only logs close errors instead of replacing this
            // exception.
            this.rollback();
            throw e;
        }
        catch (Exception e) {
            // 異常終了表示
            InstallerUiUtil.outputMessage(values, "CreateDbAbstractAction.error", true);
            this.rollback();
            throw new InstallerException(e);
        }
        finally {
            // DB切断
            this.closeConnection(success);
        }
        // Reached only on success; the action hands back no value object.
        LoggerUtil.methodTail(_logger, "action(InstallerValues)");
        return null;
    }

    /**
     * DBカテゴリを取得
     *
     * @return DBカテゴリ
     */
    protected abstract String getDbCategory();

    /**
     * DB作成
     *
     * @param values インストーラーパラメータ
     * @throws InstallerException インストーラ例外
     */
    protected void createUserAndDatabase(InstallerValues values)
            throws InstallerException {
        // DBA用コネクション
        Connection conDba = this.getDbaConnection(values);
        // DB作成
        this.executeQueryType(values, conDba, "create.database");
        // ユーザ作成
        this.executeQueryType(values, conDba, "create.user");
    }

    /**
     * SQL無視判定
     *
     * @param sql SQL
     * @return true：無視対象
     */
    protected boolean isIgnoreQuery(String sql) {
        // The default keeps every line. The check sees the raw line, before replace runs.
        return false;
    }

    /**
     * SQL実行
     *
     * @param values インストーラーパラメータ
     * @param connection コネクション
     * @param queryType クエリ種別
     * @throws InstallerException インストーラ例外
     */
    protected final void executeQueryType(
            InstallerValues values,
            Connection connection,
            String queryType)
            throws InstallerException {
        LoggerUtil.methodHead(_logger, "executeQueryType(InstallerValues," + connection + "," + queryType + ")");
        Statement stmt = null;
        boolean success = false;
        try {
            // Each row holds a resource path at index 0 and its encoding at index 1. A query type
            // with no resources executes nothing and commits nothing.
            String[][] resources = values.getQueryResources(queryType);
            if (resources.length > 0) {
                for (int i = 0; i < resources.length; i++) {
                    String[] queries = this.loadQuery(values, resources[i][0], resources[i][1]);
                    _logger.info("[" + i + "]" + "[" + StringUtil.toString(queries) + "]");
                    for (int j = 0; j < queries.length; j++) {
                        // Each query gets a new Statement that is closed right after it runs. The
                        // first SQL error stops the remaining queries of this type and of all
                        // later types.
                        stmt = connection.createStatement();
                        stmt.execute(queries[j]);
                        InstallerDatabaseUtil.close(stmt, true);
                    }
                }
                // 明示的にコミットを行う
                if(connection.getAutoCommit() == false) {
                    // There is one commit per query type, made after all of its files have run.
                    // With auto-commit on, each statement has already been committed.
                    connection.commit();    
                }
            }
            success = true;
        }
        catch (Exception e) {
            LoggerUtil.throwable(_logger, e);
            // Statements already run in this call but not yet committed are left for action's
            // rollback.
            throw new InstallerException(e);
        }
        finally {
            InstallerDatabaseUtil.close(stmt, success);
        }
        LoggerUtil.methodTail(_logger, "executeQueryType(InstallerValues," + connection + "," + queryType + ")");
    }

    /**
     * オプションごとのSQL実行
     *
     * @param values インストーラーパラメータ
     * @param connection コネクション
     * @throws InstallerException インストーラ例外
     */
    protected void executeQueriesOptionLO(
            InstallerValues values,
            Connection connection)
            throws InstallerException {
        LoggerUtil.methodHead(_logger, "executeQueriesOptionLO(InstallerValues)");
        String[] keys = values.getOptionLOKeys();
        // Keys run in the order getOptionLOKeys returns them. Only selected keys run, each as the
        // query type optionLO.<key>.
        for (int i = 0; i < keys.length; i++) {
            if (values.getOptionLOSelected(keys[i])) {
                this.executeQueryType(
                        values,
                        connection,
                        "optionLO." + keys[i]);
            }
        }
        LoggerUtil.methodTail(_logger, "executeQueriesOptionLO(InstallerValues)");
    }

    /**
     * DBA接続用DB名取得。
     *
     * @param values インストーラーパラメータ
     * @return DB名
     */
    protected String getDbNameForDba(InstallerValues values) {
        // By default the DBA connects to the same database name the user entered. Subclasses can
        // override this to connect to another database.
        ManagerInputValue managerInput = (ManagerInputValue) values.getActionValue(ManagerInputAction.class.getName());
        return managerInput.getDbName();
    }

    /**
     * DBコネクション取得(DBA)
     *
     * @param values インストーラーパラメータ
     * @return コネクション
     * @throws InstallerException インストーラ例外
     */
    protected Connection getDbaConnection(InstallerValues values)
            throws InstallerException {
        LoggerUtil.methodHead(_logger, "getDbaConnection(InstallerValues)");
        try {
            // A second call commits and closes the earlier DBA connection before opening a new
            // one, so the field holds at most one open connection.
            if (_dbaConection != null && !_dbaConection.isClosed()) {
                if (!_dbaConection.getAutoCommit()) {
                    _dbaConection.commit();
                }
                _dbaConection.close();
                _dbaConection = null;
            }
            ManagerInputValue managerInput =
                    (ManagerInputValue) values.getActionValue(ManagerInputAction.class.getName());
            ConfirmDbInitializeValue confirmDbInitializeValue =
                    (ConfirmDbInitializeValue) values.getActionValue(ConfirmDbInitializeAction.class.getName());
            // The credentials come from the initialization confirmation step, and the connection
            // string uses the connectionStringPatternDba pattern rather than the one used for the
            // LMS user.
            _dbaConection = InstallerDatabaseUtil.getConnection(
                    values,
                    managerInput.getDbHost(),
                    managerInput.getDbPort(),
                    this.getDbNameForDba(values),
                    confirmDbInitializeValue.getDbaUser(),
                    confirmDbInitializeValue.getDbaPassword(),
                    "connectionStringPatternDba",
                    true);
        }
        catch (InstallerException e) {
            // InstallerException passes through unwrapped; any other exception is logged and then
            // wrapped.
            throw e;
        }
        catch (Exception e) {
            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);
        }
        LoggerUtil.methodTail(_logger, "getDbaConnection(InstallerValues)");
        return _dbaConection;
    }

    /**
     * DBコネクション取得(LMSユーザ)
     *
     * @param values インストーラーパラメータ
     * @return コネクション
     * @throws InstallerException インストーラ例外
     */
    protected Connection getLmsUserConnection(InstallerValues values)
            throws InstallerException {
        LoggerUtil.methodHead(_logger, "getLmsUserConnection(InstallerValues)");
        try {
            // Follows the same reconnect rule as getDbaConnection: an open earlier connection is
            // committed and closed first.
            if (_lmsConection != null && !_lmsConection.isClosed()) {
                if (!_lmsConection.getAutoCommit()) {
                    _lmsConection.commit();
                }
                _lmsConection.close();
                _lmsConection = null;
            }
            ManagerInputValue managerInput =
                    (ManagerInputValue) values.getActionValue(ManagerInputAction.class.getName());
            // Host, port, database name, user and password all come from the manager input step.
            _lmsConection = InstallerDatabaseUtil.getConnection(
                    values,
                    managerInput.getDbHost(),
                    managerInput.getDbPort(),
                    managerInput.getDbName(),
                    managerInput.getDbUser(),
                    managerInput.getDbPassword(),
                    "connectionStringPattern",
                    true);
        }
        catch (InstallerException e) {
            throw e;
        }
        catch (Exception e) {
            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);
        }
        LoggerUtil.methodTail(_logger, "getLmsUserConnection(InstallerValues)");
        return _lmsConection;
    }

    /**
     * ロールバック
     */
    private void rollback() {
        // Each connection has its own try block, so a failure on the DBA connection still lets the
        // LMS connection roll back. Errors are only logged, which keeps the caller's exception.
        if (_dbaConection != null) {
            try {
                if (!_dbaConection.getAutoCommit()) {
                    _dbaConection.rollback();
                }
            }
            catch (Exception e) {
                LoggerUtil.throwable(_logger, e);
            }
        }
        if (_lmsConection != null) {
            try {
                if (!_lmsConection.getAutoCommit()) {
                    _lmsConection.rollback();
                }
            }
            catch (Exception e) {
                LoggerUtil.throwable(_logger, e);
            }
        }
    }

    /**
     * コネクションのクローズ
     * @param throwable クローズ失敗時に例外を送出するか
     * @throws InstallerException 例外
     */
    private void closeConnection(boolean throwable)
            throws InstallerException {
        // Only the first close failure is kept, and only when throwable is true. Both fields are
        // nulled whether or not close succeeds.
        InstallerException exception = null;
        if (_dbaConection != null) {
            try {
                _dbaConection.close();
            }
            catch (Exception e) {
                LoggerUtil.throwable(_logger, e);
                if (throwable) {
                    exception = new InstallerException(e);
                }
            }
            _dbaConection = null;
        }
        if (_lmsConection != null) {
            try {
                _lmsConection.close();
            }
            catch (Exception e) {
                LoggerUtil.throwable(_logger, e);
                if (throwable && exception == null) {
                    exception = new InstallerException(e);
                }
            }
            _lmsConection = null;
        }
        if (exception != null) {
            throw exception;
        }
    }

    /**
     * クエリ読込み
     *
     * @param values インストーラーパラメータ
     * @param path ファイルパス
     * @param encoding エンコード
     * @return クエリ配列
     * @throws InstallerException インストーラ例外
     */
    protected String[] loadQuery(
            InstallerValues values,
            String path,
            String encoding)
            throws InstallerException {
        LoggerUtil.methodHead(_logger, "loadQuery(InstallerValues," + path + "," + encoding + ")");
        BufferedReader reader = null;
        String[] queries = null;
        List<String> stmts = new ArrayList<String>();
        boolean success = false;
        // Appended after each line's leftover text, so a statement that spans several lines keeps
        // its line breaks.
        String crlf = System.getProperty("line.separator");
        try {
            InputStream input = values.getResourcePathStream(path);
            // A missing resource yields an empty array rather than an error.
            if (input != null) {
                reader = new BufferedReader(new InputStreamReader(input, encoding));
                StringBuffer sJoin = new StringBuffer();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // An ignored line is dropped entirely, including any semicolons it contains.
                    if (this.isIgnoreQuery(line)) {
                        // 無視対象
                        continue;
                    }
                    // Placeholders are replaced line by line before splitting, so a placeholder
                    // must sit on a single line.
                    line = this.replace(values, line);
                    int index;
                    // 1行に複数の文がある場合も、;ごとに分割する
                    while ((index = line.indexOf(';')) >= 0) {
                        String sHead = null;
                        String sTail = null;
                        // A leading semicolon ends the statement buffered from earlier lines, for
                        // example when a line holds only ";".
                        if (index == 0) {
                            sHead = "";
                            sTail = line.substring(index + 1);
                        }
                        else if (index + 1 == line.length()) {
                            sHead = line.substring(0, index);
                            sTail = "";
                            sJoin.append(sHead);
                        }
                        else {
                            sHead = line.substring(0, index);
                            sTail = line.substring(index + 1);
                            sJoin.append(sHead);
                        }
                        String sQuery = sJoin.toString().trim();
                        // Empty statements, such as the space between the two semicolons in ";;",
                        // are dropped.
                        if (sQuery.length() > 0) {
                            stmts.add(sQuery);
                        }
                        sJoin = new StringBuffer();
                        line = sTail;
                    }
                    sJoin.append(line);
                    sJoin.append(crlf);
                }
                // Text after the last semicolon still becomes a final statement.
                if (sJoin.length() > 0) {
                    String sQuery = sJoin.toString().trim();
                    if (sQuery.length() > 0) {
                        stmts.add(sQuery);
                    }
                }
            }
            queries = new String[stmts.size()];
            stmts.toArray(queries);
            success = true;
        }
        catch (Exception e) {
            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);
        }
        finally {
            InstallerFileUtil.close(reader, success);
        }
        LoggerUtil.methodTail(
                _logger,
                "loadQuery(InstallerValues," + path + "," + encoding + ")",
                StringUtil.toString(queries));
        return queries;
    }

    /**
     * クエリ読込み文字列置き換え
     *
     * @param values インストーラーパラメータ
     * @param query クエリ
     * @return クエリ
     */
    protected String replace(
            InstallerValues values,
            String query) {
        // The default returns the line unchanged.
        return query;
    }
}
