/*
 * Mutable state shared by the compose helpers: picture source, scheduled-send fields, accounts to
 * sync, custom source info, location and sending flags. gps holds pointx and pointy, and gps[0] ==
 * 0.0 is read as "no location".
 */
package com.galvatix.pp.activities.sendMessageModel;

import com.bean.PPUser;
import com.bean.UserTokenInfo;

import java.util.ArrayList;
import java.util.List;

public class Element
{
	public String serviceUrl = "";//网路服务器上的图片链接
	public String picTmpPath = "";//图片的本地路径
	public String oldPhotoUrl = "";
	public long driftsId = 0;
	public Boolean isPPServicePic = false;//表明这副图是否是选择的PP服务器上的
	public Boolean localPic = false;//表明这幅图是否是本地选择的
	public int isRegularySend = 0;
	public final int SEND_REGULARY = 1;
	public final int SEND_RIGHT_NOW = 0;
	public String send_date = "";
	public String send_hour = "";
	public String send_minute = "";

	public String lasInfo = "";// 定时发送 完成信息
	public List<PPUser> syncUsers = new ArrayList<PPUser>();
	public UserTokenInfo appkeyInfo;
	public double[] gps = { 0.0, 0.0 };// 定位信息

	public boolean touchEditText = false;//是否点击过了编辑框
	public boolean isSending = false;//是否正在发送消息
	public boolean syncForward;
}
