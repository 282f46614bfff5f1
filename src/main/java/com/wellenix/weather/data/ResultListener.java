/*
 * Callback that receives a command's id, status, error message and result object.
 */
package com.wellenix.weather.data;

public interface ResultListener {
	void onCommandResult(int cmd, int status, String errmsg, Object result);
}
