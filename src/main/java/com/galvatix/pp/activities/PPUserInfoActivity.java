/*
 * Shows a user profile in a PPUserInfoView and returns the view's user as the result when back is
 * pressed. The user comes from saved state on recreation, or from the launch intent. That is
 * either a link URI whose uid parameter is turned into a nick or account, or a Parcelable "user"
 * extra. onDestroy releases the view.
 */
package com.galvatix.pp.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.bean.PPUser;
import com.galvatix.pp.activities.views.PPUserInfoView;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.config.TencentAccountNickMap;

public class PPUserInfoActivity extends BaseActivity {

    private PPUser mUser;
    private PPUserInfoView mInfoView;
    /**
     * Only its scheme is used, compared against the incoming URI's scheme.
     */
    private static final Uri PROFILE_URI = Uri.parse("link://userlink");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved user is used and the intent is not parsed again.
        if (savedInstanceState != null) {
            mUser = savedInstanceState.getParcelable("user");
        } else {
            final Intent intent = getIntent();
            handleIntent(intent);
        }
        mInfoView = new PPUserInfoView(this);
        mInfoView.setUser(mUser, PPUserInfoView.TYPE_OTHER);
        setContentView(mInfoView);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean value = true;
        // Back is handled on key up: it returns the view's current user with RESULT_OK and
        // finishes, while other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("user", mInfoView.getUser());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            value = super.onKeyUp(keyCode, event);
        }
        return value;
    }

    private void handleIntent(Intent intent) {
        final Intent i = getIntent();
        final Uri uri = i.getData();
        if (uri != null && PROFILE_URI.getScheme().equals(uri.getScheme())) {
            final String param = uri.getQueryParameter("uid");
            // A missing uid becomes "". After trimming, every "@" and ":" is removed, so "@bob: "
            // becomes "bob".
            final String nick = (param == null ? "" : param).trim().replaceAll("@", "").replaceAll(":", "");
            mUser = new PPUser();
            // For a type-1 home account the value is kept as the nick with type 1; otherwise it is
            // mapped to an account string and set as the account.
            if (ProjectAccountHelp.getHomeAccount(this).getType() == 1) {
				mUser.setNick(nick);
				mUser.setType(1);
            } else {
                //按昵称查找腾讯账号
                final String account = TencentAccountNickMap.getAccountFromNick(nick);
                mUser.setAccount(account);
			}
        } else {
            mUser = intent.getParcelableExtra("user");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves mUser as it was loaded, not any changes made in the view.
        outState.putParcelable("user", mUser);
    }

    @Override
    protected void onDestroy() {
        // The null check and reset ensure the view is released at most once.
        if (mInfoView != null) {
            mInfoView.onDestory();
            mInfoView = null;
        }
        super.onDestroy();
    }
}
