package jp.co.garrebex.lms.installer.lms;

import java.util.Properties;

import jp.co.garrebex.lms.installer.core.InstallerException;
import jp.co.garrebex.lms.installer.core.InstallerOverwritePropertiesValue;
import jp.co.garrebex.lms.installer.core.InstallerValues;

/**
 * Holds the SmartForce settings entered by the user and turns them into the properties for the
 * file identified by smartforce.
 */
public class SmartforceInputValue implements InstallerOverwritePropertiesValue {

    /** ***[ static fields ]*** */


    // SmartForce設定を保持しているファイルを識別するキー
    private static final String KEY_FILE = "smartforce";

    /**
     * Learning Object Identifier。
     * smartforce
     */
    public static final String KEY_LO = KEY_FILE;

    /**
     * SmartForce 材料サーバURL用の識別Key。
     * material_url
     */
    public static final String KEY_MATERIAL_URL = "material_url";

    /**
     * SmartForce DBホスト用の識別Key。
     * db_host
     */
    public static final String KEY_DB_HOST = "db_host";

    /**
     * SmartForce DBポート用の識別Key。
     * db_port
     */
    public static final String KEY_DB_PORT = "db_port";

    /**
     * SmartForce DB名用の識別Key。
     * db_name
     */
    public static final String KEY_DB_NAME = "db_name";

    /**
     * SmartForce DBユーザ用の識別Key。
     * db_user
     */
    public static final String KEY_DB_USER = "db_user";

    /**
     * SmartForce DBパスワード用の識別Key。
     * db_pass
     */
    public static final String KEY_DB_PASS = "db_pass";

    /**
     * SmartForce DBカテゴリ用の識別Key。
     * db_server
     */
    public static final String KEY_DB_CATEGORY = "db_server";

    /**
     * SmartForce JDBCドライバ用の識別Key。
     * db_driver
     */
    public static final String KEY_DB_DRIVER = "db_driver";

    /**
     * SmartForce コネクションストリング用の識別Key。
     * db_con_str
     */
    public static final String KEY_DB_CONECTION_STRING = "db_con_str";

    /** ***[ instance fields ]*** */

    private String _materialURL;

    /**
     * Holds the category as entered. It also keys the JDBC driver and connection string lookups in
     * getOverwrittenProperties.
     */
    private String _dbCategory;

    private String _dbHost;

    /**
     * Kept as text; no number check is made here.
     */
    private String _dbPort;

    private String _dbUser;

    private String _dbPassword;

    private String _dbName;

    /** ***[ methods ]*** */

    /**
     * Returns the _materialURL.
     * 
     * @return the _materialURL
     */
    public String getMaterialURL() {
        return _materialURL;
    }

    /**
     * Sets the _materialURL.
     * 
     * @param materialURL
     *            the _materialURL to set
     */
    public void setMaterialURL(String materialURL) {
        _materialURL = materialURL;
    }

    /**
     * Returns the _dbCategory.
     * 
     * @return the _dbCategory
     */
    public String getDbCategory() {
        return _dbCategory;
    }

    /**
     * Returns the _dbHost.
     * 
     * @return the _dbHost
     */
    public String getDbHost() {
        return _dbHost;
    }

    /**
     * Returns the _dbName.
     * 
     * @return the _dbName
     */
    public String getDbName() {
        return _dbName;
    }

    /**
     * Returns the _dbPassword.
     * 
     * @return the _dbPassword
     */
    public String getDbPassword() {
        return _dbPassword;
    }

    /**
     * Returns the _dbPort.
     * 
     * @return the _dbPort
     */
    public String getDbPort() {
        return _dbPort;
    }

    /**
     * Returns the _dbUser.
     * 
     * @return the _dbUser
     */
    public String getDbUser() {
        return _dbUser;
    }

    /**
     * Sets the _dbCategory.
     * 
     * @param dbCategory
     *            the _dbCategory to set
     */
    public void setDbCategory(String dbCategory) {
        _dbCategory = dbCategory;
    }

    /**
     * Sets the _dbHost.
     * 
     * @param dbHost
     *            the _dbHost to set
     */
    public void setDbHost(String dbHost) {
        _dbHost = dbHost;
    }

    /**
     * Sets the _dbName.
     * 
     * @param dbName
     *            the _dbName to set
     */
    public void setDbName(String dbName) {
        _dbName = dbName;
    }

    /**
     * Sets the _dbPassword.
     * 
     * @param dbPassword
     *            the _dbPassword to set
     */
    public void setDbPassword(String dbPassword) {
        _dbPassword = dbPassword;
    }

    /**
     * Sets the _dbPort.
     * 
     * @param dbPort
     *            the _dbPort to set
     */
    public void setDbPort(String dbPort) {
        _dbPort = dbPort;
    }

    /**
     * Sets the _dbUser.
     * 
     * @param dbUser
     *            the _dbUser to set
     */
    public void setDbUser(String dbUser) {
        _dbUser = dbUser;
    }

    /**
     * Used in log lines, for example by the readInputValue and methodTail calls of
     * SmartforceInputAction. A null password prints as null, any other as ****.
     */
    public String toString() {

        StringBuffer sbuf = new StringBuffer();
        sbuf.append("_materialURL=" + _materialURL);
        sbuf.append(",_dbCategory=" + _dbCategory);
        sbuf.append(",_dbHost=" + _dbHost);
        sbuf.append(",_dbPort=" + _dbPort);
        sbuf.append(",_dbUser=" + _dbUser);
        // ログに出力されるためパスワードは伏せる
        sbuf.append(",_dbPassword=" + (_dbPassword == null ? null : "****"));
        sbuf.append(",_dbName=" + _dbName);

        return sbuf.toString();

    }

    /*
     * (非 Javadoc)
     * 
     * @see
     * jp.co.garrebex.lms.installer.core.InstallerOverwritePropertiesValue#getOverwrittenProperties
     * ()
     */
    @Override
    public Properties getOverwrittenProperties(InstallerValues values) throws InstallerException {
        
        // Properties rejects null values, so every field and both derived lookups must be
        // non-null. A single null here ends in NullPointerException.
        Properties actual = new Properties();
        
        /* ********************
         * 材料サーバURL
         ******************** */
        actual.setProperty(KEY_MATERIAL_URL, _materialURL);
        
        /* ********************
         * DBホスト
         ******************** */
        actual.setProperty(KEY_DB_HOST, _dbHost);
        
        /* ********************
         * DBポート
         ******************** */
        actual.setProperty(KEY_DB_PORT, _dbPort);
        
        /* ********************
         * DB名
         ******************** */
        actual.setProperty(KEY_DB_NAME, _dbName);
        
        /* ********************
         * DBユーザ
         ******************** */
        actual.setProperty(KEY_DB_USER, _dbUser);
        
        /* ********************
         * DBパスワード
         ******************** */
        actual.setProperty(KEY_DB_PASS, _dbPassword);
        
        /* ********************
         * DBカテゴリ
         ******************** */
        actual.setProperty(KEY_DB_CATEGORY, _dbCategory);
        
        /* ********************
         * JDBCドライバ
         ******************** */
        actual.setProperty(KEY_DB_DRIVER, values.getDbProperty("jdbcDriver", _dbCategory));
        
        /* ********************
         * コネクションストリング
         ******************** */
        actual.setProperty(KEY_DB_CONECTION_STRING, values.getDbProperty("connectionStringFile", _dbCategory));
        
        // Driver and connection string are not entered by the user. For a category of 1 they are
        // the jdbcDriver and connectionStringFile values that getDbProperty returns for 1.
        return actual;
    }

    /*
     * (非 Javadoc)
     * 
     * @see
     * jp.co.garrebex.lms.installer.core.InstallerOverwritePropertiesValue#getTargetFileKey()
     */
    @Override
    public String getTargetFileKey() {
        // The same string is KEY_LO, so changing it changes both the target file and the option
        // key that SmartforceInputAction checks.
        return KEY_FILE;
    }

    /* (非 Javadoc)
     * @see jp.co.garrebex.lms.installer.core.InstallerOverwritePropertiesValue#getTargetNativeFileKey()
     */
    @Override
    public String getTargetNativeFileKey() {
        // No native file is targeted for this value.
        return null;
    }

}
