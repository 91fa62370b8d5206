/*
 * Reuses the source-manager screen as a picker for the home account's active app key: the function
 * button and accounts view are hidden, and the title is replaced. Choosing a key that is already
 * in use just returns RESULT_OK. Otherwise a wait dialog covers a background activateUserToken
 * call. Result 0 marks the key active in the local database and returns RESULT_OK. Result 2
 * deletes the key, reloads the list and asks for re-authorisation, and any other result shows a
 * failure toast.
 */
package com.galvatix.pp.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bean.AppKeyBean;
import com.bean.PPUser;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.database.action.AppKeyDataBaseAction;
import com.galvatix.pp.net.PPHttpRequest;
import com.galvatix.pp.tasks.util.AsyncCallBack;
import com.galvatix.pp.tasks.util.AsyncTaskUtils;
import com.galvatix.pp.tasks.util.MyCallable;
import com.galvatix.pp.views.WaitDialog;

public class PPCustomFromActivity extends PPCustomFromManagerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSubActivity();
    }

    private void initSubActivity() {
        btn_function.setVisibility(View.GONE);
        accountsView.setVisibility(View.INVISIBLE);
        accountsView.setShowEnable(false);
        windowTitle.setText("自定义来源");
    }

    @Override
    void checkBox(final AppKeyBean appkey, final int bid, final Boolean hashUse) {
        final PPUser mUser = ProjectAccountHelp.getHomeAccount(PPCustomFromActivity.this);
        // hashUse true means the chosen key is already active, so no request is made.
        if (!hashUse) {
            WaitDialog.showDialog(PPCustomFromActivity.this, "切换来源中...", false);
            AsyncTaskUtils.doAsync(new MyCallable<Integer>() {
                @Override
                public Integer call(AsyncTask<Void, Integer, Integer> asyncTask) {
                    PPHttpRequest request = new PPHttpRequest();
                    int result = request.activateUserToken(appkey.getAppid(), bid, mUser);
                    // On success the key is already marked active on the worker thread. The UI
                    // callback repeats the same update before finishing.
                    if (result == 0) {
                        AppKeyDataBaseAction mDatabase = new AppKeyDataBaseAction(PPCustomFromActivity.this);
                        mDatabase.activateAppkeyInfo(mUser.getAccount(), appkey.getAppkey());
                        mDatabase.close();
                    }
                    return result;
                }
            }, new AsyncCallBack<Integer>() {
                @Override
                public void onCallback(Integer pCallbackValue) {
                    WaitDialog.hideDialog(PPCustomFromActivity.this);
                    if (pCallbackValue == 0) {
                        Toast.makeText(PPCustomFromActivity.this, "切换来源成功!", Toast.LENGTH_LONG).show();
                        AppKeyDataBaseAction mDatabase = new AppKeyDataBaseAction(PPCustomFromActivity.this);
                        mDatabase.activateAppkeyInfo(mUser.getAccount(), appkey.getAppkey());
                        mDatabase.close();
                        setResult(RESULT_OK);
                        finish();
                    } else if(pCallbackValue==2) {
                        AppKeyDataBaseAction mDatabase = new AppKeyDataBaseAction(PPCustomFromActivity.this);
                        mDatabase.delAppkeyInfo(mUser.getAccount(), appkey.getAppkey());
                        userTokenInfos = mDatabase.selectAppkeyInfoList(mUser.getAccount());
                        mDatabase.close();
                        adapter.notifyDataSetChanged();
                        Toast.makeText(PPCustomFromActivity.this, "授权已过期，请重新授权！", Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(PPCustomFromActivity.this, "切换来源失败!", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
