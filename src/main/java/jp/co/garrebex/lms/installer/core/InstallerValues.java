/*
 * Holds the installer's settings read from an XML properties document and answers lookups by
 * building XPath queries against it. The constructor resolves the messages document and the
 * installer, project and temporary directories, and all later path lookups resolve against those
 * directories. Action classes are created by reflection from the action lists, and each action's
 * result is stored under its class name. Created directories, option selections and the current DB
 * category are kept as mutable state. DB lookups that take no category argument read the category
 * set through setDbCategory.
 */
package jp.co.garrebex.lms.installer.core;

import java.io.File;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.garrebex.lms.installer.util.LoggerUtil;
import jp.co.garrebex.lms.installer.util.StringUtil;
import jp.co.garrebex.lms.installer.util.XmlUtil;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * インストーラ情報を格納するクラスです。
 */
public class InstallerValues {
	/** ロガー */
	private static Logger _logger = LoggerUtil.getLogger(InstallerControl.class);

	// プロパティ・ドキュメント
	private Document _propertiesDoc;
	// メッセージ・ドキュメント
	private Document _messagesDoc;
	/**
	 * Results keyed by the fully qualified class name of the action that produced them; wrapped
	 * with Collections.synchronizedMap so single put and get calls are synchronized.
	 */
	@SuppressWarnings("unchecked")
	/** アクション処理結果 */
	private Map _actionValueMap;
	// HPのベースディレクトリ
	private File _projectBaseDir;
	// インストーラのディレクトリ
	private File _installerDir;
	// インストーラのテンポラリディレクトリ
	private File _installerTempDir;
	// リソースベースパス
	private String _resourceBasePath;
	/**
	 * Directories recorded through addMadeDirectory, in the order they were added; null is never
	 * stored.
	 */
	@SuppressWarnings("unchecked")
	// 作成したディレクトリのリスト
	private List _madeDirectoriesList;
	// 選択したオプション言語
	@SuppressWarnings("unchecked")
	private Map _optionLOSelcted;
	// DBカテゴリ
	private String _dbCategory;

	/**
	 * コンストラクタです。
	 * @param propertiesDoc プロパティ・ドキュメント
	 * @throws InstallerException ドキュメント変換エラー
	 */
	@SuppressWarnings("unchecked")
	InstallerValues(Document propertiesDoc) throws InstallerException {
		// The steps below run in order because the directory settings are read with getProperty,
		// which needs _propertiesDoc to be assigned first.
		LoggerUtil.methodHead(_logger, "InstallerValues(" + propertiesDoc + ")");

		try {
			// インストーラー設定ファイルの設定
			_propertiesDoc = propertiesDoc;

			// アクション処理のリストを作成
			_actionValueMap = Collections.synchronizedMap(new HashMap());

			// メッセージファイルの指定がある場合は、メッセージファイルを設定
			String messagesResource = getProperty("resource.messages");
			// With no separate messages resource configured, message lookups query the properties
			// document itself, so both documents must use the /installer/messages layout.
			if (StringUtil.isEmpty(messagesResource)) {
				_messagesDoc = _propertiesDoc;
			} else {
				_messagesDoc = XmlUtil.convertXmlResourceToDocument(messagesResource);
			}

			// インストーラー起動ディレクトリからの相対ディレクトリを指定してHPのディレクトリを設定
			String basePath = System.getProperty("user.dir");
			// The installer directory is the JVM working directory, so the relative paths below
			// depend on where the installer is started.
			_installerDir = new File(basePath);
			String sBasePath = getProperty("path.project");
			// getCanonicalFile resolves ".." and similar segments; for example a working directory
			// /opt/inst with path.project "../hp" gives /opt/hp.
			_projectBaseDir = new File(_installerDir, sBasePath).getCanonicalFile();

			// インストーラー起動ディレクトリからの相対ディレクトリを指定してインストーラーのテンポラリディレクトリを設定
			String sDirInstallerTemp = getProperty("path.dir.installer.temp");
			_installerTempDir = new File(_installerDir, sDirInstallerTemp).getCanonicalFile();

			// 各種設定値
			_resourceBasePath = getProperty("path.dir.resources");

			// 作成したディレクトリのリストを作成
			_madeDirectoriesList = new ArrayList();

			_optionLOSelcted = new HashMap();

		} catch (Exception e) {
			// Any failure during setup, such as a bad messages resource or an unresolvable path,
			// is logged and rethrown wrapped in InstallerException.
			LoggerUtil.throwable(_logger, e);
			throw new InstallerException(e);
		}

		LoggerUtil.methodTail(_logger, "InstallerValues(" + propertiesDoc + ")");
	}

	/**
	 * インストーラのアクション実行結果のインスタンスを取得します。
	 * @param className 実行したアクションのクラス名
	 * @return InstallerActionValue アクション実行結果のインスタンス
	 */
	public InstallerActionValue getActionValue(String className) {
		// Takes a fully qualified class name and returns null if that action has not stored a
		// result.
		return (InstallerActionValue) _actionValueMap.get(className);
	}

	/**
	 * インストーラのアクション実行結果を、アクションのクラス名に対応付けて設定します。
	 * @param action 実行したアクション
	 * @param value アクション実行結果
	 */
	void setActionValue(InstallerAction action, InstallerActionValue value) {
		_logger.info("setActionValue("+action+","+value+")");
		// The key is the runtime class name, so a second result from the same action class
		// replaces the first.
		_actionValueMap.put(action.getClass().getName(), value);
	}

	/**
	 * インストーラのアクションのインスタンスを取得します。
	 * @return InstallerAction[] アクションのインスタンス配列
	 * @throws InstallerException 実行処理エラー
	 */
	public InstallerAction[] getActions() throws InstallerException {
		LoggerUtil.methodHead(_logger, "getActions()");

		// Reads the /installer/actions list; the restore variant below reads
		// /installer/restoreActions instead.
		InstallerAction[] actions = getActions("actions");

		LoggerUtil.methodTail(_logger, "getActions()", actions);
		return actions;
	}

	/**
	 * インストーラのリストア用アクションのインスタンスを取得します。
	 * @return InstallerAction[] アクションのインスタンス配列
	 * @throws InstallerException 実行処理エラー
	 */
	public InstallerAction[] getRestreActions() throws InstallerException {
		LoggerUtil.methodHead(_logger, "getRestreActions()");

		InstallerAction[] actions = getActions("restoreActions");

		LoggerUtil.methodTail(_logger, "getRestreActions()", actions);
		return actions;
	}

	/**
	 * インストーラのアクションのインスタンスを取得します。
	 * @param actionsTagName アクション一覧の要素名
	 * @return InstallerAction[] アクションのインスタンス配列
	 * @throws InstallerException 実行処理エラー
	 */
	private InstallerAction[] getActions(String actionsTagName) throws InstallerException {
		LoggerUtil.methodHead(_logger, "getActions(" + actionsTagName + ")");

		InstallerAction[] actions = null;
		try {
			@SuppressWarnings("unchecked")
			List list = new ArrayList();

			// Selects the name attribute of every action element, so the returned array follows
			// document order.
			NodeList nl = XPathAPI.selectNodeList(_propertiesDoc, "/installer/" + actionsTagName + "/action/@name");
			int nlenght = nl.getLength();
			if (_logger.isLoggable(Level.INFO)) {
				_logger.log(Level.INFO, "Number of action classes:" + nlenght);
			}
			for (int idx = 0; idx < nlenght; idx++) {
				String className = nl.item(idx).getNodeValue();
				if (_logger.isLoggable(Level.INFO)) {
					_logger.log(Level.INFO, "actionClassName[" + idx + "]:" + className);
				}
				Class actionClass = Class.forName(className);
				// Each action needs a public no-argument constructor; a missing class, failed
				// construction or failed cast aborts the whole call and no partial array is
				// returned.
				InstallerAction installerAction = (InstallerAction) actionClass.newInstance();
				list.add(installerAction);
			}
			actions = new InstallerAction[list.size()];
			list.toArray(actions);

		} catch (Exception e) {
			LoggerUtil.throwable(_logger, e);
			throw new InstallerException(e);
		}

		LoggerUtil.methodTail(_logger, "getActions(" + actionsTagName + ")", actions);
		return actions;
	}

	/**
	 * メッセージファイルからIDに該当するメッセージを取得します。
	 * 見つからない場合は空文字が返ってきます。
	 * @param id メッセージに対するID
	 * @return メッセージ
	 */
	public String getMessage(String id) {
		LoggerUtil.methodHead(_logger, "getMessage(" + id + ")");

		String result = getMessage(id, null);

		LoggerUtil.methodTail(_logger, "getMessage(" + id + ")", result);
		return result;
	}

	/**
	 * メッセージファイルからIDに該当するメッセージを取得します。
	 * 見つからない場合は空文字が返ってきます。
	 * @param id メッセージに対するID
	 * @param args プレースホルダ変換項目
	 * @return メッセージ
	 */
	public String getMessage(String id, Object[] args) {
		String methodName = null;
		if (LoggerUtil.isLoggableMethod(_logger)) {
			methodName = "getMessage(" + id + "," + StringUtil.toString(args) + ")";
			LoggerUtil.methodHead(_logger, methodName);
		}

		String result = null;
		try {

			// ID＝〜で検索
			String xpath = "/installer/messages/message[@id=\"" + id + "\"]/text()";
			String message = XmlUtil.getNodeValue(_messagesDoc, xpath);
			if (StringUtil.isEmpty(message)) {
				result = "";
			} else {
				// プレースホルダーがある場合は、置換処理
				if (args == null) {
					result = message;
				} else {
					// MessageFormat fills numbered placeholders; for example "Copy {0} to {1}"
					// with args {"a.txt", "tmp"} gives "Copy a.txt to tmp".
					result = MessageFormat.format(message, args);
				}
			}
		} catch (Exception e) {
			// 何もしない
		}
		// Any lookup or formatting exception is swallowed above, so callers always get a non-null
		// string, empty when nothing was produced.
		if (result == null) {
			result = "";
		}

		if (LoggerUtil.isLoggableMethod(_logger)) {
			LoggerUtil.methodTail(_logger, methodName, result);
		}
		return result;
	}

	/**
	 * HPのベースディレクトリを取得する。
	 * @return File HPのベースディレクトリ（File）
	 * @throws InstallerException 格納処理エラー
	 */
	public File getProjectBaseDir() throws InstallerException {
		return _projectBaseDir;
	}

	/**
	 * インストーラのベースディレクトリを取得する。
	 * @return File インストーラのベースディレクトリ（File）
	 * @throws InstallerException 格納処理エラー
	 */
	public File getInstallerDir() throws InstallerException {
		return _installerDir;
	}

	/**
	 * インストーラのテンポラリディレクトリを取得する。
	 * @return File インストーラのテンポラリディレクトリ（File）
	 * @throws InstallerException 格納処理エラー
	 */
	public File getInstallerTempDir() throws InstallerException {
		return _installerTempDir;
	}

	/**
	 * コピーファイル
	 * @return File[][] インストーラのファイル配列
	 * @throws InstallerException 格納処理エラー
	 */
	public File[][] getCopiedFiles() throws InstallerException {
		LoggerUtil.methodHead(_logger, "getCopiedFiles()");

		File[][] copiedFiles = null;
		try {
			// コピー元パスのリストを取得
			String[] copiedPaths = XmlUtil.getNodeValues(_propertiesDoc, "/installer/files/file/@path");

			@SuppressWarnings("unchecked")
			List files = new ArrayList();
			for (int i = 0; i < copiedPaths.length; i++) {
				File projectCopiedFile = new File(_projectBaseDir, copiedPaths[i]).getCanonicalFile();
				File installerSaveFile = new File(_installerTempDir, copiedPaths[i]).getCanonicalFile();
				// Pairs the live file with its save location; for example path "conf/app.xml"
				// gives {projectBase/conf/app.xml, tempDir/conf/app.xml}.
				File[] paths = { projectCopiedFile, installerSaveFile };
				files.add(paths);
			}

			// ファイル配列に変換
			copiedFiles = new File[files.size()][];
			files.toArray(copiedFiles);
		} catch (Exception e) {
			LoggerUtil.throwable(_logger, e);
			throw new InstallerException(e);
		}

		LoggerUtil.methodTail(_logger, "getCopiedFiles()", copiedFiles);
		return copiedFiles;
	}

	/**
	 * インストーラのファイルを取得する。
	 * @param InstallerFile File ファイル名
	 * @return File インストーラのファイル
	 * @throws InstallerException 格納処理エラー
	 */
	public File getFileOnSystem(String InstallerFile) throws InstallerException {
		LoggerUtil.methodHead(_logger, "getFileOnSystem(" + InstallerFile + ")");

		File file = null;
		try {
			// リソースのパスを取得
			String cf = XmlUtil.getNodeValue(_propertiesDoc, "/installer/files/file[@name=\"" + InstallerFile + "\"]/@path");
			file = new File(_projectBaseDir, cf).getCanonicalFile();
		} catch (Exception e) {
			LoggerUtil.throwable(_logger, e);
			throw new InstallerException(e);
		}

		LoggerUtil.methodTail(_logger, "getFileOnSystem(" + InstallerFile + ")", file);
		return file;
	}

	/**
	 * インストーラのシステムURLを取得する。
	 * @param contextName コンテキスト名
	 * @return システムURL
	 */
	public String getSystemURL(String contextName) {
		// The systemurl property is a MessageFormat pattern whose {0} is replaced by the context
		// name.
		return MessageFormat.format(getProperty("systemurl"), contextName);
	}

	/**
	 * 作成したディレクトリを追加します。
	 * @param directory ディレクトリ
	 */
	public void addMadeDirectory(File directory) {
		if (directory != null) {
			_madeDirectoriesList.add(directory);
		}
	}

	/**
	 * 作成したディレクトリを取得します。
	 * @return ディレクトリ
	 */
	public File[] getMadeDirectories() {
		// Returns a new array in insertion order, so changing it does not change the recorded
		// list.
		File[] result = new File[_madeDirectoriesList.size()];
		_madeDirectoriesList.toArray(result);
		return result;
	}

	/**
	 * リソースキーからリソースファイルを読み込む
	 * @param resourcekey リソースキー
	 * @return リソースファイル
	 */
	public InputStream getResourceKeyStream(String resourcekey) throws InstallerException {
		LoggerUtil.methodHead(_logger, "getResourceKeyStream(" + resourcekey + ")");

		InputStream result = null;
		try {
			// Combines key-to-path resolution with class loader loading; failures are logged and
			// produce null instead of an exception.
			String resourcepath = getResourcePath(resourcekey);
			result = getResourcePathStream(resourcepath);
		} catch (Exception e) {
			LoggerUtil.throwable(_logger, e);
			// nop. 何もしない
		}

		LoggerUtil.methodTail(_logger, "getResourceKeyStream(" + resourcekey + ")", result);
		return result;
	}

	/**
	 * リソースパスからリソースファイルを読み込む
	 * @param resourcepath リソースパス
	 * @return リソースファイル
	 */
	public InputStream getResourcePathStream(String resourcepath) throws InstallerException {
		LoggerUtil.methodHead(_logger, "getResourcePathStream(" + resourcepath + ")");

		InputStream result = null;
		try {
			// Uses the system class loader, so the path is resolved against the application class
			// path, not the file system.
			ClassLoader classLoader = ClassLoader.getSystemClassLoader();
			result = classLoader.getResourceAsStream(resourcepath);
		} catch (Exception e) {
			// nop. 何もしない
			LoggerUtil.throwable(_logger, e);
		}

		LoggerUtil.methodTail(_logger, "getResourcePathStream(" + resourcepath + ")", result);
		return result;
	}

	/**
	 * リソースキーからエンコードを取得する。
	 * @param resourcekey リソースキー
	 * @return エンコード
	 */
	public String getResourceKeyEncode(String resourcekey) throws InstallerException {
		LoggerUtil.methodHead(_logger, "getResourceKeyEncode(" + resourcekey + ")");

		String result = null;
		try {
			String query = "/installer/files/file[@name=\"" + resourcekey + "\"]/@encode";
			result = XmlUtil.getNodeValue(_propertiesDoc, query);
			if (StringUtil.isEmpty(result)) {
				// Falls back to UTF-8 both when the file entry has no encode attribute and when
				// the lookup throws.
				result = "UTF-8";
			}
		} catch (Exception e) {
			LoggerUtil.throwable(_logger, e);
			result = "UTF-8";
		}

		LoggerUtil.methodTail(_logger, "getResourceKeyEncode(" + resourcekey + ")", result);
		return result;
	}

	/**
	 * リソースキーからリソースファイルのパスを取得する。
	 * @param resourcekey リソースキー
	 * @return パス
	 */
	private String getResourcePath(String resourcekey) throws InstallerException {
		LoggerUtil.methodHead(_logger, "getResourcePath(" + resourcekey + ")");

		// パスを生成
		String resourcepath = null;
		try {
			String query = "/installer/files/file[@name=\"" + resourcekey + "\"]/@path";
			String fileName = XmlUtil.getNodeValue(_propertiesDoc, query);
			// When no path is configured for the key, the result stays null.
			if (!StringUtil.isEmpty(fileName)) {
				resourcepath = _resourceBasePath;
				// Adds a separator only when needed; for example base "res" and file "sql/a.sql"
				// give "res/sql/a.sql", and base "res/" gives the same.
				if (resourcepath.charAt(resourcepath.length() - 1) != '/') {
					resourcepath += "/";
				}
				resourcepath += fileName;
			}
		} catch (Exception e) {
			// nop. 何もしない
			LoggerUtil.throwable(_logger, e);
		}

		LoggerUtil.methodTail(_logger, "getResourcePath(" + resourcekey + ")", resourcepath);
		return resourcepath;
	}

	/**
	 * プロパティの値を取得する。
	 * @param propertyKey プロパティキー
	 * @return プロパティの値
	 */
	public String getProperty(String propertyKey) {
		// IDからプロパティの値を読み込む。
		String result = null;
		try {
			// Properties are name/value attribute pairs under /installer/properties; on an
			// exception the method returns an empty string.
			String xpath = "/installer/properties/property[@name=\"" + propertyKey + "\"]/@value";
			result = XmlUtil.getNodeValue(_propertiesDoc, xpath);
		} catch (Exception e) {
			// nop. 何もしない
			result = "";
		}

		return result;
	}

	/**
	 * Returns the name of every optionLO entry in document order, or an empty array if the lookup
	 * throws.
	 */
	public String[] getOptionLOKeys() {

		// IDからプロパティの値を読み込む。
		String[] results = null;
		try {
			String xpath = "/installer/optionLOs/optionLO/@name";
			results = XmlUtil.getNodeValues(_propertiesDoc, xpath);

		} catch (Exception e) {
			// nop. 何もしない
			results = new String[0];
		}

		return results;
	}

	/**
	 * 現在のDBカテゴリのDBプロパティの値を取得する。
	 * @param propertyKey プロパティキー
	 * @return プロパティの値
	 */
	public String getDbProperty(String propertyKey) {
		// Uses the category stored by setDbCategory, so that call must come first for the lookup
		// to target a configured database.
		return getDbProperty(propertyKey, _dbCategory);
	}

	/**
	 * 指定したDBカテゴリのDBプロパティの値を取得する。
	 * @param propertyKey プロパティキー
	 * @param dbCategory DBカテゴリ
	 * @return プロパティの値
	 */
	public String getDbProperty(String propertyKey, String dbCategory) {
		// IDからプロパティの値を読み込む。
		String result = null;
		try {
			// The category and key are both matched through quoted attribute predicates, nesting
			// the property under its database element.
			String xpath = "/installer/dbscripts/database[@category=\"" + dbCategory + "\"]" + "/property[@name=\"" + propertyKey + "\"]"
					+ "/@value";
			result = XmlUtil.getNodeValue(_propertiesDoc, xpath);
		} catch (Exception e) {
			// nop. 何もしない
			result = "";
		}

		return result;
	}

	/**
	 * オプションLO選択状態を設定
	 * @param categoryName カテゴリ名
	 * @param flg 選択状態
	 */
	@SuppressWarnings("unchecked")
	public void setOptionLOSelected(String categoryName, boolean flg) {
		if (categoryName != null) {
			// The boolean is autoboxed to Boolean, which getOptionLOSelected casts back.
			_optionLOSelcted.put(categoryName, flg);
		}
	}

	/**
	 * オプションLO選択状態を取得
	 * @param categoryName カテゴリ名
	 * @return 選択状態
	 */
	public boolean getOptionLOSelected(String categoryName) {
		boolean result = false;
		// A null category counts as not selected, but a category never set counts as selected, so
		// options default to on until explicitly turned off.
		if (categoryName == null) {
			// カテゴリ名がない場合は選択なし
			result = false;
		} else {
			Boolean select = (Boolean) _optionLOSelcted.get(categoryName);
			if (select == null) {
				// 生成していない場合は選択とする
				result = true;
			} else {
				result = select.booleanValue();
			}
		}
		return result;
	}

	/**
	 * DBカテゴリ。
	 * @return DBカテゴリ
	 */
	public String getDbCategory() {
		return _dbCategory;
	}

	/**
	 * DBカテゴリ。
	 * @param dbCategory DBカテゴリ
	 */
	public void setDbCategory(String dbCategory) {
		// Changing the category redirects every later lookup that takes no category argument,
		// including getDbExtendPropetyName and getQueryResources.
		_dbCategory = dbCategory;
	}

	/**
	 * 現在のDBカテゴリの拡張プロパティ名を取得する。
	 * @return 拡張プロパティ名の配列
	 */
	public String[] getDbExtendPropetyName() {
		// IDからプロパティの値を読み込む。
		String[] result = null;
		try {
			// Reads extension property names from the current category's extendProperties element;
			// on an exception it returns an empty array.
			String queriesPath = "/installer/dbscripts/database[@category=\"" + getDbCategory() + "\"]" + "/extendProperties"
					+ "/extendProperty/@name";
			result = XmlUtil.getNodeValues(_propertiesDoc, queriesPath);
		} catch (Exception e) {
			result = new String[0];
		}

		return result;
	}

	/*
	 * インストーラ設定のqueries要素を取得する。 
	 * @param type クエリの種類名
	 * @return 取得結果
	 * @throws InstallerException
	 */
	public String[][] getQueryResources(String type) throws InstallerException {
		String methodName = "getQueryResources(" + type + ")";
		LoggerUtil.methodHead(_logger, methodName);
		@SuppressWarnings("unchecked")
		List result = new ArrayList();
		String[][] buf = null;
		try {
			String queriesPath = "/installer/dbscripts/database[@category=\"" + getDbCategory() + "\"]" + "/queries[@type=\""
					+ type + "\"]";
			_logger.info("queriesPath="+queriesPath);
			// Picks the first queries element of the given type under the current category; if
			// none matches, the result is an empty array.
			Element element = (Element) XPathAPI.selectSingleNode(_propertiesDoc, queriesPath);
			if (element != null) {
				String encode = element.getAttribute("encode");
				NodeList nodelist = XPathAPI.selectNodeList(element, "./query");
				for (int idx = 0; idx < nodelist.getLength(); idx++) {
					Element e = (Element) nodelist.item(idx);
					String resourcePath = e.getAttribute("resourcePath");
					String queryEncode = e.getAttribute("encode");
					// A query without its own encode attribute inherits the encode of its queries
					// element; for example queries encode "MS932" and a query with none gives
					// {path, "MS932"}.
					if (StringUtil.isEmpty(queryEncode)) {
						queryEncode = encode;
					}
					result.add(new String[] { resourcePath, queryEncode });
				}
			}
		} catch (Exception e) {
			// Errors are logged but not rethrown, so callers receive whatever rows were collected
			// before the failure.
			LoggerUtil.throwable(_logger, e);
			// nop. 何もしない
		}

		buf = new String[result.size()][];
		result.toArray(buf);

		LoggerUtil.methodTail(_logger, methodName, buf);
		return buf;
	}
}
