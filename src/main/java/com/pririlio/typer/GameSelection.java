/*
 * Shows the game menu, loads an ad and reads the saved words file path from preferences. Each of
 * the three buttons reloads that file through WordStore and starts a game activity with the word
 * list as an extra, but only when loading succeeds. The practice button first asks for a word
 * count in a dialog. Storage permission results start either a words download or a file picker; a
 * picked file's path is saved to the same preferences and read back after recreate(). A denied
 * permission sends the user to MainActivity and finishes this screen.
 */
package com.pririlio.typer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GameSelection extends AppCompatActivity {

    int delayMillis = 4000;
    WordStore wordStore;
    /**
     * Read from preferences in onCreate; it holds the literal string "null" when no path has been
     * saved.
     */
    String wordsFilePath;
    /**
     * Request codes of the two storage permission requests, answered in onRequestPermissionsResult.
     */
    final int downloadRequestCode = 1;
    final int filePickerRequestCode = 3;

    /**
     * Only marks the screen: the rebuild itself happens in onResume, so the flag takes effect the
     * next time the activity resumes.
     */
    public void setNeedsRecreate(boolean needsRecreate) {
        this.needsRecreate = needsRecreate;
    }

    private FirebaseAnalytics firebaseAnalytics;
    public boolean needsRecreate=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_selection);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The 0xFF alpha byte makes the toolbar color fully opaque.
        toolbar.setBackground(new ColorDrawable(0xFF0099CB));
        setSupportActionBar(toolbar);
        wordStore=new WordStore(this);

        // Firebase Analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //Ads
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Same preferences file and key that the file picker writes in onRequestPermissionsResult,
        // so a path chosen there is read here after recreate().
        SharedPreferences prefs = getSharedPreferences("saved_vars", MODE_PRIVATE);
        wordsFilePath= prefs.getString("wordsFileLocation", "null");
        // The result is ignored here; each button below loads the file again and uses that result
        // to decide whether to start a game.
        wordStore.loadWordsFile(wordsFilePath);



        ((Button) findViewById(R.id.practiceGame_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If loading fails, the click does nothing; if it succeeds, a dialog asks how many
                // words to play.
                if(wordStore.loadWordsFile(wordsFilePath))
                {
                    //after the user chooses how many words to give, intent on the next activity to play practice game
                    AlertDialog.Builder builder = new AlertDialog.Builder(GameSelection.this);
                    builder.setTitle("Word Count");
                    builder.setMessage("Enter the amount of words");
                    final EditText input = new EditText(GameSelection.this);
                    // The number input type only shapes the keyboard, so the text is still parsed
                    // and range-checked on Ok.
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    builder.setView(input);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Empty text or a number too large for int makes parseInt throw
                                // NumberFormatException, which lands in the catch below and shows
                                // the error dialog instead of starting a game.
                                int userWordsChosenAmnt = Integer.parseInt(input.getText().toString());
                                // Counts up to 9000 go through: for example, 25 starts
                                // PracticeGame with userWordsChosenAmnt 25. A value of 9001 only
                                // shows this dialog, and the user must press the practice button
                                // again.
                                if(userWordsChosenAmnt > 9000) {

                                    AlertDialog ErrorDialog = new AlertDialog.Builder(GameSelection.this).create();

                                    ErrorDialog.setTitle("IT'S OVER 9000!?!?");
                                    ErrorDialog.setMessage("I'm sorry to break your dreams but this is too many numbers");
                                    ErrorDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Sorry,I'll try again", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface d, int which) {

                                        }
                                    });
                                    ErrorDialog.show();
                                }else {
                                    List<String> wordslist = wordStore.getWords();
                                    Intent intent = new Intent(GameSelection.this, PracticeGame.class);
                                    // The cast requires getWords to return an ArrayList, because
                                    // putStringArrayListExtra takes only that type.
                                    intent.putStringArrayListExtra("wordslist", (ArrayList<String>) wordslist);
                                    intent.putExtra("userWordsChosenAmnt", userWordsChosenAmnt);
                                    startActivity(intent);
                                }  InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);//hides keyboard
                                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                            }
                            catch(Exception e){
                                // Reached for any exception thrown in the try block, not only
                                // parse errors, so a failed startActivity also shows this dialog.
                                AlertDialog ErrorDialog = new AlertDialog.Builder(GameSelection.this).create();

                                ErrorDialog.setTitle("What did you do?");
                                ErrorDialog.setMessage("Oops... something went very wrong.");
                                ErrorDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Sorry,I'll try again", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                ErrorDialog.show();
                            }
                            // Runs after both the success path and the error path, closing the
                            // keyboard that was forced open when the dialog appeared.
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);//hides keyboard
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        }


                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//displays keyboard
                    // SHOW_FORCED brings the keyboard up right away, so it is already open while
                    // the dialog waits for the count.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    return;
                }

                return;
            }

        });

        ((Button) findViewById(R.id.wordsperminute_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the practice button, this starts the game immediately with the full word
                // list and no count.
                if(wordStore.loadWordsFile(wordsFilePath)) {
                    List<String> wordslist = wordStore.getWords();
                    Intent intent = new Intent(GameSelection.this, WordsPerMInuteGame.class);
                    intent.putStringArrayListExtra("wordslist", (ArrayList<String>) wordslist);
                    startActivity(intent);
                }
            }
        });
        ((Button) findViewById(R.id.nomistakesgame_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same load check as the other buttons; NoMistakesGame receives the full list and
                // no count.
                if(wordStore.loadWordsFile(wordsFilePath)) {
                    List<String> wordslist = wordStore.getWords();
                    Intent intent = new Intent(GameSelection.this, NoMistakesGame.class);
                    intent.putStringArrayListExtra("wordslist", (ArrayList<String>) wordslist);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Both branches return, so this case never falls through into the file picker case.
            case downloadRequestCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    new WordsDownloadTask(GameSelection.this).execute();
                    Log.d("permission", "granted, running download again");
                    return;

                } else {
                    // Without the permission, the user is sent to MainActivity and this activity
                    // is finished, so it does not remain on the back stack.
                    startActivity(new Intent(GameSelection.this, MainActivity.class));
                    finish();
                    return;
                }}
            // This is the last case, so the granted branch ends the method without needing a
            // return.
            case filePickerRequestCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    String[] types = {"txt"};
                    // The picker uses /mnt as its root, error directory and starting offset, and
                    // lists only files with the txt extension.
                    DialogProperties folderProps = new DialogProperties();
                    folderProps.selection_mode = 0;
                    folderProps.selection_type = 0;
                    folderProps.root = new File("/mnt");
                    folderProps.error_dir = new File("/mnt");
                    folderProps.offset = new File("/mnt");
                    folderProps.extensions = types;
                    FilePickerDialog dialog = new FilePickerDialog(GameSelection.this, folderProps);
                    dialog.setTitle("Select a File");
                    dialog.setDialogSelectionListener(new DialogSelectionListener() {
                        @Override
                        public void onSelectedFilePaths(String[] files) {
                            // Only the first selected path is logged and saved; any further
                            // entries in files are ignored.
                            Log.d("file manager", " "+files[0]);
//shared prefs to save the words file location
                            Context context = getApplicationContext();
                            SharedPreferences prefs = context.getSharedPreferences("saved_vars", MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();

                            editor.putString("wordsFileLocation", files[0]);
                            // apply() updates the in-memory preferences immediately, so the
                            // onCreate triggered by recreate() already reads the new path.
                            editor.apply();
                            recreate();
                        }
                    });
                    // Not cancelable, so the back key and touches outside the picker do not
                    // dismiss it.
                    dialog.setCancelable(false);
                    dialog.show();
                    Log.d("permission", "granted, opening choose file");

                } else {
                    startActivity(new Intent(GameSelection.this, MainActivity.class));
                    finish();
                    return;
                }

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(needsRecreate) {
            // The flag is cleared before recreate() so this instance does not rebuild again on a
            // later resume.
            needsRecreate = false;
            recreate();
        }
    }
}
