/*
 * Shows one notice at a time from a list handed over in the intent, with previous and next arrows
 * to step through it. initializeParams reads the list and the start position, and
 * initializeComponents needs both to decide which arrows to hide. Each time a notice is shown a
 * new DataLoadingTask runs. Its onPreExecute fills the title and content from the current Gonggao
 * and shows a default picture, the background step loads that notice's image from its URL, and
 * onPostExecute swaps the image in. The current notice sits in a shared field that every task step
 * reads.
 */
package com.huawei.itv.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.itv.ItvBaseActivity;
import com.huawei.itv.bitmap.BitmapAsyncLoader;
import com.huawei.itv.model.Gonggao;
import com.huawei.itv.xml.openapi.XMLHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * activity of show notice
 */
public class ItvGonggao extends ItvBaseActivity implements View.OnClickListener {
	private TextView name;
	private TextView tv;
	private ImageView iv;
	private List<Object> list = new ArrayList<Object>();
	/**
	 * Index into list of the notice on screen; onClick keeps it between 0 and list.size()-1.
	 */
	private Integer position;
	private ImageView priovus;
	private ImageView next;
	private Gonggao gonggao;

	/**
	 * set contents and view.
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.gonggao);
	}

	/**
	 * initialize components
	 */
	@Override
	protected void initializeComponents() {
		
		TextView _title = (TextView) findViewById(R.id.title);
		_title.setText(getString(R.string.title_19));

		priovus = (ImageView) findViewById(R.id.priovus);
		priovus.setOnClickListener(this);

		next = (ImageView) findViewById(R.id.next);
		next.setOnClickListener(this);

		// With a single notice, position 0 is also the last index, so both arrows are hidden.
		if (position == 0) {
			priovus.setVisibility(View.INVISIBLE);
		}
		if (position == list.size() - 1) {
			next.setVisibility(View.INVISIBLE);
		}
		iv = (ImageView) findViewById(R.id.haibao);
		iv.setBackgroundResource(R.drawable.default1);
		tv = (TextView) findViewById(R.id.gonggao);
		name = (TextView) findViewById(R.id.name);

	}

	/**
	 * initialize the params
	 */
	@Override
	protected void initializeParams() {
		XMLHandler handler = (XMLHandler) getIntent().getSerializableExtra(
				"handler");
		list.addAll(handler.getList());
		position = (Integer) getIntent().getSerializableExtra("position");
	}

	/**
	 * load data here
	 */
	@Override
	protected void loadApplicationData() {
		
		DataLoadingTask task = new DataLoadingTask();
		task.execute();
	}

	/**
	 * handle the previous and next buttons
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.priovus) {
			// Clicks are clamped at the ends, so a click there reloads the same notice.
			if (position > 0) {
				position--;
			}
			if (position == 0) {
				priovus.setVisibility(View.INVISIBLE);
			}
			if (position < list.size() - 1) {
				next.setVisibility(View.VISIBLE);
			}
			DataLoadingTask task = new DataLoadingTask();
			task.execute();
		}
		if (v.getId() == R.id.next) {
			// For example, with three notices at index 1, next moves to 2, hides the next arrow
			// and shows the previous one.
			if (position < list.size() - 1) {
				position++;
			}
			if (position > 0) {
				priovus.setVisibility(View.VISIBLE);
			}
			if (position == list.size() - 1) {
				next.setVisibility(View.INVISIBLE);
			}
			DataLoadingTask task = new DataLoadingTask();
			task.execute();
		}
	}
	
	
	/**
	 * load images
	 *
	 */
	private class DataLoadingTask extends AsyncTask<String, Integer, Object> {

		@Override
		protected void onPreExecute() {
			// This runs on the UI thread before doInBackground, so the notice is chosen before its
			// URL is read.
			gonggao = (Gonggao) list.get(position);
			tv.setText(gonggao.getContent());
			name.setText(gonggao.getTitle());
			// The default image is shown while the new picture loads; the last picture is removed.
			iv.setImageDrawable(null);
			iv.setBackgroundResource(R.drawable.default1);
		}

		@Override
		protected Object doInBackground(String... params) {
			Object _bitmap = null;
			try {
				_bitmap = BitmapAsyncLoader.load(gonggao.getUrl());
			} catch (Exception e) {
				_bitmap = e;
			}
			return _bitmap;
		}

		/**
		 * show the loaded image
		 */
		protected void onPostExecute(Object obj) {
			// Failures and results that are not bitmaps keep the default picture. A loaded bitmap
			// replaces the background with transparent so the default no longer shows behind the
			// image.
			if (obj instanceof Exception) {
				iv.setBackgroundResource(R.drawable.default1);
			} else if ((obj instanceof Bitmap) && (obj != null)) {
				Bitmap bitMap = (Bitmap) obj;
				iv.setImageBitmap(bitMap);
				iv.setBackgroundColor(Color.TRANSPARENT);
			} else {
				iv.setBackgroundResource(R.drawable.default1);
			}
		}
	}
}
