/*
 * Holds the service URL constants; TIMING_SEND_WEIBO is BASE_URL with the send/save path and query
 * appended.
 */
package com.galvatix.pp.net;

public class API {

	public static final String BASE_URL = "http://t.microblog-tool.example/api";

	public static final String TIMING_SEND_WEIBO = BASE_URL
			+ "/index.php?mod=send&action=save";

}
