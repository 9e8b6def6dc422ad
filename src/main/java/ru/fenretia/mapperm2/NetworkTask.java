/*
 * AsyncTask base whose String result goes through a no-op handleResponse hook.
 */
package ru.fenretia.mapperm2;

import android.content.Context;
import android.os.AsyncTask;

public abstract class NetworkTask extends AsyncTask<String, Integer, String> {

	protected void handleResponse(Context context, String result) {}

}
