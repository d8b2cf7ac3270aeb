/*
 * Holds static values shared across the app: payment and update URLs, their result codes, and the
 * latest results.
 */
package org.cocos2dx.cpp;

public class Config {

	static final public int PAY_SUCESS = 1;
	static public String payUrl = "";

	// pay result
	static public int payResult = -1;

	static final public int UPDATE_OK = 1;
	static final public int UPDATE_CANCEL = 0;
	static public String updateUrl = "";

	// update choice
	static public int updateResult = -1;
}
