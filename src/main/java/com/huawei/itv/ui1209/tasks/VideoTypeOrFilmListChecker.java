/*
 * Decides whether a node's list shows sub-categories or films by running a category task and a
 * film task together and acting only once both have reported. A usable category result wins.
 * Otherwise films fill a FilmAdapter with a "more" footer, and each later film page arrives
 * through the same callback. Clicking the footer asks the film task for its next page, or restarts
 * both tasks after a failure.
 */
package com.huawei.itv.ui1209.tasks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.itv.adapter.FilmAdapter;
import com.huawei.itv.adapter.NodeAdapter;
import com.huawei.itv.model.Node;
import com.huawei.itv.view.R;
import com.huawei.itv.xml.openapi.XMLHandler;

import java.util.LinkedList;

public class VideoTypeOrFilmListChecker implements VideoTypeOrFilmListTask.VideoOrFileListLoaded, View.OnClickListener{

	private Object nodeResult;
	private Object filmResult;
	private boolean nodeDone = false;
	private boolean filmDone = false;
	FilmAdapter fAdapter;
	VideoTypeOrFilmListTask filmTask, nodeTask;
	LinkedList<XMLHandler> addedHandler = new LinkedList<XMLHandler>();
	private Node node;
	private ListView listView;
	private Context context;
	public VideoTypeOrFilmListChecker(Node node, ListView listView) {
		this.node = node;
		this.listView = listView;
		// The context comes from the list, so listView must not be null.
		this.context = listView.getContext();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loading = inflater.inflate(R.layout.loading, null);
		listView.addFooterView(loading);
		info = (TextView) loading.findViewById(R.id.info);
		pBar = (ProgressBar) loading.findViewById(R.id.pBar);
	}
	
	public void startLoad() {
		// Both tasks get no list of their own. The category task runs as a single-page load and
		// the film task as a multi-page one.
		nodeTask = new VideoTypeOrFilmListTask(this, 0, node, VideoTypeOrFilmListTask.CONTENT_TYPE_CATEGORY, listView.getContext());
		nodeTask.execute();
		filmTask = new VideoTypeOrFilmListTask(this, 0, node, VideoTypeOrFilmListTask.CONTENT_TYPE_FILM, listView.getContext());
		filmTask.execute();
		
		pBar.setVisibility(View.VISIBLE);
		info.setVisibility(View.VISIBLE);
		info.setText("正在加载,请稍候…");
		loading.setVisibility(View.VISIBLE);
	}

	@Override
	public void dataLoaded(String contentType, Node node, Object res) {
		// Any content type other than category is treated as the film result.
		if (VideoTypeOrFilmListTask.CONTENT_TYPE_CATEGORY.equals(contentType)) {
			nodeResult = res;
			nodeDone = true;
		} else {
			filmResult = res;
			filmDone = true;
		}
		
		// Nothing is shown until both flags are set. If films report first, the result is kept
		// until the categories arrive. Later film pages find nodeDone still true and are handled
		// at once.
		if (nodeDone && filmDone) {
			// A usable category list replaces any film data and removes the footer, so no film
			// paging follows.
			if (XMLHandler.isAvailableXMLHandler(nodeResult)) {
				XMLHandler handler = (XMLHandler) nodeResult;
					NodeAdapter nAdapter = new NodeAdapter(context);
					listView.setAdapter(nAdapter);
				nAdapter.setList(handler.getList());
				nAdapter.notifyDataSetChanged();
				listView.removeFooterView(loading);
				
			} else if (XMLHandler.isAvailableXMLHandler(filmResult)) {
				XMLHandler handler = (XMLHandler) filmResult;
					// The adapter is created on the first film page and reused, so later pages are
					// appended by addList.
					if (fAdapter == null) {
						fAdapter = new FilmAdapter(context);
						listView.setAdapter(fAdapter);
					}
					pBar.setVisibility(View.GONE);
					info.setText("更多>>");
					loading.setOnClickListener(this);
					
					// Fewer than 10 items, e.g. 6, means this was the last page, so the footer is
					// removed.
					if (handler.getList().size() < VideoTypeOrFilmListTask.MAX_RESULT) {
						listView.removeFooterView(loading);
					}
					fAdapter.addList(handler.getList());
					fAdapter.setListView(listView);
					fAdapter.notifyDataSetChanged();
				
			} else {
				if ((filmResult !=null) && (filmResult instanceof XMLHandler)
						&& (nodeResult !=null) && (nodeResult instanceof XMLHandler)) {
					// Both tasks still on page 0 means the very first load found nothing.
					// Otherwise an empty later film page just hides the footer.
					if (!nodeTask.notFirst()
							&& !filmTask.notFirst()) {
						info.setText("该分类下暂无数据！");
						pBar.setVisibility(View.GONE);
						loading.setOnClickListener(null);
					} else {
						loading.setVisibility(View.GONE);
					}
				} else {
					// At least one result is not an XMLHandler, such as an Exception, so a retry
					// is offered.
					info.setText(R.string.text_main_fail_reload);
					pBar.setVisibility(View.GONE);
					loading.setOnClickListener(this);
				}
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// A usable film result means the film task is waiting for its next page.
		if (XMLHandler.isAvailableXMLHandler(filmResult)) {
			filmTask.continueLoad();
		} else if ((filmResult!=null && filmResult instanceof Exception) || (nodeResult!=null
				&& nodeResult instanceof Exception)) {
			// After a failure both tasks retry their current page. The flags are reset so the pair
			// is awaited again before the list changes.
			filmTask.continueLoad();
			nodeTask.continueLoad();
			nodeDone = false;
			filmDone = false;
		}
		pBar.setVisibility(View.VISIBLE);
		info.setVisibility(View.VISIBLE);
		info.setText("正在加载,请稍候…");
		loading.setVisibility(View.VISIBLE);
	}

	View loading;
	TextView info;
	ProgressBar pBar;
}
