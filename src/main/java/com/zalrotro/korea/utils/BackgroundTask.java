package com.zalrotro.korea.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs compute on a new thread for each execute call and delivers the result to onComplete on the
 * main thread.
 */
public abstract class BackgroundTask<Params, Result> implements Runnable {
	private Params input;
	private Result output;
	/**
	 * Bound to the main looper, so onComplete runs on the UI thread whichever thread called
	 * execute.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			onComplete(output);
		}
	};

	/**
	 * AsyncTask와 동일하게 작업 전에 호출된다.
	 */
	protected abstract void onPreExecute();

	/**
	 * 여기서 실행한다. TimeComsuming이거나 Blocking이 될 코드를 넣으면 된다.
	 */
	protected abstract Result compute(Params input);

	/**
	 * 작업이 끝난 후 UI Thread에서 호출된다. AsyncTask::onPostExecute와 동일하다.
	 */
	protected abstract void onComplete(Result output);

	/**
	 * 작업을 실행한다
	 */
	public final void execute(Params input) {
		this.input = input;

		// Runs on the caller's thread before the worker thread starts.
		this.onPreExecute();

		Thread t = new Thread(this);
		t.start();
	}

	@Override
	public void run() {
		output = this.compute(input);
		handler.sendEmptyMessage(0);
	}
}
