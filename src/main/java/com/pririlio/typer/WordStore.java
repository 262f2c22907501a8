/*
 * Loads the words the games use from a text file and keeps the last list that loaded. A load that
 * finds no words leaves the earlier list in place. It also shows a prompt whose two buttons only
 * request a storage permission. Each request is tagged with a request code held by the activity,
 * so the answer can be matched to the button.
 */
package com.pririlio.typer;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The words of the words file, one word to a line, for GameSelection. With no usable file it asks
 * whether to download the word list or to choose a file, each behind its storage permission;
 * GameSelection.onRequestPermissionsResult carries on from the answer.
 */
public class WordStore {

    private final GameSelection activity;
    /**
     * Starts empty and is replaced only by a load that found at least one word, so a failed load
     * keeps the earlier words.
     */
    private ArrayList<String> words = new ArrayList<>();

    public WordStore(GameSelection activity) {
        this.activity = activity;
    }

    /**
     * Reads the file at path, leaving out blank lines. Returns false, after asking the user for a
     * words file, when the file is missing, unreadable or holds no word.
     */
    public boolean loadWordsFile(String path) {
        // Words are collected in a fresh list, so a failing or empty file never changes words.
        ArrayList<String> read = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimming stores "  cat " as "cat" and turns a line of spaces into a blank line,
                // which is skipped.
                String word = line.trim();
                if (!word.isEmpty()) {
                    read.add(word);
                }
            }
        } catch (IOException e) {
            // The IOException is only logged. Any lines read before it still count, because read
            // is checked after the try.
            Log.d("WordStore", "No words file at " + path + ": " + e);
        }
        if (read.isEmpty()) {
            askForWordsFile();
            return false;
        }
        words = read;
        return true;
    }

    /**
     * Returns the held list itself. A list taken before a later successful load keeps the old
     * words, because that load assigns a new list.
     */
    public ArrayList<String> getWords() {
        return words;
    }

    private void askForWordsFile() {
        new AlertDialog.Builder(activity)
                .setTitle("No words file")
                .setMessage("Download the word list, or choose a words file on this device?")
                .setPositiveButton("Download", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog downloads nothing; the activity acts on the permission
                        // answer, which arrives with downloadRequestCode.
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, activity.downloadRequestCode);
                    }
                })
                .setNegativeButton("Choose a file", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, activity.filePickerRequestCode);
                    }
                })
                .show();
    }
}
