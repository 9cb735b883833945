/*
 * Loads installer XML resources as DOM documents, decides an initial value by comparing a
 * configured node value with its default, and rewrites selected node values before saving the
 * document back to disk. overwriteXml builds on load: it reads the resource named by the overwrite
 * value's file key and sets each XPath-addressed node from the supplied Properties. It then writes
 * the document to the system file that the same key resolves to, using an encoding from the
 * installer properties when one is defined. Exceptions other than InstallerException are logged
 * and wrapped in one.
 */
package jp.co.garrebex.lms.installer.core.util;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Logger;

import jp.co.garrebex.lms.installer.core.InstallerException;
import jp.co.garrebex.lms.installer.core.InstallerOverwriteXmlValue;
import jp.co.garrebex.lms.installer.core.InstallerValues;
import jp.co.garrebex.lms.installer.util.LoggerUtil;
import jp.co.garrebex.lms.installer.util.StringUtil;
import jp.co.garrebex.lms.installer.util.XmlUtil;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * インストーラーの xml ファイル用ユーティリティークラス。
 */
public class InstallerXmlUtil {

  /** ロガー */
  private static Logger _logger = LoggerUtil.getLogger(InstallerXmlUtil.class);


  /**
   * XML ファイルを取得して返す。<br>
   *
   * @param vals
   * @param key
   * @return
   * @throws InstallerException
   */
  public static Document load(InstallerValues vals, String key) throws InstallerException {

    LoggerUtil.methodHead(_logger, "load(" + key + ")");

    Document doc = null;
    {
      InputStream is = null;
      // isCloseErr becomes true only after parsing completes and is passed to
      // InstallerFileUtil.close, so that call can tell a finished load from one that threw.
      boolean isCloseErr = false;

      try {
        is = vals.getResourceKeyStream(key);
        doc = XmlUtil.convertXmlStreamToDocument(is);
        isCloseErr = true;

      } catch (InstallerException e) {
        throw e;

      } catch (Exception e) {
        LoggerUtil.throwable(_logger, e);
        throw new InstallerException(e);

      } finally {
        // This runs whether the try block ends normally or by exception, so the stream opened
        // above is handed to close on both paths.
        InstallerFileUtil.close(is, isCloseErr);
      }
    }

    LoggerUtil.methodTail(_logger, "load(" + key + ")");

    return doc;
  }


  /**
   * XMLノードの初期値を決定する。
   * 設定ファイルのノード値がデフォルト値と一致する場合は、初期値を設定しない（nullを戻す）。
   *
   * @param currentDocument 設定ファイルのDocument
   * @param defaultDocument デフォルトファイルのDocument
   * @param xpath           対象ノードのxpath
   * @return ノードの初期値を戻す。設定しない場合はnullを戻す。
   */
  public static String determineInitialNodeValue(Document currentDocument,
    Document defaultDocument, String xpath) throws InstallerException {

    LoggerUtil.methodHead(_logger, "determineInitialNodeValue("
      + currentDocument + "," + defaultDocument + "," + xpath + ")");

    String retval = null;
    try {
      // With no current document the method returns null, the same result as choosing the default.
      if (currentDocument != null) { // 引数チェック

        String currentVal = XmlUtil.getNodeValue(currentDocument, xpath);
        String defaultVal = XmlUtil.getNodeValue(defaultDocument, xpath);

        // Examples: current "" gives null; current "5432" with default "" gives "5432"; current
        // "5432" with default "5432" gives null; current "5433" with default "5432" gives "5433".
        // A non-null result therefore means the default is empty or differs from a non-empty
        // current value.
        if (StringUtil.isEmpty(currentVal)) {
           // 現在値が空の場合、デフォルト値で初期化する
           retval = null;
        } else if (StringUtil.isEmpty(defaultVal)) {
          // デフォルト値が空の場合は、初期値は現在値とする
          retval = currentVal;
        } else if (currentVal.equals(defaultVal)) {
          // 現在値とデフォルト値が同一値なので、
          // デフォルト値を使用するため、初期値はnullとする。
          retval = null;
        } else {
          // 現在値とデフォルト値が異なるため、現在値を初期値とする。
          retval = currentVal;
        }
      }
    } catch (Exception e) {
      LoggerUtil.throwable(_logger, e);
      throw new InstallerException(e);
    }
    LoggerUtil.methodTail(_logger, "determineInitialNodeValue("
      + currentDocument + "," + defaultDocument + "," + xpath + ")", retval);

    return retval;
  }

  /**
   * XMLファイルに対して、上書きする。<br>
   *
   * @param vals
   * @param xmlOverWriteValue
   * @throws InstallerException
   */
  public static void overwriteXml(InstallerValues vals, InstallerOverwriteXmlValue xmlOverWriteValue)
  throws InstallerException {

    LoggerUtil.methodHead(_logger, "overwriteXml(InstallerValues," + xmlOverWriteValue + ")");

    try {
      // 対象の XML ファイルを取得
      Document targetDoc = load(vals, xmlOverWriteValue.getTargetFileKey());

      // A null list skips the node updates, but the document is still written back below.
      Properties overwriteTagList = xmlOverWriteValue.getOverwrittenNodeValues(vals);
      if (overwriteTagList != null) {
        for (Iterator ite = overwriteTagList.keySet().iterator(); ite.hasNext(); ) {
          String nodePath = (String)ite.next();
          _logger.info("Node XPath:[" + nodePath + "]");
          String nodeValue = overwriteTagList.getProperty(nodePath);
          _logger.info("Node Value:[" + nodeValue + "]");

          // Each key is an XPath evaluated against the whole document, and only the first match is
          // changed; a path that matches nothing is logged and skipped rather than failing the
          // write.
          Node node = XPathAPI.selectSingleNode(targetDoc, nodePath);
          if (node == null) {
            _logger.info("selectSingleNode[" + nodePath + "] is Null");
          } else {
            // Under DOM rules setNodeValue changes text and attribute nodes but has no effect on
            // element nodes.
            node.setNodeValue(nodeValue);
          }
        }
      }

      // XML ファイルの出力先を取得
      final File outputTarget = vals.getFileOnSystem(xmlOverWriteValue.getTargetFileKey());
      _logger.info("XML Output target[" + outputTarget + "]");

      // 出力する XML ファイルのプロパティを作成
      String encodeVal = vals.getProperty(xmlOverWriteValue.getXmlFileEncodeKey());
      Properties prop = new Properties();
      // Without an encoding property, the output properties are passed to the writer empty.
      if (encodeVal != null) {
        prop.setProperty("encoding", encodeVal);
      }

      // XML ファイルに出力する
      XmlUtil.convertDocumentToFile(targetDoc, outputTarget, prop);


    } catch (InstallerException e) {
      throw e;
    } catch (Exception e) {
      LoggerUtil.throwable(_logger, e);
      throw new InstallerException(e);
    }
    LoggerUtil.methodTail(_logger, "overwriteXml(InstallerValues," + xmlOverWriteValue + ")");
  }
}
