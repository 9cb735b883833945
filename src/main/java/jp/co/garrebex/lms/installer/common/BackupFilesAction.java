/*
 * Backs up the files an update will overwrite. It first creates and empties the installer
 * temporary directory, then copies each existing first file of a copied-files pair onto its second
 * file. The action is never skipped and returns null. Any non-installer exception is logged and
 * wrapped, so callers handle a single exception type.
 */
package jp.co.garrebex.lms.installer.common;

import java.io.File;
import java.util.logging.Logger;

import jp.co.garrebex.lms.installer.core.InstallerAction;
import jp.co.garrebex.lms.installer.core.InstallerActionValue;
import jp.co.garrebex.lms.installer.core.InstallerException;
import jp.co.garrebex.lms.installer.core.InstallerValues;
import jp.co.garrebex.lms.installer.core.util.InstallerFileUtil;
import jp.co.garrebex.lms.installer.util.LoggerUtil;

/**
 * アップデートするファイルをバックアップします。<br/>
 */
public class BackupFilesAction implements InstallerAction {

    /** ロガー */
    private static Logger _logger = LoggerUtil.getLogger(BackupFilesAction.class);

    /** {@inheritDoc} */
    public boolean isSkipped(InstallerValues values) {
        return false;
    }

    /** {@inheritDoc} */
    public InstallerActionValue action(InstallerValues values) throws InstallerException {
        try {

            // インストーラ・テンポラリーフォルダを作成し中身を空にします
            File tmpDir = values.getInstallerTempDir();
            // mkdirs runs before the clean so the clean has a directory to work on even when none
            // exists yet.
            tmpDir.mkdirs();
            InstallerFileUtil.cleanDirectory(tmpDir);

            // 存在するファイルをバックアップ先へコピーします
            File[][] files = values.getCopiedFiles();
            for (int i = 0; i < files.length; i++) {
                File[] pair = files[i];
                // Each pair is read as {source, destination}; a source that does not exist is
                // skipped, and no copy is made for it.
                if (pair[0].exists()) {
                    InstallerFileUtil.copyFile(pair[0], pair[1]);
                }
            }

        } catch (InstallerException e) {
            // InstallerException is rethrown unchanged so it is not wrapped a second time by the
            // catch below.
            throw e;
        } catch (Exception e) {
            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);
        }
        return null;
    }
}
