package jp.co.garrebex.lms.installer.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XMLのユーティリティクラスです。
 */
public class XmlUtil {

	/**
	 * クラスパス上のXMLリソースを読み込みます。
	 * @param resourcePath リソースパス
	 * @return ドキュメント
	 * @throws Exception リソースがない場合、解析エラー
	 */
	public static Document convertXmlResourceToDocument(String resourcePath) throws Exception {
		// ClassLoader names take no leading '/'. With one, the lookup returns null and
		// FileNotFoundException is thrown.
		try (InputStream is = ClassLoader.getSystemClassLoader().getResourceAsStream(resourcePath)) {
			if (is == null) {
				throw new FileNotFoundException("Resource not found: " + resourcePath);
			}
			// The stream is closed only after parsing has finished.
			return convertXmlStreamToDocument(is);
		}
	}

	/**
	 * ストリームからXMLを読み込みます。
	 * @param is 入力ストリーム
	 * @return ドキュメント
	 * @throws Exception 解析エラー
	 */
	public static Document convertXmlStreamToDocument(InputStream is) throws Exception {
		// A new factory is made per call, with its defaults, which are not namespace-aware.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
	}

	/**
	 * XMLファイルを読み込みます。ファイルがない場合はnullを返します。
	 * @param file XMLファイル
	 * @return ドキュメント
	 * @throws Exception 解析エラー
	 */
	public static Document convertXmlFileToDocument(File file) throws Exception {
		// A missing path or a folder returns null instead of throwing, so callers must check for
		// null.
		if (!file.isFile()) {
			return null;
		}
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	/**
	 * XPathに最初に一致するノードの値を取得します。
	 * @param doc ドキュメント
	 * @param xpath XPath
	 * @return ノードの値(一致しない場合はnull)
	 * @throws Exception XPathエラー
	 */
	public static String getNodeValue(Document doc, String xpath) throws Exception {
		// getNodeValue is null for element nodes. "/a/@b" gives the attribute's text; "/a" gives
		// null. Use an attribute or text() path.
		Node node = XPathAPI.selectSingleNode(doc, xpath);
		return (node == null) ? null : node.getNodeValue();
	}

	/**
	 * XPathに一致するすべてのノードの値を取得します。
	 * @param doc ドキュメント
	 * @param xpath XPath
	 * @return ノードの値の配列(一致しない場合は空)
	 * @throws Exception XPathエラー
	 */
	public static String[] getNodeValues(Document doc, String xpath) throws Exception {
		// The same rule applies per entry: element matches put null into the array. No match gives
		// a zero-length array.
		NodeList nodeList = XPathAPI.selectNodeList(doc, xpath);
		String[] values = new String[nodeList.getLength()];
		for (int i = 0; i < values.length; i++) {
			values[i] = nodeList.item(i).getNodeValue();
		}
		return values;
	}

	/**
	 * ドキュメントをファイルに出力します。
	 * @param doc ドキュメント
	 * @param file 出力先ファイル
	 * @param outputProperties Transformerの出力プロパティ(encoding等)
	 * @throws Exception 出力エラー
	 */
	public static void convertDocumentToFile(Document doc, File file, Properties outputProperties) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// Keys the caller gives, such as encoding, override the transformer's defaults. Keys left
		// out keep the defaults.
		transformer.setOutputProperties(outputProperties);
		// The parent is made from the absolute path, so relative names still get their folder
		// created.
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		// An existing file is truncated on open. If transform fails partway, a partial file is
		// left behind.
		try (OutputStream os = new FileOutputStream(file)) {
			transformer.transform(new DOMSource(doc), new StreamResult(os));
		}
	}
}
