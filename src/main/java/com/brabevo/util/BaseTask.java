package com.brabevo.util;

import android.os.AsyncTask;

/**
 * Base of the app's background tasks: work in doInBackground off the UI thread, results and
 * toasts in onPreExecute, onPostExecute and onCancelled on it.
 */
public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
