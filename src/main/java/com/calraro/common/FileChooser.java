/*
 * Browses external storage one folder at a time in a ListView. showDir refills the shared names
 * list and sets currentDir. onItemClick turns the tapped name back into a File under currentDir
 * and then either descends, goes up or returns the file. names is the adapter's backing data, so
 * it is changed in place and the adapter is told afterwards.
 */
package com.calraro.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the folders and files of external storage. Tapping a folder opens it, ".." goes up, and
 * tapping a file returns its path as extra "fileSelected" with RESULT_OK.
 */
public class FileChooser extends Activity implements AdapterView.OnItemClickListener {

    /**
     * The top of browsing; ".." is never offered here, so the user cannot go above it.
     */
    private final File root = Environment.getExternalStorageDirectory();
    private File currentDir;
    /**
     * Backs the adapter, which holds this same list object, so it must be changed in place and
     * never replaced.
     */
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setContentView(listView);
        showDir(root);
    }

    /**
     * Folder names get a trailing "/"; File drops it again when the name is joined to a path.
     */
    private void showDir(File dir) {
        currentDir = dir;
        setTitle(dir.getAbsolutePath());
        names.clear();
        // Below root, ".." is added first and always sits at position 0.
        if (!dir.equals(root)) {
            names.add("..");
        }
        // listFiles returns null when the folder cannot be read; the list then holds only ".." (or
        // nothing at root).
        File[] files = dir.listFiles();
        if (files != null) {
            // File's natural ordering compares path names, so folders and files are interleaved in
            // one order rather than grouped.
            Arrays.sort(files);
            for (File file : files) {
                names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = names.get(position);
        if (name.equals("..")) {
            // Reached only below root, so currentDir has a parent here.
            showDir(currentDir.getParentFile());
            return;
        }
        File file = new File(currentDir, name);
        // A folder opens in place; anything else ends the activity with its path.
        if (file.isDirectory()) {
            showDir(file);
        } else {
            Intent data = new Intent();
            data.putExtra("fileSelected", file.getAbsolutePath());
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
