/*
 * Base for loads that run behind a progress dialog. onPreExecute shows a non-cancelable,
 * indeterminate dialog with the loading string, and onPostExecute closes it and hands the result
 * to the subclass's doStuffWithResult on the main thread. Progress values are typed WSError, and
 * showfailMsg toasts the failure string.
 */
package com.ralledor.movieplayer.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralledor.movieplayer.api.WSError;

/**
 * A background load behind a progress dialog with the loading message; doStuffWithResult gets
 * the result once the dialog is gone.
 */
public abstract class LoadingDialog<Params, Result> extends AsyncTask<Params, WSError, Result> {

	private final Activity mActivity;
	private final int mLoadingMsg;
	private final int mFailMsg;
	private ProgressDialog mProgressDialog;

	public LoadingDialog(Activity activity, int loadingMsg, int failMsg) {
		mActivity = activity;
		mLoadingMsg = loadingMsg;
		mFailMsg = failMsg;
	}

	@Override
	public void onPreExecute() {
		mProgressDialog = ProgressDialog.show(mActivity, null, mActivity.getString(mLoadingMsg), true, false);
	}

	@Override
	public void onPostExecute(Result result) {
		// The dialog is only set once onPreExecute has run, hence the null check.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		doStuffWithResult(result);
	}

	public abstract void doStuffWithResult(Result result);

	public void showfailMsg() {
		Toast.makeText(mActivity, mFailMsg, Toast.LENGTH_LONG).show();
	}
}
