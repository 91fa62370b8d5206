// Stand-in for t4j's http.AccessToken: the token pair of api.t.163.com/oauth/access_token.
package t4j.http;

public class AccessToken {

	private String token;
	private String tokenSecret;

	public AccessToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}
}
