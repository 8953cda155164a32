/*
 * Turns the ids in AMainActivity.downloadid into a single DownloadManager query. Each returned row
 * becomes a title, a state word and a readable size, shown in a plain list that falls back to an
 * empty view. The list is built once in onCreate, so it is a snapshot that does not refresh while
 * downloads progress; reopening the screen queries again.
 */
package com.video.odownloader;

import android.app.DownloadManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the downloads queued in this run (AMainActivity.downloadid) as the DownloadManager reports
 * them: title, state and the bytes received so far.
 */
public class AQueue extends AppCompatActivity {

    ArrayList<ADownloadInfo> loadQueue() {
        ArrayList<ADownloadInfo> data = new ArrayList<>();
        // An empty queue returns at once without a query, and the list shows its empty view.
        if (AMainActivity.downloadid.isEmpty()) return data;

        long[] ids = new long[AMainActivity.downloadid.size()];
        // The ids are unboxed into a long[] because setFilterById takes primitive ids.
        for (int i = 0; i < ids.length; i++) ids[i] = AMainActivity.downloadid.get(i);

        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(ids));
        // An id the DownloadManager no longer knows returns no row, so it is simply left out of
        // the list.
        while (cursor.moveToNext()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // A paused download counts as pending.
            String state = status == DownloadManager.STATUS_SUCCESSFUL ? "done"
                    : status == DownloadManager.STATUS_FAILED ? "failed"
                    : status == DownloadManager.STATUS_RUNNING ? "running" : "pending";
            // This is the byte count received so far, not the total size, so a running download
            // shows only what has arrived.
            String size = Formatter.formatFileSize(this, cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
            // The id is narrowed to int for ADownloadInfo. The title holds two lines, for example
            // the file title, then running - 2 MB.
            data.add(new ADownloadInfo((int) cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)),
                    cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)),
                    cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE)) + "\n" + state + " - " + size));
        }
        // The cursor is closed once every row has been copied into ADownloadInfo objects, so the
        // adapter never touches it.
        cursor.close();
        return data;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_queue);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_queue));
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        ListView list = findViewById(R.id.queuelist);
        list.setEmptyView(findViewById(R.id.tv_empty));
        list.setAdapter(new ArrayAdapter<ADownloadInfo>(this, android.R.layout.simple_list_item_1, loadQueue()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // simple_list_item_1 is a single TextView, so the cast holds. getTitle replaces
                // the toString text the base adapter would show.
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(getItem(position).getTitle());
                return row;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
