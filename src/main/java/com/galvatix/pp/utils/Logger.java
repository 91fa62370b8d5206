/*
 * Offers e, d and i logging methods whose bodies are empty, so calls to them produce no output.
 */
package com.galvatix.pp.utils;

public class Logger {
	// logging is switched off
	private static final boolean closeLog = true;

	public static void e(Object object,String msg){
	}
	
	public static void d(Object object,String msg){
	}
	
	public static void i(Object object,String msg){
	}
}
