/*
 * Loads the device's phone contacts on a background thread and shows them in a filterable picker
 * dialog, reporting the tapped entry through PhoneUtilListener. The constructor starts the thread.
 * run() fills the static contact list if it is still null, then posts createDialog() through a
 * Handler bound to the constructing thread, so construction must happen on a thread with a Looper,
 * such as the UI thread. If show() runs before the dialog exists, it shows a progress dialog that
 * createDialog() later swaps for the picker; if it runs afterwards, it shows the picker directly.
 * PeopleAdapter keeps the full list plus a filtered view that the search field narrows as the user
 * types.
 */
package com.huawei.itv.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.LinkedList;

public class PhoneUtil extends Thread {

	/**
	 * Shared by every instance and filled only while null, so a later instance reuses whatever the
	 * first load produced, even if its justCT flag differs.
	 */
	private static LinkedList<People> lst;

	private Activity activity;
	private String title = "";
	private String noContactTitle = "";
	private String noContactMsg = "";
	/**
	 * Built on the handler's thread by createDialog() and null until the background load finishes;
	 * show() uses that to choose between the picker and the progress dialog.
	 */
	private AlertDialog alDialog;
	/**
	 * Stays null when no contacts were found, which makes createDialog() build the empty-message
	 * layout instead of the list.
	 */
	private PeopleAdapter pAdapter;

	private boolean justCT;

	/**
	 * Set only by show() when the picker isn't ready yet; createDialog() dismisses it and shows
	 * the picker in its place.
	 */
	ProgressDialog pd;
	private PhoneUtilListener listener;

	private Handler handler;

	private EditText et;

	private String hint = "输入名字、拼音、拼音缩写或者号码过滤";
	private TextView noContactText;

	public PhoneUtil(Activity activity, boolean justCT) {
		this.activity = activity;
		this.justCT = justCT;
		handler = new Handler();
		// createDialog() runs later as a posted message, so setDialogInfo() and the listener set
		// in the same UI-thread code right after construction are still seen when the dialog is
		// built.
		start();
	}

	public void setDialogInfo(String title, String noContactTitle,
			String noContactMsg) {
		this.title = title;
		this.noContactTitle = noContactTitle;
		this.noContactMsg = noContactMsg;
	}

	@Override
	public void run() {
		if (lst == null || lst.size() < 0) {
			// The query runs on this worker thread so reading the contacts provider doesn't block
			// the UI.
			lst = justCT ? getCTContact(activity) : getAllContact(activity);
		}
		// Dialog creation touches views, so it is posted back to the handler's thread rather than
		// run here.
		handler.post(new Runnable() {
			public void run() {
				createDialog();
			}
		});

	}

	private void createDialog() {

		if (lst != null && lst.size() > 0) {
			pAdapter = new PeopleAdapter(activity, lst);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		View content = null;
		if (pAdapter != null) {
			builder.setTitle(title);
			ListView l = new ListView(activity);
			l.setBackgroundColor(0xff666666);
			l.setCacheColorHint(0);
			l.setAdapter(pAdapter);
			l.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Reads from the adapter's filtered list, so the position matches the row
					// actually shown after filtering.
					People p = pAdapter.pList.get(position);
					alDialog.dismiss();
					if (listener != null) {
						listener.onPhoneSelected(p);
					}
				}

			});
			LinearLayout li = new LinearLayout(activity);
			li.setOrientation(LinearLayout.VERTICAL);
			li.setPadding(5, 5, 5, 5);
			li.setBackgroundColor(0xff666666);
			et = new EditText(activity);
			et.setHint(hint);
			// Defers hint sizing until the field has been laid out; see sizeR.
			et.post(sizeR);
			et.addTextChangedListener(new TextWatcher() {

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Every keystroke re-filters the whole contact list.
					pAdapter.filterPinyin(s.toString());
				}

				public void afterTextChanged(Editable s) {
				}
			});
			li.addView(et);
			li.addView(l);
			content = li;
		} else {
			builder.setTitle(noContactTitle);
			noContactText = new TextView(activity);
			noContactText.setText(noContactMsg);
			noContactText.setTextColor(0xffffffff);
			noContactText.setPadding(20, 20, 20, 20);
			content = noContactText;
			// With no contacts, the OK button reports null so the caller still gets a callback.
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							if (listener != null) {
								listener.onPhoneSelected(null);
							}
						}
					});
		}
		builder.setView(content);
		alDialog = builder.create();

		// The picker only appears here when show() was called first; otherwise it waits for the
		// next show().
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
			alDialog.show();
		}

	}

	public void setOnPhoneSelectedListener(PhoneUtilListener listener) {
		this.listener = listener;
	}

	/**
	 * Reposts itself until the field has a width. It then raises the text size from 1 upward and
	 * stops at the first size whose hint measures more than 85% of the field; if no size reaches
	 * that, it ends at 99. For a 400 px field it stops once the hint is wider than 340 px.
	 */
	Runnable sizeR = new Runnable() {

		@Override
		public void run() {
			int w = et.getWidth();
			if (w < 1) {
				et.post(sizeR);
			} else {
				for (int i = 1; i < 100; i++) {
					et.setTextSize(i);
					float tW = et.getPaint().measureText(hint);
					if (tW > 0.85f * w) {
						break;
					}

				}

			}

		}
	};

	/**
	 * 只获取电信的号码
	 */
	public static LinkedList<People> getCTContact(Activity activity) {
		return getContact(activity, true);
	}

	/**
	 * 获取所有号码
	 */
	public static LinkedList<People> getAllContact(Activity activity) {
		return getContact(activity, false);
	}

	public static LinkedList<People> getContact(Activity activity,
			boolean justCT) {
		LinkedList<People> pList = new LinkedList<People>();
		// Yields one row per phone number, ordered by data row id before the name sort below.
		Cursor cursor = activity.managedQuery(Phone.CONTENT_URI, new String[] {
				Phone.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME },
				null, null, Phone._ID);
		int line = 0;

		int numberIndex = cursor.getColumnIndex(Phone.NUMBER);
		int nameIndex = cursor
				.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
		while (cursor.moveToNext()) {
			line++;
			String number, name;
			number = null;
			name = null;
			// Any failure is swallowed, which can leave name or number null or only partly
			// cleaned; in the all-contacts mode such a row is still added.
			try {
				name = cursor.getString(nameIndex);
				number = cursor.getString(numberIndex);
				// Strips separators, so "+1 234-5678" becomes "12345678".
				number = number.replace(" ", "");
				number = number.replace("-", "");
				number = number.replace("+", "");
				if (justCT) {
					number = ItvTextUtil.getAvalibleMobile(number);
				}

			} catch (Exception e) {
			}

			if (justCT) {
				boolean avaliable = false;
				// Keeps only results of exactly 11 characters; a null result is dropped.
				if (number != null && number.length() == 11) {
					avaliable = true;
				}
				if (avaliable) {
					pList.add(new People(name, number));
				}
			} else {
				pList.add(new People(name, number));
			}

		}// end while

		// The cursor comes from managedQuery, so only older SDKs close it here; newer ones leave
		// it to the activity that manages it.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			cursor.close();
		}
		// Sorts with People.compareTo, that is, ItvTextUtil.compareString on the names.
		Collections.sort(pList);
		return pList;
	}

	public void show() {
		if (et != null) {
			// Clearing the field fires onTextChanged, which resets the filter to the full list
			// before the picker reappears.
			et.setText("");
		}
		if (alDialog != null) {
			alDialog.show();
		} else {
			pd = new ProgressDialog(activity);
			pd.setMessage("通讯录加载中，请稍候！");
			pd.show();
		}
	}

	/**
	 * One contact entry; the pinyin forms of the name are computed once, at construction, for
	 * filtering.
	 */
	public static class People implements Comparable<People> {
		private String name;
		private String number;
		private String namePinyin;
		private String namePinyinShort;

		public People(String name, String number) {
			this.name = name;
			this.number = number;
			// setName() doesn't recompute these, so filtering keeps matching against the name
			// passed to the constructor.
			namePinyin = ItvTextUtil.getPingYin(name);
			namePinyinShort = ItvTextUtil.getPingYinForShort(name);
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}

		@Override
		public String toString() {

			// Serves as the row text in the picker; a null part becomes an empty string, so a
			// nameless entry shows a leading space.
			return (name == null ? "" : name) + " "
					+ (number == null ? "" : number);
		}

		@Override
		public int compareTo(People o) {
			return ItvTextUtil.compareString(name, o.name);
		}
	}

	public static class PeopleAdapter extends BaseAdapter {

		/**
		 * Rows currently shown, while allList keeps the unfiltered set; both are copies, so
		 * filtering never changes the shared static list.
		 */
		LinkedList<People> pList = new LinkedList<People>();
		LinkedList<People> allList = new LinkedList<People>();

		Context context;

		public PeopleAdapter(Context context, LinkedList<People> pList) {
			this.pList.addAll(pList);
			this.allList.addAll(pList);
			this.context = context;
		}

		@Override
		public int getCount() {
			return pList == null ? 0 : pList.size();
		}

		/**
		 * Matches the lowercased query as a substring against the full pinyin, short pinyin,
		 * number and name, keeping an entry if any one of them matches; "138", for example, keeps
		 * every number containing 138. A null or empty query restores every entry.
		 */
		public void filterPinyin(String pinyinOrPhone) {
			pList.clear();
			if (pinyinOrPhone == null || pinyinOrPhone.length() < 1) {
				pList.addAll(allList);
				notifyDataSetChanged();
				return;
			}
			pinyinOrPhone = pinyinOrPhone.toLowerCase();
			for (People p : allList) {
				boolean pyCon = false;
				boolean pySCon = false;
				boolean phoneCon = false;
				boolean nameCon = false;

				if (p.namePinyin != null) {
					pyCon = p.namePinyin.toLowerCase()
							.contains(pinyinOrPhone);
				}
				if (p.namePinyinShort != null) {
					pySCon = p.namePinyinShort.toLowerCase().contains(
							pinyinOrPhone);
				}
				if (p.number != null) {
					phoneCon = p.number.toLowerCase().contains(pinyinOrPhone);
				}
				if (p.name != null) {
					nameCon = p.name.toLowerCase().contains(pinyinOrPhone);
				}

				if (pyCon || pySCon || phoneCon || nameCon) {
					pList.add(p);
				}

			}
			notifyDataSetChanged();

		}

		public Object getItem(int position) {
			return pList == null ? null : pList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			TextView t = null;
			if (convertView == null) {
				t = new TextView(context);
				convertView = t;
			} else {
				// Rows are only ever the plain TextViews created above, so a recycled view can be
				// cast directly.
				t = (TextView) convertView;
			}
			People p = pList.get(position);
			t.setText(p.toString());
			t.setPadding(20, 20, 20, 20);
			t.setTextColor(0xffffffff);

			return convertView;
		}

	}

	public interface PhoneUtilListener {
		/**
		 * Receives null when no contacts were found and the user confirmed the message.
		 */
		public void onPhoneSelected(People p);
	}

}
