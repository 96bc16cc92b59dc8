/*
 * Callback through which ExitMenuDialog reports the chosen menu row as an int code.
 */
package com.fenvatia.cc.idcard.view;

public interface MyMenuDialogListener {
	void processResult(int result);
}
