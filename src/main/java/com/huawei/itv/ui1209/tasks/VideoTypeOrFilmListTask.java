/*
 * Loads a node's child categories or one page of its films, chosen by contentType, and forwards
 * each raw result to a VideoOrFileListLoaded listener instead of updating a list. Film mode is
 * multi-page, so the base loop waits between pages. Category mode is single-page. No ListView is
 * attached, so the footer views the base creates are never added to a list.
 */
package com.huawei.itv.ui1209.tasks;

import android.content.Context;
import android.os.Bundle;

import com.huawei.itv.dao.DataOpenAPI;
import com.huawei.itv.model.Node;
import com.huawei.itv.util.ItvURL;
import com.huawei.itv.xml.openapi.XMLHandler;

public class VideoTypeOrFilmListTask extends ListViewDataLoadTask {

	public interface VideoOrFileListLoaded {
		public void dataLoaded(String contentType, Node node, Object res);
	}

	public static final String CONTENT_TYPE_CATEGORY = "category";
	public static final String CONTENT_TYPE_FILM = "film";
	/**
	 * Same page size as the base class, so callers such as the checker can detect a short last
	 * page.
	 */
	public static final int MAX_RESULT = 10;

	private Node node;
	VideoOrFileListLoaded loadListner;
	private String contentType;

	public VideoTypeOrFilmListTask(VideoOrFileListLoaded loadListner, int index,
			Node node, String contentType, Context context) {
		// Only the film type runs as multi-page.
		super(context, null, CONTENT_TYPE_FILM.equals(contentType));
		this.loadListner = loadListner;
		this.node = node;
		this.contentType = contentType;
	}

	@Override
	public Object getListData(int startIndex, int maxResult) {
		Object result = null;
		try {
			String cid = node.getCid();
			XMLHandler handler = null;
			// Any content type other than film loads child categories through getNodes with the
			// cid parameter.
			if (CONTENT_TYPE_FILM.equals(contentType)) {
				StringBuffer url = new StringBuffer();
				url.append(ItvURL.OPENAPI_BASE_URL());
				url.append("/category/");
				url.append(cid);
				// The base passes a 1-based index and the server start is zero-based, as in
				// FilmTask: page 1 gives start-index=10.
				url.append("/contents?start-index=");
				url.append(startIndex - 1);
				url.append("&max-results=");
				url.append(maxResult);

				handler = DataOpenAPI.getContents(null, url.toString(), null,
						false);
			} else {
				Bundle params = new Bundle();
				params.putString("cid", cid);
				handler = DataOpenAPI.getNodes(null, "", params);
			}
			result = handler;
		} catch (Exception e) {
			result = e;
		}
		return result;
	}

	/**
	 * Replaces the base UI handling completely. Every result, null included, goes to the listener
	 * on the Handler's thread, and the base data list and dataLoaded are never used.
	 */
	protected void onProgressUpdate(Object result) {
		if (loadListner != null) {
			loadListner.dataLoaded(contentType, node, result);
		}
	}

	@Override
	public void dataLoaded(XMLHandler handler) {
		// 结果由onProgressUpdate交给监听器处理
	}

	/**
	 * True once a usable page has moved the page counter. A category task never advances it,
	 * because a single-page success ends run() without reaching the increment.
	 */
	public boolean notFirst() {
		return this.getIndex() > 0;
	}

	public int getIndex() {
		return page;
	}
}
