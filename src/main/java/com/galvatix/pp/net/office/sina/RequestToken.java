/*
 * Token subtype built from a response string passed unchanged to Token.
 */
package com.galvatix.pp.net.office.sina;

public class RequestToken extends Token {
	
	public RequestToken(String response){
		super(response);
	}
}
