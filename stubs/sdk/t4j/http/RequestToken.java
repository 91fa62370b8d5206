// Stand-in for t4j's http.RequestToken: the temporary token of api.t.163.com/oauth/request_token and
// the authenticate page it is confirmed on.
package t4j.http;

public class RequestToken {

	private String token;
	private String tokenSecret;

	public RequestToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public String getAuthenticationURL() {
		return "http://api.t.163.com/oauth/authenticate?oauth_token=" + token;
	}
}
