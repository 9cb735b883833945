/*
 * Result an action returns, stored in InstallerValues for later actions.
 */
package jp.co.garrebex.lms.installer.core;

import java.io.Serializable;

public interface InstallerActionValue extends Serializable{

}
