/*
 * Runs a paged list load on its own thread and hands each result back through a Handler, showing
 * loading, "more" and reload text on a footer view inflated from the loading layout. execute()
 * starts the thread once. run() calls the subclass's getListData, posts the result, and then, in
 * multi-page mode or after a failure, waits on the task's monitor. continueLoad() (also triggered
 * by clicking the footer) or postTaskExit() wakes it. onProgressUpdate appends usable results to
 * data before calling dataLoaded. postTaskExit() is the only way a waiting thread returns.
 */
package com.huawei.itv.ui1209.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.itv.adapter.FilmAdapter;
import com.huawei.itv.view.R;
import com.huawei.itv.xml.openapi.XMLHandler;

import java.util.LinkedList;
import java.util.List;

/**
 * ListView数据加载的Task。<br>
 * 在子线程中调用{@link #getListData(int, int)}加载数据，结果通过Handler交回UI线程，
 * 并在ListView的脚标（loading视图）上显示加载状态。<br>
 * 多页模式下，点击脚标后继续加载下一页。
 */
public abstract class ListViewDataLoadTask extends Thread implements
		View.OnClickListener {
	/** 每页加载的记录数 */
	private static final int MAX_RESULT = 10;
	/** 当前加载页码 */
	protected int page = 0;
	/** 标志该任务是否已经被执行 */
	private boolean executed = false;
	/** 标志该任务是否应该退出 */
	protected boolean exit = false;
	/** 标志已请求继续加载，在线程等待之前请求的也不会丢失 */
	private boolean goOn = false;

	protected Context context;
	protected ListView listView;
	/**
	 * blankAdapter is placed on the ListView whenever no loaded adapter is attached: in the
	 * constructor, in setListView before the first result, and in clearUICallBacks.
	 */
	protected BaseAdapter adapter, blankAdapter = new FilmAdapter(null);
	/**
	 * Holds every item from every usable result, page after page; it becomes null in postTaskExit.
	 */
	private LinkedList<Object> data = new LinkedList<Object>();
	protected View loading;
	protected TextView info;
	protected ProgressBar pBar;
	private boolean isMultiPage;

	/**
	 * Created with no Looper argument, so it delivers to the thread that constructed the task;
	 * onProgressUpdate touches views and relies on that being the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ListViewDataLoadTask.this.onProgressUpdate(msg.obj);
		}
	};

	/**
	 * 构造器
	 * 
	 * @param context
	 *            上下文
	 * @param listView
	 *            主视图ListView，可为null
	 * @param isMultiPage
	 *            是否分页加载
	 */
	public ListViewDataLoadTask(Context context, ListView listView,
			boolean isMultiPage) {
		this.listView = listView;
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.loading = inflater.inflate(R.layout.loading, null);
		info = (TextView) loading.findViewById(R.id.info);
		pBar = (ProgressBar) loading.findViewById(R.id.pBar);
		this.isMultiPage = isMultiPage;
		if (listView != null) {
			// The footer is added before blankAdapter is set, so the list shows it while the first
			// page loads.
			listView.addFooterView(loading);
			if (listView.getAdapter() == null)
				listView.setAdapter(blankAdapter);
		}
	}

	/**
	 * Re-attaches the task to another ListView. If a result already built the adapter, the loaded
	 * rows are shown again. Otherwise the footer and loading text are restored as at construction.
	 */
	public void setListView(ListView list) {
		this.listView = list;
		if (adapter != null) {
			// 显示脚标,并追加数据
			if (isMultiPage && data.size()>=MAX_RESULT) {
				listView.addFooterView(loading);
			}
			listView.setAdapter(adapter);
			if (adapter instanceof FilmAdapter) {
				((FilmAdapter) adapter).setListView(listView);
			}
			adapter.notifyDataSetChanged();
		} else {
			listView.addFooterView(loading);
			listView.setAdapter(blankAdapter);
			pBar.setVisibility(View.VISIBLE);
			info.setVisibility(View.VISIBLE);
			info.setText(R.string.text_main_loading);
			loading.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called on the caller's thread by execute() before the worker starts.
	 */
	protected void onPreExecute() {
		pBar.setVisibility(View.VISIBLE);
		info.setVisibility(View.VISIBLE);
		info.setText(R.string.text_main_loading);
		loading.setVisibility(View.VISIBLE);
	}

	/**
	 * 检查并执行Task。
	 */
	public void execute() {
		// A Thread can be started only once, so a second execute() call does nothing.
		if (!executed) {
			executed = true;
			onPreExecute();
			this.start();
		}
	}

	/**
	 * 加载完成或被清除后执行（让任务结束),一定要调用。
	 */
	public void postTaskExit() {
		// exit is set before the views are nulled, because a result still queued in the Handler
		// reaches onProgressUpdate, which checks exit before touching them.
		exit = true;
		listView = null;
		context = null;
		loading = null;
		info = null;
		pBar = null;
		blankAdapter = null;
		adapter = null;
		data = null;
		// Wakes a thread waiting in run(), which then returns.
		synchronized (this) {
			notifyAll();
		}
	}
	
	/**
	 * Moves a result from the worker thread to the Handler's thread, where handleMessage passes it
	 * to onProgressUpdate.
	 */
	private void publishProgress(Object result) {
		Message message = new Message();
		message.obj = result;
		handler.sendMessage(message);
	}

	public void run() {
		while (true) {
			// The start index is 1-based. Page 0 asks for records from 1 and page 2 from 21, each
			// with 10 records.
			Object result = getListData(page * MAX_RESULT + 1, MAX_RESULT);
			publishProgress(result);

			// Multi-page tasks and failed loads wait here until continueLoad() or postTaskExit()
			// calls notifyAll().
			// A single-page success ends the thread.
			if (isMultiPage || result instanceof Exception) {
				synchronized (this) {
					try {
						// An exit or a continueLoad() that came while loading leaves nothing to
						// wait for.
						if (!exit && !goOn)
							wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Clearing goOn means the next wait needs a fresh continueLoad().
					goOn = false;
					if (exit)
						return;
					// The page advances only after a usable result. After an Exception the same
					// page is fetched again once continued.
					if (XMLHandler.isAvailableXMLHandler(result))
						page++;
				}
			} else
				return;
		}
	}

	/**
	 * Runs on the Handler's thread. A null result, or any result after exit, changes nothing.
	 */
	protected void onProgressUpdate(Object result) {
		// 更新UI
		if (result != null && !exit) {
			if (XMLHandler.isAvailableXMLHandler(result)) {
				XMLHandler handler = (XMLHandler) result;
				data.addAll(handler.getList());
				if (isMultiPage || listView == null) {
					pBar.setVisibility(View.GONE);
					info.setText("更多>>");
					// A page shorter than 10 items, e.g. 4, is the last one, so the footer is
					// removed and no further click can ask for more.
					if (handler.getList().size() < MAX_RESULT && listView != null) {
						listView.removeFooterView(loading);
					}
				} else {
					pBar.setVisibility(View.INVISIBLE);
				}
				// A single-page load with a list has nothing more to fetch, so its footer is
				// hidden and removed.
				if (!isMultiPage && listView != null) {
					loading.setVisibility(View.INVISIBLE);
					listView.removeFooterView(loading);
				}
				dataLoaded(handler);
				loading.setOnClickListener(this);
			} else {
				// A failure keeps the footer clickable. The click calls continueLoad(), which
				// wakes run() to retry the same page.
				if (result instanceof Exception) {
					info.setText(R.string.text_main_fail_reload);
					pBar.setVisibility(View.GONE);
					loading.setOnClickListener(this);
				} else {
					// Any other non-null result shows noDataMsg and stops footer clicks, and run()
					// stays waiting.
					info.setText(noDataMsg);
					pBar.setVisibility(View.GONE);
					loading.setOnClickListener(null);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		continueLoad();
	}

	/**
	 * Touches views, so it must be called on the UI thread and before postTaskExit() nulls them.
	 * Clicks are turned off until the next result sets the listener again.
	 */
	public void continueLoad(){
		loading.setOnClickListener(null);
		pBar.setVisibility(View.VISIBLE);
		info.setVisibility(View.VISIBLE);
		info.setText("正在加载,请稍候…");
		loading.setVisibility(View.VISIBLE);
		synchronized (this) {
			goOn = true;
			notifyAll();
		}
	}
	
	/**
	 * 清除UI事件响应：移除脚标并解除与ListView的关联。
	 */
	public void clearUICallBacks() {
		// Detaches the task from its list. Once listView is null, later results still update the
		// footer views but leave the list alone.
		if (listView != null) {
			try {
				listView.removeFooterView(loading);
			} catch (Exception e) {
				e.printStackTrace();
			}
			listView.setAdapter(blankAdapter);
			listView = null;
		}
	}


	/**
	 * 获取数据，该方法会在子线程中开始被调用。<br>
	 * 
	 * @param startIndex
	 *            起始记录索引
	 * @param maxResult
	 *            记录数目
	 * 
	 * @return 加载结果（XMLHandler）或加载时发生的异常
	 */
	public abstract Object getListData(int startIndex, int maxResult);

	/***
	 * 数据加载完成
	 */
	public abstract void dataLoaded(XMLHandler handler);
	/**
	 * Returns the live list, not a copy, so callers see later pages appended; it is null after
	 * postTaskExit().
	 */
	public List<Object> getData() {
		return data;
	}
	
	/**
	 * Shown in the footer when a result is neither usable nor an Exception; setNoDataMessage
	 * replaces it.
	 */
	protected String noDataMsg = "暂无数据！";
	
	public void setNoDataMessage(String noDataMsg) {
		this.noDataMsg = noDataMsg;
	}
}
