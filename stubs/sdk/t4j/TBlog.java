// Stand-in for t4j's TBlog: the api.t.163.com calls the app makes (OAuth 1.0 request and access
// token, account/verify_credentials.json, statuses/upload.json), signed by signpost's
// DefaultOAuthConsumer over HttpURLConnection. The consumer pair defaults to the
// tblog4j.oauth.consumerKey/consumerSecret properties (see Configuration).
package t4j;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.http.HttpParameters;

import org.json.JSONObject;

import t4j.data.User;
import t4j.http.AccessToken;
import t4j.http.RequestToken;

public class TBlog {

	private static final String BASE_URL = Configuration.getScheme() + "api.t.163.com/";

	private String consumerKey = Configuration.getOAuthConsumerKey();
	private String consumerSecret = Configuration.getOAuthConsumerSecret();
	private String token;
	private String tokenSecret;

	public void setOAuthConsumer(String consumerKey, String consumerSecret) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
	}

	public void setToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	/** POST oauth/request_token, signed with the consumer pair only */
	public RequestToken getOAuthRequestToken() throws TBlogException {
		HttpParameters answer = OAuth.decodeForm(request("oauth/request_token", true,
				null, null, null));
		return new RequestToken(answer.getFirst("oauth_token"),
				answer.getFirst("oauth_token_secret"));
	}

	/** POST oauth/access_token, signed with the request token (OAuth 1.0: no verifier) */
	public AccessToken getOAuthAccessToken(RequestToken requestToken)
			throws TBlogException {
		HttpParameters answer = OAuth.decodeForm(request("oauth/access_token", true,
				requestToken.getToken(), requestToken.getTokenSecret(), null));
		return new AccessToken(answer.getFirst("oauth_token"),
				answer.getFirst("oauth_token_secret"));
	}

	/** GET account/verify_credentials.json: the user of the token */
	public User verifyCredentials() throws TBlogException {
		try {
			return new User(new JSONObject(request("account/verify_credentials.json",
					false, token, tokenSecret, null)));
		} catch (TBlogException e) {
			throw e;
		} catch (Exception e) {
			throw new TBlogException(e.toString(), -1);
		}
	}

	/** POST statuses/upload.json with the picture as part "pic"; returns upload_image_url */
	public String updateImage(File file) throws TBlogException {
		try {
			return new JSONObject(request("statuses/upload.json", true, token,
					tokenSecret, file)).getString("upload_image_url");
		} catch (TBlogException e) {
			throw e;
		} catch (Exception e) {
			throw new TBlogException(e.toString(), -1);
		}
	}

	/** A signed request; any status but 200 is thrown with its status code. */
	private String request(String path, boolean post, String token,
			String tokenSecret, File pic) throws TBlogException {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(BASE_URL + path)
					.openConnection();
			try {
				conn.setRequestMethod(post ? "POST" : "GET");
				OAuthConsumer consumer = new DefaultOAuthConsumer(consumerKey, consumerSecret);
				consumer.setTokenWithSecret(token, tokenSecret);
				consumer.sign(conn);
				if (pic != null) {
					String boundary = "----t4j" + System.currentTimeMillis();
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type",
							"multipart/form-data; boundary=" + boundary);
					OutputStream out = conn.getOutputStream();
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\""
							+ pic.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
							.getBytes("UTF-8"));
					InputStream in = new FileInputStream(pic);
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					in.close();
					out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
					out.close();
				}
				int code = conn.getResponseCode();
				InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				if (in != null) {
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1) {
						body.write(buf, 0, n);
					}
					in.close();
				}
				if (code != 200) {
					throw new TBlogException(body.toString("UTF-8"), code);
				}
				return body.toString("UTF-8");
			} finally {
				conn.disconnect();
			}
		} catch (TBlogException e) {
			throw e;
		} catch (Exception e) {
			throw new TBlogException(e.toString(), -1);
		}
	}
}
