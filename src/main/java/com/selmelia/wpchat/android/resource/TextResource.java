/*
 * Holds fixed Chinese texts for the app: a sharing invitation, an HTML-formatted about text, and
 * the list of question-and-answer subjects. The subject list is filled once by a static block when
 * the class loads. Every getter returns either a constant string or that same list, so callers
 * need no set-up step.
 */
package com.selmelia.wpchat.android.resource;

import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.entity.dy.SubjectItem;

import java.util.ArrayList;
import java.util.List;

public abstract class TextResource {

	/** 知识问答科目列表 */
	private static List<SubjectItem> subjectItemList = new ArrayList<SubjectItem>();

	static {
		// Callers get the entries in this order with "全部" first; each entry pairs a 32-character
		// id with a display name and an icon drawable.
		subjectItemList.add(new SubjectItem("00000000000000000000000000000000", "全部", R.drawable.icon_all));
		subjectItemList.add(new SubjectItem("01000000000000000000000000000001", "小学语文", R.drawable.icon_xxyw));
		subjectItemList.add(new SubjectItem("01000000000000000000000000000002", "小学数学", R.drawable.icon_xxsx));
		subjectItemList.add(new SubjectItem("01000000000000000000000000000003", "小学英语", R.drawable.icon_xxyy));
		subjectItemList.add(new SubjectItem("02000000000000000000000000000001", "初中语文", R.drawable.icon_zxyw));
		subjectItemList.add(new SubjectItem("02000000000000000000000000000002", "初中数学", R.drawable.icon_zxsx));
		subjectItemList.add(new SubjectItem("02000000000000000000000000000003", "初中英语", R.drawable.icon_zxyy));
		subjectItemList.add(new SubjectItem("02000000000000000000000000000004", "初中物理", R.drawable.icon_zxwl));
		subjectItemList.add(new SubjectItem("02000000000000000000000000000005", "初中化学", R.drawable.icon_zxhx));
		subjectItemList.add(new SubjectItem("02000000000000000000000000000006", "初中政治", R.drawable.icon_zxzz));
		subjectItemList.add(new SubjectItem("02000000000000000000000000000007", "初中历史", R.drawable.icon_zxls));
		subjectItemList.add(new SubjectItem("02000000000000000000000000000008", "初中地理", R.drawable.icon_zxdl));
		subjectItemList.add(new SubjectItem("03000000000000000000000000000001", "高中语文", R.drawable.icon_gzyw));
		subjectItemList.add(new SubjectItem("03000000000000000000000000000002", "高中数学", R.drawable.icon_gzsx));
		subjectItemList.add(new SubjectItem("03000000000000000000000000000003", "高中英语", R.drawable.icon_gzyy));
		subjectItemList.add(new SubjectItem("03000000000000000000000000000004", "高中物理", R.drawable.icon_gzwl));
		subjectItemList.add(new SubjectItem("03000000000000000000000000000005", "高中化学", R.drawable.icon_gzhx));
		subjectItemList.add(new SubjectItem("03000000000000000000000000000006", "高中地理", R.drawable.icon_gzdl));
		subjectItemList.add(new SubjectItem("03000000000000000000000000000007", "高中历史", R.drawable.icon_gzls));
		subjectItemList.add(new SubjectItem("03000000000000000000000000000008", "高中生物", R.drawable.icon_gzsw));
		subjectItemList.add(new SubjectItem("03000000000000000000000000000009", "高中政治", R.drawable.icon_gzzz));
	}

	/**
	 * The download link is part of the text itself, so the string can be shared unchanged.
	 */
	public static String getInviteText() {
		return "答疑宝可以用语音发短信，挺简单的，推荐你用一下。下载地址：http://download.example/m/app.apk  ,记得安装完以后加我哦！";
	}

	/**
	 * Built as HTML: each feature paragraph is followed by two <br /> tags, and the reminder lines
	 * are separated by one. Line breaks therefore appear only when the text goes through an HTML
	 * parser; plain display shows the tags literally.
	 */
	public static String getAboutWpl() {
		StringBuilder sb = new StringBuilder();

		sb.append("答疑宝提供：首页、答疑、聊天、我的四个主要功能。");
		sb.append("<br /><br />");
		sb.append("首页：可以选择机构提问、向学霸提问、向老师提问。");
		sb.append("<br /><br />");
		sb.append("答疑：可以根据自己感兴趣的科目筛选刷新问题抢答。");
		sb.append("<br /><br />");
		sb.append("聊天：记录聊天列表和聊天内容。");
		sb.append("<br /><br />");
		sb.append("我的：包括个人信息、我的积分、我的朋币、我的提问、我的回答、我订购的机构及设置。");
		sb.append("<br /><br />");
		sb.append("温馨提醒：");
		sb.append("<br />");
		sb.append("如果想修改登录密码请到【我的】点击头像即可看到修改密码的功能。");
		sb.append("<br />");
		sb.append("答疑宝可以到官网充值提现，地址http://web.example，也可以在客户端我的朋币页面充值提现。");
		sb.append("<br />");
		sb.append("为了你的信息安全，请安装后到客户端设置提现密码。 ");
		sb.append("<br />");
		sb.append("还可以建立会话后添加对方为好友。");
		sb.append("<br />");
		sb.append("投诉？建议？疑问？欢迎拨打客服电话：400-000-0000");

		return sb.toString();
	}

	/**
	 * Returns the static list itself, not a copy, so a change made by one caller is seen by every
	 * later caller.
	 */
	public static List<SubjectItem> getSubjectItemList() {
		return subjectItemList;
	}

}
