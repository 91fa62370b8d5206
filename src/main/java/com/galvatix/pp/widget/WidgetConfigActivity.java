/*
 * Lets the user pick one content category for a home-screen widget and records that choice. The
 * widget id comes from the launching intent, and the category list is restored from saved state or
 * fetched by an asynchronous loader behind a blocking dialog. Tapping a row sets typeId and
 * redraws the check marks. Pressing OK writes typeId to shared preferences, pushes a fresh
 * RemoteViews layout to the widget and returns RESULT_OK with the id. Other code reads the stored
 * choice through getContentTypeTag.
 */
package com.galvatix.pp.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.PPCategory;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.BaseActivity;
import com.galvatix.pp.tasks.AsyncContentCategoriesLoader;
import com.galvatix.pp.views.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class WidgetConfigActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    
    
    /**
     * Stays at the field default 0 when the intent has no extras, and becomes INVALID_APPWIDGET_ID
     * when the extras lack the key.
     */
    private int mAppWidgetId;
    
    /**
     * Shared by the loader callback, which appends to it, and the adapter, which reads the field
     * on every call, so replacing it before the adapter exists is harmless.
     */
    private List<PPCategory> mCategoryList = new ArrayList<PPCategory>();
    
    private PPCategoryListAdapter mAdapter;
    
    @InjectView(R.id.windowTitle)
    TextView mTitle;
    
    @InjectView(R.id.btn_menu)
    Button mBackButton;
    
    @InjectView(R.id.list)
    ListView mListView;
    
    @InjectView(R.id.btn_function)
    Button mOkButton;
    
    /**
     * Id of the selected category, seeded from preferences by getTag; getView compares each row's
     * id against it to choose the check icon.
     */
    private int typeId;
    
    private static final String widgetTag = "widgetTag";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, 
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        initWidowTitle();
        getTag();
        // Only a non-empty saved list counts, so an earlier failed or interrupted load is retried
        // instead of showing an empty list.
        if(savedInstanceState != null && savedInstanceState.getParcelableArrayList("categoryList") != null
                && !savedInstanceState.getParcelableArrayList("categoryList").isEmpty()){
            // Restoring a non-empty saved list skips the reload and its dialog.
            mCategoryList = savedInstanceState.getParcelableArrayList("categoryList");
        }else{
            loadCategories();
        }
        mAdapter = new PPCategoryListAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }
    
    private void initWidowTitle(){
        mBackButton.setVisibility(View.VISIBLE);
        mBackButton.setOnClickListener(this);
        mBackButton.setBackgroundResource(R.drawable.selector_button_func);
        mTitle.setVisibility(View.GONE);
        mBackButton.setText("取消");
        mOkButton.setVisibility(View.VISIBLE);
        mOkButton.setText(R.string.ok);
        mOkButton.setOnClickListener(this);
    }
    
    /**
     * The callback uses mAdapter, which onCreate assigns only after this method returns, so the
     * completion callback must not run synchronously inside execute().
     */
    private void loadCategories(){
        final CustomDialog dialog = new CustomDialog(this, R.layout.common_dialog, R.style.Theme_dialog);
        TextView message = (TextView) dialog.findViewById(R.id.message);
        message.setText("正在获取分类...");
        dialog.setCancelable(false);
        dialog.show();
        AsyncContentCategoriesLoader categoriesLoader = new AsyncContentCategoriesLoader(this,
                new AsyncContentCategoriesLoader.OnLoadCompleteListener() {
                    @Override
                    public void onloadComplete(List<PPCategory> categoryList) {
                        dialog.dismiss();
                        // A null or empty result ends the activity without calling setResult.
                        if(categoryList != null && categoryList.size() != 0){
                            for(PPCategory c : categoryList){
                                // Each category is rebuilt from its id and name alone, so the list
                                // holds only those two values.
                                mCategoryList.add(new PPCategory(c.getId(), c.getName()));
                            }
                            mAdapter.notifyDataSetChanged();
                        }else{
                            Toast.makeText(WidgetConfigActivity.this, 
                                    "数据加载失败,请检查是否登陆皮皮,网络是否正常", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
        categoriesLoader.execute();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // Finishing without setResult leaves the result at the activity default of
            // RESULT_CANCELED.
            case R.id.btn_menu:
                finish();
                break;
            case R.id.btn_function:
                // The choice is committed before the widget is updated, so code that reads
                // getContentTypeTag while building the widget sees the new value.
                saveTag();
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
                RemoteViews views = new RemoteViews(getPackageName(), R.layout.widgetlayout);
                appWidgetManager.updateAppWidget(mAppWidgetId, views);
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                setResult(RESULT_OK, resultValue);
                finish();
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("categoryList", (ArrayList<? extends Parcelable>) mCategoryList);
    }
    
    class PPCategoryListAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return mCategoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return mCategoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids; the category id is read in onItemClick instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given and inflates a new one only when needed.
            if(convertView == null){
                LayoutInflater inflater = (LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_item_widget, null);
            }
            TextView name = (TextView) convertView.findViewById(R.id.category);
            ImageView image = (ImageView) convertView.findViewById(R.id.check);
            PPCategory category = (PPCategory) getItem(position);
            name.setText(category.getName());
            if(category.getId() == typeId){
                image.setBackgroundResource(R.drawable.sync_selected);
            }else{
                image.setBackgroundResource(R.drawable.sync_selected_gray);
            }
            return convertView;
        }
        
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        typeId = mCategoryList.get(position).getId();
        // Only typeId changes here; redrawing moves the selected icon to the tapped row.
        mAdapter.notifyDataSetChanged();
    }

    private void saveTag(){
        SharedPreferences sp = getSharedPreferences(widgetTag, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(widgetTag, typeId);
        // commit() writes synchronously, so the value is on disk before the widget update that
        // follows in onClick.
        editor.commit();
    }
    
    private void getTag(){
        typeId  = getContentTypeTag(this);
    }
    
    /**
     * Returns 1 when no choice has ever been saved.
     */
    public static int getContentTypeTag(Context context){
        SharedPreferences sp = context.getSharedPreferences(widgetTag, MODE_PRIVATE);
        return sp.getInt(widgetTag, 1);
    }
}
