package org.cocos2dx.cpp;

public class Config {

	static final public int PAY_SUCESS = 1;
	static public String payUrl = "";

	// pay result
	static public int payResult = -1;
}
