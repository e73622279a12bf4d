/*
 * Shows the app's alert dialogs, sends an SMS and builds share intents that are filtered by
 * package name. share and shareFilm ask the package manager for ACTION_SEND handlers and build one
 * intent pinned to each handler they keep. They wrap the first in a chooser and pass the rest as
 * initial intents. shareFilm trims its text with length and subString, which count an ASCII char
 * as one unit and any other char as two. shareItv opens ActivityShareItv at once when the session
 * phone passes ItvTextUtil.isAvalibleMobile; otherwise it offers a background check through APN
 * first.
 */
package com.huawei.itv.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.telephony.SmsManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.huawei.itv.MyApplication;
import com.huawei.itv.model.APN;
import com.huawei.itv.model.Film;
import com.huawei.itv.model.Session;
import com.huawei.itv.ui1209.ActivityShareItv;
import com.huawei.itv.ui1209.ActivityShareItvPoster;
import com.huawei.itv.view.login.ItvLogin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ItvMessage {
    
    /**
     * 设置对话框
     * @param e
     * @param context
     */
    public static void setException(Exception e, Context context) {
        // A null context shows nothing, since no dialog can be built without one; the text comes
        // from e.getMessage(), so e itself must not be null.
        if(context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("提示");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(e.getMessage());
            builder.setPositiveButton("确定", null);
            builder.show();
        }
    }
    
    
    /**
     * 设置对话框
     * @param message
     * @param context
     */
    public static void setMessage(String message, Context context) {
        // Same dialog as setException, but with text supplied by the caller; a null context again
        // shows nothing.
        if(context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("提示");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(message);
            builder.setPositiveButton("确定", null);
            builder.show();
        }
    }
    
    
    /**
     * 设置对话框
     * @param message
     * @param context
     */
    public static void setLoginMessage(String message, final Context context) {
        if(context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("提示");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(message);
            // The confirm button starts ItvLogin with the captured context, while cancel only
            // closes the dialog.
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    context.startActivity(new Intent(context, ItvLogin.class));
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        }
    }
    
    
    /**
     * 发送短信
     * @param mobile
     * @param content
     */
    public static void sendMessage(String mobile, String content, Context context) {
        SmsManager sManager = SmsManager.getDefault();
        // The number is checked with ItvTextUtil.isAvalibleMobile before anything is sent; a
        // number that fails gets only a prompt dialog and no SMS.
        if (ItvTextUtil.isAvalibleMobile(mobile)) {
            // The sent PendingIntent wraps an empty Intent with request code 0, no delivery intent
            // is passed, and the success dialog is shown as soon as sendTextMessage returns.
            PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, new Intent(), 0);
            sManager.sendTextMessage(mobile, null, content, pIntent, null);
            ItvMessage.setMessage("分享成功", context);
        } else {
            ItvMessage.setMessage("请输入正确的电信手机号码！", context);
        }
    }
    
    /**
     * Fixed share text used by share, with a download address on its last line.
     */
    public static final String msg = "我推荐大家用“玩转iTV”查找广东电信iTV 5万小时精彩节目，下班路上手机收藏，晚上打开电视就看，玩转iTV，节目不再难找！\n" +
            "下载地址：http://itvapp.example/SJKHD";
    
    /**
     * 系统自带的分享
     */
    public static void share(Activity activity) {
    	// Handlers are found by querying activities that accept a plain-text ACTION_SEND intent.
    	Intent sendIntent = new Intent(Intent.ACTION_SEND);
    	sendIntent.setType("text/plain");
        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(sendIntent, 0);
        if(!resInfo.isEmpty()) {
        	List<Intent> targetedShareIntents = new ArrayList<Intent>();
        	for(ResolveInfo info : resInfo) {
        		Intent targetedShare = new Intent(Intent.ACTION_SEND);
        		targetedShare.setType("text/plain");
        		targetedShare.putExtra(Intent.EXTRA_SUBJECT, "分享玩转itv");
        		targetedShare.putExtra(Intent.EXTRA_TEXT, msg);
        		ActivityInfo activityInfo = info.activityInfo;
        		// A handler is skipped when its package or activity name contains "bluetooth", so
        		// Bluetooth transfer is not offered in the chooser.
        		if(activityInfo.packageName.contains("bluetooth")
        				|| activityInfo.name.contains("bluetooth")) {
        			continue;
        		}
        		// setPackage pins each intent to one app, so the chooser lists only the handlers
        		// kept here.
        		targetedShare.setPackage(activityInfo.packageName);
        		targetedShareIntents.add(targetedShare);
        	}
        	
        	if(!targetedShareIntents.isEmpty()) {
        		// The first targeted intent becomes the chooser's main intent and is removed from
        		// the list, so it is not repeated in EXTRA_INITIAL_INTENTS; for example, three
        		// kept handlers give one main intent and two initial intents.
        		Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "分享");
        		if (chooserIntent == null) {
        			return;
        		}
        		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));  
        		activity.startActivity(chooserIntent);
        	}
        	
        }
    }
    
    
    /**
     * 推荐
     */
    public static void recommand(Activity activity, Film film, PhoneUtil.People p) {
        // With a null contact both number and name stay empty, which gives an "smsto:" URI with no
        // recipient and a message with no name prefix.
        String mobile = "";
    	if(p != null) {
    		mobile = p.getNumber();
    	}
    	String name = "";
    	if(p != null) {
    		name = p.getName();
    	}
    	StringBuffer sb = new StringBuffer();
    	// The name and a comma are added only when a name is present; the film name and path
    	// follow.
    	if(name.length() > 0) {
    		sb.append(name + "，");
    	}
    	sb.append("我正在广东iTV上收看精彩节目");
    	sb.append("《" + film.getName() + "》");
    	sb.append("（路径：" + film.getPath() + "），");
    	sb.append("推荐你跟我一起看哦。");
        Intent sendIntent = new Intent();
        try {  
        	sendIntent.setAction(Intent.ACTION_SENDTO);
        	// ACTION_SENDTO with an smsto: URI opens an SMS composer with the "sms_body" extra
        	// filled in; if no app handles it, ActivityNotFoundException is caught and a toast is
        	// shown.
        	sendIntent.setData(Uri.parse("smsto:" + mobile));
            sendIntent.putExtra("sms_body", sb.toString());
            activity.startActivity(sendIntent);
        } catch (ActivityNotFoundException ex) {
        	MyApplication.toast("本设备没有发送消息的相关程序！");
        }
    }
    
    
    /**
     * 分享到新浪，腾讯微博
     * @param activity
     * @param film
     * @param file
     */
    public static void shareFilm(Activity activity, Film film, File file) {
    	// The text lists the film's name, director, actors, path, views and description, so film
    	// must not be null.
    	StringBuffer sb = new StringBuffer();
    	sb.append("玩转iTV，精彩不NG(@广东iTV)!我正在观看《");
    	sb.append(film.getName() + "》，");
    	sb.append("导演：" + film.getDirect() + "，");
    	sb.append("主演：" + film.getActor() + "，");
    	sb.append("播放路径：" + film.getPath() + "，");
    	sb.append("观看次数：" + film.getViews() + "，");
    	sb.append("剧情介绍：" + film.getDesc() + "。");
    	// 添加下载地址
    	String downloadaddress = "http://itvapp.example/SJKHD";
    	// The text before the address may use 256 units minus the address's own units, both
    	// counted with length. Example: if the address counted 26, i is 230; a 300-unit text is
    	// cut by subString to at most 227 units, and the two-unit ellipsis is added. That keeps it
    	// under 230, so the total with the address stays within 256.
    	int i = 256 - length(downloadaddress);
    	String texts = "";
    	if(length(sb.toString()) > i) {
    		texts = subString(sb.toString(), (i - 2)) + "…";
    	} else {
    		texts = sb.toString();
    	}
    	texts += downloadaddress;
    	Intent sendIntent = new Intent(Intent.ACTION_SEND);
    	// Handlers are queried for image/jpeg, so only apps that accept an image are considered,
    	// even when file is null.
    	sendIntent.setType("image/jpeg");
        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(sendIntent, 0);
        if(!resInfo.isEmpty()) {
        	List<Intent> targetedShareIntents = new ArrayList<Intent>();
        	for(ResolveInfo info : resInfo) {
        		Intent targetedShare = new Intent(Intent.ACTION_SEND);
        		targetedShare.setType("image/jpeg");
        		targetedShare.putExtra(Intent.EXTRA_SUBJECT, "分享到微博");
        		targetedShare.putExtra(Intent.EXTRA_TEXT, texts);
        		if(file != null) {
        			targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        		}
        		ActivityInfo activityInfo = info.activityInfo;
        		// Only packages whose name contains qq, tencent, sina or weibo are kept; every
        		// other handler is skipped.
        		if(!activityInfo.packageName.contains("qq")
        		&& !activityInfo.packageName.contains("tencent")
        		&& !activityInfo.packageName.contains("sina")
        		&& !activityInfo.packageName.contains("weibo")) {   // 不包含微博信息
        			continue;
        		}
        		targetedShare.setPackage(activityInfo.packageName);
        		targetedShareIntents.add(targetedShare);
        	}
        	// When no handler is kept, a dialog says so, and the chooser that stays null makes the
        	// method return.
        	Intent chooserIntent = null;
        	if(!targetedShareIntents.isEmpty()) {
        		chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "影片分享");
        	} else {
        		ItvMessage.setMessage("未安装微博应用", activity);
        	}
        	if (chooserIntent == null) {
    			return;
    		}
    		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));  
    		activity.startActivity(chooserIntent);
        }
    }
    
    // 字节数
    public final static int length(String value) {
    	// Each char below 128 counts one unit and every other char counts two; null or empty gives
    	// 0. Example: "ab中" gives 1+1+2 = 4. Counting is per UTF-16 char, so a surrogate pair
    	// counts 4.
    	int valueLength = 0;
    	if (value != null && value.length() >= 1) {
    		char[] temp = value.toCharArray();
    		int iValueLen = temp.length;
    		for (int i = 0; i < iValueLen; i++) {
    			if ((temp[i]) < 128) {
    				valueLength += 1;
    			} else {
    				valueLength += 2;
    			}
    		}
    	}
    	return valueLength;
    }
    
    // 截取字符串
    public final static String subString(String str, int length) {
    	// Leading chars are kept while the running count, weighted as in length, stays below
    	// length; the char that reaches or passes it is dropped. Example: subString("ab中文", 4)
    	// counts a=1, b=2, 中=4 and stops, returning "ab". Null or empty input is returned
    	// unchanged.
    	StringBuffer result = new StringBuffer();
    	if (str != null && str.length() >= 1) {
    		int valueLength = 0;
    		char[] temp = str.toCharArray();
    		for (char a : temp) {
    			if((a) < 128) {
    				valueLength += 1;
    			} else {
    				valueLength += 2;
    			}
    			if(valueLength >= length) break;
    			result.append(a);
    		}
    		return result.toString();
    	}
    	return str;
    }
    
    /**
     * 分享玩转itv
     * @param context
     */
    public static void shareItv(final Context context) {
    	// The phone stored in Session picks the path: a number that passes isAvalibleMobile goes
    	// straight to ActivityShareItv as the "from_mobile" extra.
    	final String mobile = Session.getPhone();
    	if(ItvTextUtil.isAvalibleMobile(mobile)) {
    		Intent intent = new Intent(context, ActivityShareItv.class);
    		intent.putExtra("from_mobile", mobile);
    		context.startActivity(intent);
    		// When the caller is ActivityShareItvPoster, that screen is finished after the share
    		// screen starts, so going back does not return to it.
    		if(context instanceof ActivityShareItvPoster) {
    			((ActivityShareItvPoster)context).finish();
    		}
    	} else {
    		String message = "本活动只有电信用户才可以参加，程序尚未确认您为中国电信用户，是否允许程序现在检测您是否为中国电信用户？（" 
    			+ "温馨提示，为提高检测准确率，请确保您已经"
    			+ "<a href='itvwifisettings://'>关闭Wifi网络</a>，并且"
    			+ "<a href='itvmobilesettings://'>打开移动网络</a>" +"）";
    		final TextView msgText = new TextView(context);
    		msgText.setTextColor(Color.WHITE);
			msgText.setPadding(5, 0, 0, 0);
    		msgText.setText(Html.fromHtml(message));
			msgText.setMovementMethod(LinkMovementMethod.getInstance());
    		AlertDialog.Builder builder = new AlertDialog.Builder(context);
    		builder.setTitle("提示");
    		builder.setView(msgText);
    		builder.setPositiveButton("现在检测", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The progress dialog is shown in onPreExecute on the UI thread and the number
					// lookup runs in doInBackground; each branch of onPostExecute dismisses the
					// progress dialog before showing its result.
					final ProgressDialog pd = new ProgressDialog(context);
		    		pd.setMessage("正在检测，请稍候...");
					new AsyncTask<Object, Object, Object>() {
		                
		                @Override
		                protected void onPreExecute() {
		                    super.onPreExecute();
		                    pd.show();
		                }
		                
		                @Override
		                protected Object doInBackground(Object... params) {
		                	// APN.tryToGetPhoneNumberIfNotBusy returns an Object, and only a
		                	// String result is treated as a number.
		                	return APN.tryToGetPhoneNumberIfNotBusy(context);
		                }
		                
		                @Override
		                protected void onPostExecute(Object result) {
		                    super.onPostExecute(result);
		                    AlertDialog.Builder ab = new AlertDialog.Builder(context);
		                    ab.setPositiveButton("确定", null);
		                    // A null or non-String result shows a failure dialog.
		                    if(result == null || !(result instanceof String)) {
		                    	ab.setMessage("检测失败！");
		                    	pd.dismiss();
		                    	ab.create().show();
		                    } else {
		                    	String res = result.toString();
		                    	// A String that passes isAvalibleMobile leads to the success
		                    	// dialog; any other String is shown as the dialog message itself.
		                    	if(ItvTextUtil.isAvalibleMobile(res)) { // 是电信用户，分享玩转itv
		                    		pd.dismiss();
		                    		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		                    		builder.setTitle("检测成功！");
		                    		builder.setView(msgText);
		                    		TextView msgText1 = new TextView(context);
		                    		String message = "检测成功，你是中国电信用户，马上分享“玩转iTV”给你的好友吧！"
		                    				+ "如果本检测改变了你的网络设置，您可以<a href='itvwifisettings://'>设置Wifi网络</a>" 
		                    				+ "或者<a href='itvmobilesettings://'>设置移动网络</a>）";
		                    		msgText1.setText(Html.fromHtml(message));
		                    		msgText1.setMovementMethod(LinkMovementMethod.getInstance());
		                    		msgText1.setTextColor(Color.WHITE);
		            			    msgText1.setPadding(5, 0, 0, 0);
		                    		msgText1.setMovementMethod(LinkMovementMethod.getInstance());
		                    		builder.setView(msgText1);
		                    		builder.setPositiveButton("确定", new OnClickListener() {
		            					@Override
		            					public void onClick(DialogInterface dialog, int which) {
		            						// This path starts ActivityShareItv without the
		            						// "from_mobile" extra that the direct path adds.
		            						context.startActivity(new Intent(context, ActivityShareItv.class));
		            						if(context instanceof ActivityShareItvPoster) {
		            			    			((ActivityShareItvPoster)context).finish();
		            			    		}
		            					}
		                    		});
		                    		builder.create().show();
		                    	} else {
		                    		ab.setMessage(result.toString());
		                    		pd.dismiss();
		                    		ab.create().show();
		                    	}
		                    }
		                    
		                }
					}.execute();
				}
			});
    		// Declining closes the dialog without running any check.
    		builder.setNegativeButton("不检测", null);
    		builder.create().show();
    		
    	}
    }
    
}
