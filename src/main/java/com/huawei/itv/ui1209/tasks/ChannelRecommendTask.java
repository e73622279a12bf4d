/*
 * A background thread that keeps fetching recommended live channels until a usable result arrives.
 * Each attempt's result, or the exception it threw, goes to every given fragment through fillLive.
 * After a failed attempt the thread waits until continueLoad is called, then tries again.
 */
package com.huawei.itv.ui1209.tasks;

import android.os.Handler;
import android.os.Message;

import com.huawei.itv.dao.DataServices;
import com.huawei.itv.ui1209.ItvFragment;
import com.huawei.itv.xml.openapi.XMLHandler;

public class ChannelRecommendTask extends Thread {
	private Object result;
	private boolean resAvailable = false;
	/** Set by continueLoad, so a retry asked for before the thread waits is not lost. */
	private boolean retry = false;

	/**
	 * The Handler is created when the task is constructed, so it binds to that thread's Looper and
	 * fillLive runs on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			for (ItvFragment fg : fgs) {
				fg.fillLive(result);
			}
		}
	};

	ItvFragment[] fgs;

	public ChannelRecommendTask(ItvFragment... fg) {
		this.fgs = fg;
	}

	@Override
	public void run() {
		while (!resAvailable) {
			try {
				result = DataServices.getCommendChannel();
			} catch (Exception e) {
				result = e;
			}
			handler.sendMessage(new Message());
			resAvailable = XMLHandler.isAvailableXMLHandler(result);
			if (!resAvailable) {
				synchronized (this) {
					try {
						if (!retry)
							this.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					retry = false;
				}
			}
		}
	}

	public void continueLoad() {
		synchronized (this) {
			retry = true;
			notifyAll();
		}
	}
}
