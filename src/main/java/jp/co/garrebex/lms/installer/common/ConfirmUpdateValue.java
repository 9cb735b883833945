/*
 * Holds the yes/no answer from the update confirmation prompt; it is false until setConfirm is
 * called.
 */
package jp.co.garrebex.lms.installer.common;

import jp.co.garrebex.lms.installer.core.InstallerActionValue;

/**
 * ConfirmUpdateActionの戻り値
 */
public class ConfirmUpdateValue implements InstallerActionValue {

    private boolean _confirm;

    public boolean isConfirm() {
        return _confirm;
    }

    public void setConfirm(boolean confirm) {
        _confirm = confirm;
    }
}
