/*
 * Restores backed-up files by reversing the backup copy. For each pair in the copied-files list,
 * the second file, when it exists, is copied back over the first. A title message and method-entry
 * log come before the work, and a closing message and exit log come after it. Unlike the backup
 * step, the temporary directory is only created here, not emptied.
 */
package jp.co.garrebex.lms.installer.common;

import java.io.File;
import java.util.logging.Logger;

import jp.co.garrebex.lms.installer.core.InstallerAction;
import jp.co.garrebex.lms.installer.core.InstallerActionValue;
import jp.co.garrebex.lms.installer.core.InstallerException;
import jp.co.garrebex.lms.installer.core.InstallerValues;
import jp.co.garrebex.lms.installer.core.util.InstallerFileUtil;
import jp.co.garrebex.lms.installer.core.util.InstallerUiUtil;
import jp.co.garrebex.lms.installer.util.LoggerUtil;

/**
 * コピーを戻します
 */
public class BackupFilesRestoreAction implements InstallerAction {

    /** ロガー */
    private static Logger _logger = LoggerUtil.getLogger(BackupFilesRestoreAction.class);

    /** {@inheritDoc} */
    public boolean isSkipped(InstallerValues values) {
        return false;
    }

    /** {@inheritDoc} */
    public InstallerActionValue action(InstallerValues values) throws InstallerException {

        // メッセージを出して
        InstallerUiUtil.outputMessageAsTitle(values, "BackupFilesRestoreAction.head");
        LoggerUtil.methodHead(_logger, "action(InstallerValues)");
        try {
            // インストーラ・テンポラリーフォルダ（バックアップ先）を作成します
            File tmpDir = values.getInstallerTempDir();
            tmpDir.mkdirs();

            // バックアップしたファイルを元の場所へ戻します
            File[][] files = values.getCopiedFiles();
            for (int i = 0; i < files.length; i++) {
                File[] pair = files[i];
                // Paths with no backup copy are left untouched.
                if (pair[1].exists()) {
                    InstallerFileUtil.copyFile(pair[1], pair[0]);
                }
            }

        } catch (InstallerException e) {
            throw e;
        } catch (Exception e) {
            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);
        }
        // 終わったメッセージを出す
        InstallerUiUtil.outputMessage(values, "BackupFilesRestoreAction.tail", true);
        LoggerUtil.methodTail(_logger, "action(InstallerValues)");
        return null;
    }
}
