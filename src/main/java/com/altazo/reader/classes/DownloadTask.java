package com.altazo.reader.classes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;

import com.altazo.reader.R;
import com.altazo.reader.database.VolleyCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file: execute(url, fileName, dirName) saves url into
 * getDir(dirName)/fileName, then calls callBack.onSuccess() on the UI thread. A failed download
 * leaves no file and no callback.
 */
public class DownloadTask extends AsyncTask<String, Void, Boolean> {
    private Context context;
    private VolleyCallBack callBack;
    private ProgressDialog dialog;

    public DownloadTask(Context context, VolleyCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        // The dialog needs an activity; the context may be a wrapper around one.
        Context c = context;
        while (!(c instanceof Activity) && c instanceof ContextWrapper)
            c = ((ContextWrapper) c).getBaseContext();
        if (c instanceof Activity) {
            dialog = new ProgressDialog(c);
            dialog.setMessage(c.getString(R.string.downloading));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        File file = new File(context.getDir(params[2], Context.MODE_PRIVATE), params[1]);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            if (connection.getResponseCode() / 100 != 2)
                return false;
            try (InputStream input = connection.getInputStream();
                 OutputStream output = new FileOutputStream(file)) {
                byte[] data = new byte[8192];
                int count;
                while ((count = input.read(data)) != -1)
                    output.write(data, 0, count);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A partial file would be taken for a complete one next time.
            file.delete();
            return false;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        if (success)
            callBack.onSuccess();
    }
}
