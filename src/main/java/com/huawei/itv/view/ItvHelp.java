/*
 * Shows a static help page: initializeComponents renders the HTML in helpString into a TextView
 * and makes its link clickable, initializeParams sets the match option, and initBottom runs when
 * data loads.
 */
package com.huawei.itv.view;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.huawei.itv.ItvBaseActivity;

public class ItvHelp extends ItvBaseActivity {
	/**
	 * Each div is one paragraph of the help text. Html.fromHtml turns this markup into styled
	 * text, and its single anchor becomes the clickable link.
	 */
	public static String helpString = "	<div align=\"left\" style=\"padding-left:25px; padding-top:25px\">1." +"“玩转iTV”客户端，是一款运行在Android智能手机上的iTV三屏互动客户端：</div>" +
			"<div align=\"left\" style=\"padding-left:30px; padding-top:10px\">（1）让您随时随地获取iTV的点播节目信息、直播节目的时刻表；</div>" +
			"<div align=\"left\" style=\"padding-left:30px; padding-top:10px\">（2）您可以搜索iTV平台上的所有节目，可以将喜欢的节目收藏起来，也可以向好友推荐并分享精彩一刻；</div>" +
			"<div align=\"left\" style=\"padding-left:30px; padding-top:10px\">（3）更多服务功能将在后续版本发布（如节目片花播放、换肤、影片预约等）。</div>" +
			"<div align=\"left\" style=\"padding-left:25px; padding-top:25px\">2.为获得更个性化的服务，您需登陆“玩转iTV”客户端，登陆用的手机号码需在iTV的个人中心上注册（EPG首页－个人），目前只支持天翼手机号码。</div>" +
			"<div align=\"left\" style=\"padding-left:25px; padding-top:25px\">3.您也可以在“玩转iTV”电脑网站 <a href='http://www.portal.example/'> http://www.portal.example/ </a> 上体验iTV的服务，畅享电脑、手机、电视之间三屏互动的乐趣。</div>";
	
	private static String thorwException = "手动抛出异常";
	private static String info = "程序信息";
	private static String inputInfo = "手动输入token";
	private static String setPhone = "手动设置本机号码";
	
	
	/**
	 * set content view
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.help);
	}
	
	/**
	 * initialize view
	 */
	@Override
	protected void initializeComponents() {
		TextView title=(TextView)findViewById(R.id.title);
		title.setText(getString(R.string.options_help));
		final TextView help=(TextView)findViewById(R.id.help);
		help.setText(Html.fromHtml(helpString));
		help.setMovementMethod(LinkMovementMethod.getInstance()); // 设置超链接可以点击
	}
	
	
	/**
	 * initialize params
	 */
	@Override
	protected void initializeParams() {
		// Set to 7 here, while the list screens in this package use 4.
		CURRENT_ACTIVITY_MATCH_OPTION=7;
	}
	
	/**
	 * load data here
	 */
	@Override
	protected void loadApplicationData() {
		initBottom();
	}
}
