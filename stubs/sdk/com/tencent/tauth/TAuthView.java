// Stand-in for the QQ Connect SDK's TAuthView: instead of the QQ sign-in web page, a plain screen
// where the QQ account is typed; it asks graph.qq.com/oauth2.0/authorize (implicit grant) for a
// token for that account and sends the broadcast com.tencent.auth.BROWSER (to the app's own
// package) with the values of the redirect's fragment (access_token, expires_in), or with "error".
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class TAuthView extends Activity {

	private EditText account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView label = new TextView(this);
		label.setText("QQ帐号");
		layout.addView(label);
		account = new EditText(this);
		account.setSingleLine();
		layout.addView(account);
		Button login = new Button(this);
		login.setText("登录并授权");
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = account.getText().toString().trim();
				if (name.length() > 0) {
					v.setEnabled(false);
					authorize(name);
				}
			}
		});
		layout.addView(login);
		setContentView(layout);
	}

	private void authorize(final String name) {
		final Intent in = getIntent();
		new Thread() {
			@Override
			public void run() {
				final Intent result = new Intent("com.tencent.auth.BROWSER");
				result.setPackage(getPackageName());
				try {
					String url = "https://graph.qq.com/oauth2.0/authorize?response_type=token"
							+ "&client_id=" + enc(in.getStringExtra("client_id"))
							+ "&redirect_uri=" + enc(in.getStringExtra("callback"))
							+ "&scope=" + enc(in.getStringExtra("scope"))
							+ "&account=" + enc(name);
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setInstanceFollowRedirects(false);
					// 302 to <callback>#access_token=..&expires_in=..
					String location = conn.getHeaderField("Location");
					conn.disconnect();
					for (String pair : location.substring(location.indexOf('#') + 1).split("&")) {
						int eq = pair.indexOf('=');
						result.putExtra(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
								URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					result.putExtra("error", String.valueOf(e));
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sendBroadcast(result);
						finish();
					}
				});
			}
		}.start();
	}

	private static String enc(String s) throws Exception {
		return s == null ? "" : URLEncoder.encode(s, "UTF-8");
	}
}
