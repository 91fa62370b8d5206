/*
 * Holds only the raw JSON text; its error code stays 0.
 */
package com.galvatix.pp.net.exception;

public class PPJsonException extends PPException {

	private static final long serialVersionUID = -6704028009958460218L;

	public PPJsonException(String data){
		this.jsonData = data;
	}
	
}
