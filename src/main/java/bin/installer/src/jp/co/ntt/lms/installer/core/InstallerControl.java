/*
 * Defines an installer control that is built from a property URI string and offers an install
 * method. Both the constructor and install may throw InstallerException. It holds a static logger
 * and an InstallerValues field.
 */
package bin.installer.src.jp.co.ntt.lms.installer.core;

import java.util.logging.Logger;

import jp.co.garrebex.lms.installer.core.InstallerValues;

/**
 * Installerの制御をします．
 */
public class InstallerControl {

    private static Logger _logger;

    private InstallerValues _values;

    /**
     * プロパティURIを指定してコントロールを構築します。
     * 
     * @param propertyURI プロパティURI
     * 
     * @exception InstallerException 構築に失敗した場合
     */
    public InstallerControl(String propertyURI) throws InstallerException {
        super();

    }

    /**
     * インストールします。
     * 
     * @exception InstallerException インストーラの実行に失敗した場合
     */
    public void install() throws InstallerException {

    }
}
