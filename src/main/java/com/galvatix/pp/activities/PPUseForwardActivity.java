/*
 * Manages the list of frequently used forward recipients for the home account by handing the grid
 * to InitGridView. onCreate loads the grid for mUser. A RESULT_OK result replaces the grid's users
 * with those returned in the "users" extra and saves them. onDestroy saves again, and the back key
 * closes the screen only when the grid lets it.
 */
package com.galvatix.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.ui.model.indexGrid.InitGridView;
import com.galvatix.pp.config.ProjectAccountHelp;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 常用转发人
 */
public class PPUseForwardActivity extends BaseActivity {
    /**
     * Grid helper created in onCreate once the layout exists; every later lifecycle method here
     * relies on it.
     */
    private InitGridView in;
    @InjectView(R.id.btn_menu)
    Button mBackButton;
    @InjectView(R.id.btn_function)
    Button mFuncButton;
    @InjectView(R.id.windowTitle)
    TextView mWindowTitle;
    private PPUser mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_forward);
        initUI();
        // mUser must be set before refreshData and each saveGrid call, all of which key on it.
        mUser = ProjectAccountHelp.getHomeAccount(this);
        in = new InitGridView(this, findViewById(R.id.root));
        in.refreshData(mUser);
    }

    private void initUI() {
        mBackButton.setVisibility(View.VISIBLE);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mFuncButton.setVisibility(View.GONE);

        mWindowTitle.setVisibility(View.VISIBLE);
        mWindowTitle.setText(R.string.use_forward);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is accepted; only resultCode decides, and the new list is saved right
        // away.
        if (resultCode == RESULT_OK) {
        	List<PPUser> users = data.getParcelableArrayListExtra("users");
        	in.setArray(users);
        	in.saveGrid(mUser);
        }
    }

    @Override
    protected void onDestroy() {
        // Saves again on teardown so any changes made inside the grid are kept.
        in.saveGrid(mUser);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When in.onBackPressed returns false, the grid has consumed the key and the screen stays
        // open.
        if (in.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
