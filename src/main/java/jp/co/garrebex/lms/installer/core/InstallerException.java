/*
 * Checked exception thrown by actions and the controller; each constructor passes its arguments
 * straight to Exception.
 */
package jp.co.garrebex.lms.installer.core;

public class InstallerException extends Exception{

    public InstallerException(){
	super();
    }

    public InstallerException(String s){
	super(s);
    }

    public InstallerException(Throwable throwable){
	super(throwable);
    }

    public InstallerException(String s, Throwable throwable){
	super(s, throwable);
    }
}
