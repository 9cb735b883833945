/*
 * One install step; the controller calls action only when isSkipped returns false.
 */
package jp.co.garrebex.lms.installer.core;

public interface InstallerAction{

    public boolean isSkipped(InstallerValues installerValues) throws InstallerException;

    public InstallerActionValue action(InstallerValues installerValues) throws InstallerException;

}
