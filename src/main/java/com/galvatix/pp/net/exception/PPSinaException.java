/*
 * Wraps a WeiboException, copying its status code into errorCode and its message into jsonData.
 */
package com.galvatix.pp.net.exception;

import com.galvatix.pp.net.office.sina.WeiboException;

public class PPSinaException extends PPException
{
	private static final long serialVersionUID = -2931066428520267088L;

	public PPSinaException(WeiboException e)
	{
		this.errorCode = e.getStatusCode();
		this.jsonData = e.getMessage();
	}
}
