/*
 * Holds the manager settings gathered by ManagerInputAction as plain string fields and turns them
 * into a Properties set for the "manager" target file. getOverwrittenProperties writes the nine
 * entered fields under their KEY_ constants. It also adds four derived entries: the project base
 * directory path, a system URL built from the host name, and the JDBC driver and connection string
 * file taken from InstallerValues' DB properties. getTargetFileKey supplies "manager", which is
 * used both when loading defaults and when writing. toString produces a log line that masks the
 * password.
 */
package jp.co.garrebex.lms.installer.lms;

import java.util.Properties;

import jp.co.garrebex.lms.installer.core.InstallerException;
import jp.co.garrebex.lms.installer.core.InstallerOverwritePropertiesValue;
import jp.co.garrebex.lms.installer.core.InstallerValues;

/**
 * サーバマネージャ入力用アクション値クラスです。<BR>
 *
 */
public class ManagerInputValue implements InstallerOverwritePropertiesValue {

    /* ファイル：マネージャ用 properties */
    private static final String KEY_FILE = "manager";
    /* マネージャ用：タグキー：サーバ名 */
    public static final String KEY_HOST_NAME = "server_name";
    /* マネージャ用：タグキー：ローカルホストサーバ名 */
    public static final String KEY_LO_HOST_NAME = "lo_server_name";
    /* マネージャ用：タグキー：システムディレクトリパス */
    public static final String KEY_SYSTEM_DIR = "system_dir";
    /* マネージャ用：タグキー：システムURL */
    public static final String KEY_SYSTEM_URL = "system_url";
    /* マネージャ用：タグキー：DBホスト */
    public static final String KEY_DB_HOST = "db_host";
    /* マネージャ用：タグキー：DBポート番号 */
    public static final String KEY_DB_PORT = "db_port";
    /* マネージャ用：タグキー：DB名 */
    public static final String KEY_DB_NAME = "db_name";
    /* マネージャ用：タグキー：DBユーザ */
    public static final String KEY_DB_USER = "db_user";
    /* マネージャ用：タグキー：DBパスワード */
    public static final String KEY_DB_PASS = "db_pass";
    /* マネージャ用：タグキー：DBサーバ区分 */
    public static final String KEY_DB_CATEGORY = "db_server";
    /* マネージャ用：タグキー：DBエンコード */
    public static final String KEY_DB_ENCODE = "db_encode";
    /* マネージャ用：タグキー：DB接続ドライバ */
    public static final String KEY_DB_DRIVER = "db_driver";
    /* マネージャ用：タグキー：DB接続文字列定義ファイル名 */
    public static final String KEY_DB_CONECTION_STRING = "db_con_str";

    /* サーバー名 */
    private String _hostName;
    /* ロクホサーバ名 */
    private String _loHostName;
    /* データベースカテゴリー */
    private String _dbCategory;
    /* データベースホスト名 */
    private String _dbHost;
    /* データベースポート番号 */
    private String _dbPort;
    /* データベースユーザ名 */
    private String _dbUser;
    /* データベースパスワード */
    private String _dbPassword;
    /* データベース名 */
    private String _dbName;
    /* データベースエンコード */
    private String _dbEncode;

    /**
     * @return hostName
     */
    public String getHostName() {
        // Like all getters here, this returns null until a setter or getDefaultValue assigns a
        // value.
        return this._hostName;
    }

    /**
     * @param hostName セットする hostName
     */
    public void setHostName(String hostName) {
        this._hostName = hostName;
    }

    /**
     * @return loHostName
     */
    public String getLoHostName() {
        return this._loHostName;
    }

    /**
     * @param loHostName セットする loHostName
     */
    public void setLoHostName(String loHostName) {
        this._loHostName = loHostName;
    }

    /**
     * @return dbCategory
     */
    public String getDbCategory() {
        return this._dbCategory;
    }

    /**
     * @return dbEncode
     */
    public String getDbEncode() {
        return this._dbEncode;
    }

    /**
     * @return dbHost
     */
    public String getDbHost() {
        return this._dbHost;
    }

    /**
     * @return dbName
     */
    public String getDbName() {
        return this._dbName;
    }

    /**
     * @return dbPassword
     */
    public String getDbPassword() {
        return this._dbPassword;
    }

    /**
     * @return dbPort
     */
    public String getDbPort() {
        return this._dbPort;
    }

    /**
     * @return dbUser
     */
    public String getDbUser() {
        return this._dbUser;
    }

    /**
     * @param dbCategory セットする dbCategory
     */
    public void setDbCategory(String dbCategory) {
        // getDefaultValue sets this from the property files with no pattern check. readInputValue
        // sets it only after the "[0-2]" check has passed.
        this._dbCategory = dbCategory;
    }

    /**
     * @param dbEncode セットする dbEncode
     */
    public void setDbEncode(String dbEncode) {
        this._dbEncode = dbEncode;
    }

    /**
     * @param dbHost セットする dbHost
     */
    public void setDbHost(String dbHost) {
        this._dbHost = dbHost;
    }

    /**
     * @param dbName セットする dbName
     */
    public void setDbName(String dbName) {
        this._dbName = dbName;
    }

    /**
     * @param dbPassword セットする dbPassword
     */
    public void setDbPassword(String dbPassword) {
        // readInputValue stores the password without any emptiness check, so this may be an empty
        // string.
        this._dbPassword = dbPassword;
    }

    /**
     * @param dbPort セットする dbPort
     */
    public void setDbPort(String dbPort) {
        this._dbPort = dbPort;
    }

    /**
     * @param dbUser セットする dbUser
     */
    public void setDbUser(String dbUser) {
        this._dbUser = dbUser;
    }

    /*
     *  (非 Javadoc)
     * @see jp.co.garrebex.lms.installer.core.InstallerOverwritePropertiesValue
     *  #getOverwrittenProperties(jp.co.garrebex.lms.installer.core.InstallerValues)
     */
    public Properties getOverwrittenProperties(final InstallerValues values) throws InstallerException {
        // Thirteen entries are set. Properties is a Hashtable, so setProperty throws
        // NullPointerException for a null value. Every field, and every value obtained from
        // values, must be non-null before this is called. KEY_SYSTEM_DIR, KEY_SYSTEM_URL,
        // KEY_DB_DRIVER and KEY_DB_CONECTION_STRING have no field of their own and are computed
        // here on each call. The system URL is derived from _hostName at call time, so it always
        // follows the entered server name.
        Properties returnValue = new Properties();
        /* サーバー名 */
        returnValue.setProperty(KEY_HOST_NAME, this._hostName);
        /* ロクホサーバ名 */
        returnValue.setProperty(KEY_LO_HOST_NAME, this._loHostName);
        /* システムパス */
        returnValue.setProperty(KEY_SYSTEM_DIR, values.getProjectBaseDir().getAbsolutePath());
        /* システムURL：サーバー名から自動生成 */
        returnValue.setProperty(KEY_SYSTEM_URL, values.getSystemURL(this._hostName));
        /* データべースホスト */
        returnValue.setProperty(KEY_DB_HOST, this._dbHost);
        /* データべースポート番号 */
        returnValue.setProperty(KEY_DB_PORT, this._dbPort);
        /* データべース名 */
        returnValue.setProperty(KEY_DB_NAME, this._dbName);
        /* データべースユーザー名 */
        returnValue.setProperty(KEY_DB_USER, this._dbUser);
        /* データべースパスワード */
        returnValue.setProperty(KEY_DB_PASS, this._dbPassword);
        /* データべースカテゴリー */
        returnValue.setProperty(KEY_DB_CATEGORY, this._dbCategory);
        /* データべースエンコード */
        returnValue.setProperty(KEY_DB_ENCODE, this._dbEncode);

        /* データべースJDBCドライバ */
        returnValue.setProperty(KEY_DB_DRIVER, values.getDbProperty("jdbcDriver"));
        /* データべースJDBC接続文字列ファイル */
        returnValue.setProperty(KEY_DB_CONECTION_STRING, values.getDbProperty("connectionStringFile"));

        // A new Properties object is built on each call, so callers may modify it without touching
        // this value.
        return returnValue;
    }

    /*
     *  (非 Javadoc)
     * @see jp.co.garrebex.lms.installer.core.InstallerOverwritePropertiesValue#getTargetFileKey()
     */
    public String getTargetFileKey() {
        // ManagerInputAction.getDefaultValue uses this key to find both the external file and the
        // internal properties.
        return KEY_FILE;
    }

    /*
     * (非 Javadoc)
     * @see jp.co.garrebex.lms.installer.core.InstallerOverwritePropertiesValue#getTargetNativeFileKey()
     */
    public String getTargetNativeFileKey() {
        // No native file key is given for the manager settings.
        return null;
    }

    /*
     * (非 Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Fields are joined with commas in a fixed order, and null fields print as "null". For
        // example, hostName "host1" with all other fields unset and no password gives
        // "_hostName=host1,_loHostName=null,...,_dbPassword=null,...". A set password appears only
        // as "****".
        StringBuffer returnValue = new StringBuffer();
        returnValue.append("_hostName=" + _hostName);
        returnValue.append(",_loHostName=" + _loHostName);
        returnValue.append(",_dbCategory=" + _dbCategory);
        returnValue.append(",_dbHost=" + _dbHost);
        returnValue.append(",_dbPort=" + _dbPort);
        returnValue.append(",_dbUser=" + _dbUser);
        /* パスワードはログに出さないよう伏せ字にする */
        returnValue.append(",_dbPassword=" + (_dbPassword == null ? null : "****"));
        returnValue.append(",_dbName=" + _dbName);
        returnValue.append(",_dbEncode=" + _dbEncode);

        // This string is what the LoggerUtil.methodHead and methodTail calls in ManagerInputAction
        // write to the log.
        return returnValue.toString();
    }

}
