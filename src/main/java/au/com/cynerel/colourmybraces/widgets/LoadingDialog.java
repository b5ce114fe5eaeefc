package au.com.cynerel.colourmybraces.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;

/**
 * An AsyncTask that shows a progress dialog with a message while it runs. The dialog appears
 * after the delay set by setDelayTime, so a quick task shows none; subclasses that override
 * onPostExecute or onCancelled call through to dismiss it.
 */
public abstract class LoadingDialog<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private static final int DEFAULT_DELAY_TIME = 500; // ms

	/**
	 * Bound to the constructing thread's looper, so the task must be built on the main thread.
	 */
	private final Handler mHandler = new Handler();

	private final ProgressDialog mDialog;

	private int mDelayTime = DEFAULT_DELAY_TIME;

	private final Runnable mShowDialog = new Runnable() {

		@Override
		public void run() {
			mDialog.show();
		}
	};

	/**
	 * @param cancelable whether the person may cancel the task by cancelling the dialog
	 */
	public LoadingDialog(Context context, int messageId, boolean cancelable) {
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(context.getString(messageId));
		mDialog.setIndeterminate(true);
		mDialog.setCancelable(cancelable);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling runs onCancelled instead of onPostExecute, which still dismisses.
				cancel(true);
			}
		});
	}

	/**
	 * @param delayTime ms from the start of the task before the dialog shows
	 */
	public void setDelayTime(int delayTime) {
		mDelayTime = delayTime;
	}

	@Override
	protected void onPreExecute() {
		// If the task ends within the delay, dismiss removes this post and no dialog ever shows.
		mHandler.postDelayed(mShowDialog, mDelayTime);
	}

	@Override
	protected void onPostExecute(Result result) {
		dismiss();
	}

	@Override
	protected void onCancelled() {
		dismiss();
	}

	private void dismiss() {
		// Removing the post first stops a pending show from opening the dialog after the task is
		// done.
		mHandler.removeCallbacks(mShowDialog);
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
