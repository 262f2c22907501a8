/*
 * Runs the word-list download off the main thread. onPreExecute shows an indeterminate progress
 * dialog. doInBackground streams the HTTP body into a fixed file in external storage.
 * onPostExecute, back on the main thread, dismisses the dialog and either reports failure or saves
 * the path in the saved_vars preferences. A failed download never touches a path saved earlier.
 */
package com.pririlio.typer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the word list from the words_url setting into external storage and stores the file's
 * path under "wordsFileLocation". A GameSelection that started it is rebuilt afterwards, since it
 * reads that path only in onCreate.
 */
public class WordsDownloadTask extends AsyncTask<Void, Void, File> {

    private final Activity activity;
    private final String address;
    private ProgressDialog progressDialog;

    public WordsDownloadTask(Activity activity) {
        this.activity = activity;
        // The address is read in the constructor, before the task runs, so doInBackground never
        // reads resources.
        this.address = activity.getString(R.string.words_url);
    }

    @Override
    protected void onPreExecute() {
        // Shown before the background work starts, so onPostExecute always has a dialog to
        // dismiss.
        progressDialog = ProgressDialog.show(activity, "Words", "Downloading the words...", true);
        if (activity instanceof MainActivity) {
            // MainActivity dismisses it in onDestroy.
            ((MainActivity) activity).progressDialog = progressDialog;
        }
    }

    /** Returns the downloaded file, or null when the server can't be reached or answers an error. */
    @Override
    protected File doInBackground(Void... nothing) {
        // The same name under the storage root is used every time, so each download overwrites the
        // last file.
        File file = new File(Environment.getExternalStorageDirectory(), MainActivity.wordsFileName);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            try {
                // Any status other than 200, such as 404, counts as failure before the file is
                // opened.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.d("WordsDownload", "The server answered " + connection.getResponseCode());
                    return null;
                }
                // The result of mkdirs is ignored; a directory that still is missing shows up as
                // an IOException from FileOutputStream.
                file.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    // Copies in 8192-byte chunks and writes only the count just read, so a short
                    // last read adds no stale bytes.
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                return file;
            } finally {
                // Runs after the success return and after the error-status return alike.
                connection.disconnect();
            }
        } catch (IOException e) {
            // Covers an unreachable server and failed reads or writes. In every such case null is
            // returned and no path is saved.
            Log.d("WordsDownload", "Download failed: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        progressDialog.dismiss();
        if (file == null) {
            Toast.makeText(activity, "The words could not be downloaded", Toast.LENGTH_LONG).show();
            return;
        }
        // apply writes to disk later, but the in-memory preferences already hold the new path when
        // the activity is rebuilt.
        activity.getSharedPreferences("saved_vars", Context.MODE_PRIVATE).edit()
                .putString("wordsFileLocation", file.getAbsolutePath()).apply();
        Toast.makeText(activity, "Words downloaded", Toast.LENGTH_SHORT).show();
        if (activity instanceof GameSelection) {
            activity.recreate();
        }
    }
}
