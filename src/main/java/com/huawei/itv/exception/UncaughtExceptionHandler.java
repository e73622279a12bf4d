package com.huawei.itv.exception;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.huawei.itv.util.ItvMessage;

public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Context context;
	public UncaughtExceptionHandler(Context context) {
		this.context = context;
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, so the
	 * message is shown on that thread and not on the failing one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Throwable exception = (Throwable) msg.obj;
			ItvMessage.setMessage(exception.getMessage(),context);
		}
	};

	/** The default handler met at construction, which ends the process when a looper thread dies. */
	private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		// The handler's own thread loops no more, so a message to it would never be shown.
		if (thread == handler.getLooper().getThread() && defaultHandler != null) {
			defaultHandler.uncaughtException(thread, exception);
			return;
		}
		Message message = new Message();
		message.obj = exception;
		handler.sendMessage(message);
	}
}
