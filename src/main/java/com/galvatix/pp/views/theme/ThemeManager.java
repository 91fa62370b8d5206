/*
 * Picks a theme-specific resource for a view from two-entry tables, where index 0 is the default
 * theme and index 1 the night theme. Each setter reads the current index from ThemeTypeStore on
 * every call and looks up that entry in the given table. It falls back to entry 0 if the entry is
 * 0, then applies the id through the matching Android setter. Color tables hold R.color ids for
 * the two color setters; drawable tables hold R.drawable ids for the background and image setters.
 */
package com.galvatix.pp.views.theme;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvatix.pp.R;
import com.galvatix.pp.application.MyApplication;

public class ThemeManager {
	/**
	 * 主题列表
	 * <br>0-默认
	 * <br>1-夜间
	 */
	public static final int themeDefault = 0;
	/**
	 * The theme index doubles as the array position into every table below, so a stored type
	 * outside 0 and 1 would fall outside their bounds.
	 */
	public static final int themeNight = 1;
	
	/**
	 * Each table pairs a default-theme resource id with its night counterpart in that order, so
	 * adding a theme means adding a third entry to every table.
	 */
	public static final int[] bg_common_title = {R.drawable.bg_common_title, R.drawable.bg_common_title_night};
	public static final int[] selector_button_menu = {R.drawable.selector_button_menu, R.drawable.selector_button_menu_night};
	public static final int[] selector_write_weibo = {R.drawable.selector_write_weibo, R.drawable.selector_write_weibo_night};
	public static final int[] icon_sina = {R.drawable.icon_sina, R.drawable.icon_sina_night};
	public static final int[] icon_tencent = {R.drawable.icon_tencent, R.drawable.icon_tencent_night};
	public static final int[] pp_arrow_down = {R.drawable.pp_arrow_down, R.drawable.pp_arrow_down_night};
	public static final int[] pp_arrow_up = {R.drawable.pp_arrow_up, R.drawable.pp_arrow_up_night};
	/**
	 * The night entry here is the shared white color, not a separate night resource.
	 */
	public static final int[] color_text_title = {R.color.color_text_title, R.color.white};
	public static final int[] color_wb_user_name = {R.color.color_wb_user_name, R.color.color_wb_user_name_night};
	public static final int[] selector_bg_item_home_list = {R.drawable.selector_bg_item_home_list, R.drawable.selector_bg_item_home_list_night};
	public static final int[] color_wb_text = {R.color.color_wb_text, R.color.color_wb_text_night};
	
	/**
	 * Drawable table, so pass it to setBackgroundResource or setImageResource rather than a color
	 * setter.
	 */
	public static final int[] popup = {R.drawable.popup, R.drawable.popup_night};
	
	public static final int[] pp_icon_hasimage = {R.drawable.pp_icon_hasimage, R.drawable.pp_icon_hasimage_night};
	public static final int[] icon_home_forward = {R.drawable.icon_home_forward, R.drawable.icon_home_forward_night};
	public static final int[] icon_home_comment = {R.drawable.icon_home_comment, R.drawable.icon_home_comment_night};
	
	/**
	 * These two are color tables, suited to setBackgroundColor and setTextColor.
	 */
	public static final int[] pull_head_color = {R.color.pull_head_color, R.color.pull_head_color_night};
	public static final int[] pull_head_textcolor = {R.color.pull_head_textcolor, R.color.pull_head_textcolor_night};
	
	public static final int[] selector_button_back = {R.drawable.selector_button_back, R.drawable.selector_button_back_night};
	
	public static final int[] pic_hall_background = {R.color.pic_hall_background, R.color.pic_hall_background_night};
	
	public static final int[] selector_button_func = { R.drawable.selector_button_func, R.drawable.selector_button_func_night };
	
	public static final int[] content_library_bg = { R.color.content_library_bg, R.color.content_library_bg_night };
	public static final int[] gallery_bg = { R.drawable.gallery_bg, R.drawable.gallery_bg_night };
	
	/**
	 * The normal and pressed gallery button states are separate tables, so a caller switching
	 * state must apply the other table itself.
	 */
	public static final int[] gallery_btn = { R.drawable.gallery_btn, R.drawable.gallery_btn_night };
	public static final int[] gallery_btn_press = { R.drawable.gallery_btn_press, R.drawable.gallery_btn__pressnight };
	
	public static final int[] content_bg= { R.color.content_bg, R.color.content_bg_night };
	public static final int[] pp_content_type_bg= { R.drawable.pp_content_type_bg, R.drawable.pp_content_type_bg_night };
	public static final int[] pp_xml_content_item_btn= { R.drawable.pp_xml_content_item_btn, R.drawable.pp_xml_content_item_btn_night };
	public static final int[] content_item_time= { R.drawable.content_item_time, R.drawable.content_item_time_night };
	public static final int[] content_item_sendnow= { R.drawable.content_item_sendnow, R.drawable.content_item_sendnow_night };
	public static final int[] content_item_modify= { R.drawable.content_item_modify, R.drawable.content_item_modify_night };
	
	/**
	 * These four hold R.color ids, text_size included, so they go to setBackgroundColor or
	 * setTextColor.
	 */
	public static final int[] send_message_edit_color= { R.color.send_message_edit_color, R.color.send_message_edit_color_night };
	public static final int[] send_message_bg= { R.color.send_message_bg, R.color.send_message_bg_night };
	public static final int[] text_size= { R.color.text_size, R.color.text_size_night };
	public static final int[] sendmessage_bg= {R.color.sendmessage_bg, R.color.sendmessage_bg_night};
	/**
	 * The remaining tables all hold R.drawable ids, for setBackgroundResource or setImageResource.
	 */
	public static final int[] pp_xml_menu_bg = {R.drawable.pp_xml_menu_bg, R.drawable.pp_xml_menu_bg_night};
	public static final int[] pp_btn_sendmessage_time= {R.drawable.pp_btn_sendmessage_time, R.drawable.pp_btn_sendmessage_time_night};
	public static final int[] pp_btn_sendmessage_time_press= {R.drawable.pp_btn_sendmessage_time_press, R.drawable.pp_btn_sendmessage_time_press_night};
	public static final int[] pp_btn_sendmessage_from_pp= {R.drawable.pp_btn_sendmessage_from_pp, R.drawable.pp_btn_sendmessage_from_pp_night};
	public static final int[] pp_btn_sendmessage_from_android= {R.drawable.pp_btn_sendmessage_from_android, R.drawable.pp_btn_sendmessage_from_android_night};
	public static final int[] pp_btn_sendmessage_from_other= {R.drawable.pp_btn_sendmessage_from_other, R.drawable.pp_btn_sendmessage_from_other_night};
	public static final int[] pp_btn_sendmessage_more_sync= {R.drawable.pp_btn_sendmessage_more_sync, R.drawable.pp_btn_sendmessage_more_sync_night};
	public static final int[] pp_btn_sendmessage_more_sync_bind= {R.drawable.pp_btn_sendmessage_more_sync_bind, R.drawable.pp_btn_sendmessage_more_sync_bind_night};
	public static final int[] pp_btn_sendmessage_more_sync_unable= {R.drawable.pp_btn_sendmessage_more_sync_unable, R.drawable.pp_btn_sendmessage_more_sync_unable_night};
	public static final int[] pp_btn_sendmessage_gps= {R.drawable.pp_xml_btn_sendmessage_gps, R.drawable.pp_xml_btn_sendmessage_gps_night};
	public static final int[] pp_btn_sendmessage_gps_press= {R.drawable.pp_btn_sendmessage_gps_press, R.drawable.pp_btn_sendmessage_gps_press_night};
	public static final int[] pp_xml_btn_sendmessage_photo= {R.drawable.pp_xml_btn_sendmessage_photo, R.drawable.pp_xml_btn_sendmessage_photo_night};
	public static final int[] pp_xml_btn_sendmessage_at_people= {R.drawable.pp_xml_btn_sendmessage_at_people, R.drawable.pp_xml_btn_sendmessage_at_people_night};
	public static final int[] pp_xml_btn_sendmessage_face= {R.drawable.pp_xml_btn_sendmessage_face, R.drawable.pp_xml_btn_sendmessage_face_night};
	public static final int[] pp_xml_btn_sendmessage_topic= {R.drawable.pp_xml_btn_sendmessage_topic, R.drawable.pp_xml_btn_sendmessage_topic_night};
	
	/**
	 * 设置View的背景色
	 * @param view
	 * @param color : bg_...
	 */
	public static void setBackgroundColor(View view, int[] color){
		// A null view is ignored; the table itself is not checked.
		if(view != null){
			// Example: with the night theme stored (1) and content_bg passed, this picks
			// R.color.content_bg_night.
			int colorId = color[ThemeTypeStore.getThemeType()];
			// Zero is not a valid resource id, so an entry of 0 falls back to the default-theme
			// entry.
			if(colorId == 0){
				colorId = color[0];
			}
			// The id is resolved to a color value through the application's resources, not the
			// view's own context.
			view.setBackgroundColor(MyApplication.getInstance().getResources().getColor(colorId));
		}
	}
	
	/**
	 * 设置View的背景图
	 * @param view
	 * @param background : bg_...
	 */
	public static void setBackgroundResource(View view, int[] background){
		// Same lookup and zero fallback as setBackgroundColor, but the id is handed to the view as
		// a drawable resource, so pass a drawable table.
		if(view != null){
			int backgroundId = background[ThemeTypeStore.getThemeType()];
			if(backgroundId == 0){
				backgroundId = background[0];
			}
			view.setBackgroundResource(backgroundId);
		}
	}
	
	/**
	 * 设置ImageView图片
	 * @param imageView
	 * @param image
	 */
	public static void setImageResource(ImageView imageView, int[] image)
	{
		// Same lookup as above; the chosen drawable replaces the image and leaves the background
		// alone.
		if(imageView != null){
			int imageId = image[ThemeTypeStore.getThemeType()];
			if(imageId == 0){
				imageId = image[0];
			}
			imageView.setImageResource(imageId);
		}
	}
	
	/**
	 * 设置TextView的文字颜色
	 * @param textView
	 * @param color : color_...
	 */
	public static void setTextColor(TextView textView, int[] color)
	{
		// Same lookup as above; the chosen color id is resolved through the application's
		// resources and set as the text color.
		if(textView != null){
			int colorId = color[ThemeTypeStore.getThemeType()];
			if(colorId == 0){
				colorId = color[0];
			}
			textView.setTextColor(MyApplication.getInstance().getResources().getColor(colorId));
		}
	}
}
