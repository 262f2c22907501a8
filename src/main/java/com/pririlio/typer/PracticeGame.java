/*
 * Runs a practice typing round. It shows the previous, current and next word from a list passed in
 * the launching intent, judges each typed character against the current word, and moves on once
 * the word is typed correctly. onCreate reads the list and the round length, wires the views,
 * starts the chronometer and then calls updateDisplay, which reads every view field. updateDisplay
 * and the per-word TextWatcher it attaches share score, mistakes and currentIndex. The watcher
 * raises these values and calls updateDisplay again, and after the last word the totals, elapsed
 * time and list go to ResultScreen.
 */
package com.pririlio.typer;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class PracticeGame extends AppCompatActivity {

    /**
     * Played on each mistake that is not whitespace; released in onDestroy.
     */
    MediaPlayer errorSound;

    int score = 0;
    int mistakes;
    /**
     * Length of this round, never more than the size of words; updateDisplay ends the round once
     * currentIndex reaches it.
     */
    int wordCount;

    TextView previousWordView;
    TextView currentWordView;
    TextView nextWordView;

    TextView scoreView;
    TextView mistakesView;
    Chronometer runningTimer;
    EditText typeBox;

    /**
     * Index into words of the word being typed; only the watcher advances it, after a word is
     * completed.
     */
    int currentIndex = 0;

    List<String> words;

    private FirebaseAnalytics analytics;

    /**
     * Either ends the round or refreshes the three word views and attaches a new TextWatcher bound
     * to the current word. A watcher is added on every call, so the previous one has to be gone
     * already; the completion branch removes itself before calling back here. Example with three
     * words and wordCount 3: at index 0 the previous view is blank, at index 2 the next view is
     * blank, and at index 3 the result screen opens.
     */
    public void updateDisplay() {
        if (currentIndex == wordCount) {
            // Stopping first freezes the chronometer text that is passed on as the elapsed time.
            runningTimer.stop();
            Log.d("stop", "kõik sõnad läbi käidud");
            Intent goToResultScreen = new Intent(getApplicationContext(), ResultScreen.class);
            // 0 makes ResultScreen show the practice layout with score and mistakes.
            goToResultScreen.putExtra("typeofgame", 0);
            goToResultScreen.putExtra("score", score);
            goToResultScreen.putExtra("mistakes", mistakes);
            goToResultScreen.putExtra("time", runningTimer.getText());
            goToResultScreen.putExtra("gameKeyWords", (ArrayList) words);

            startActivity(goToResultScreen);
            finish();
        } else {

            if (currentIndex != 0) {
                previousWordView.setText(words.get(currentIndex - 1));
            } else {
                previousWordView.setText("");
            }
            currentWordView.setText(words.get(currentIndex));
            if (currentIndex != wordCount - 1) {
                Log.d("CHECKTHIS", "nextword is still: " + currentIndex + " from " + wordCount);
                nextWordView.setText(words.get(currentIndex + 1));
            } else {
                nextWordView.setText("");
            }

            typeBox.addTextChangedListener(new TextWatcher() {
                // Captured once per watcher, so each watcher judges only the word that was current
                // when it was attached.
                String targetWord = words.get(currentIndex);
                // Box length expected after the next added character; it goes up after each judged
                // character and down on any other change, such as a backspace.
                int globalCount = 1;
                // Correct characters believed to still be in the box; compared with the box length
                // to take back a correct letter on deletion.
                int matchedCount = 0;
                // Correct characters for this word, kept in step with matchedCount; the word is
                // done when this equals the word length.
                int correctLetters;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String right = "";
                    String left = "";
                    //when keyboard array and textArray size match up, we have a full word to judge
                    if (globalCount == s.length()) {
                        Log.d("How many times typed", "Global Count: " + globalCount + " textChangeCount: " + s.length());
                        if (s.length() > 0) {

                            //IndexOutOfBounds usually gets thrown when backspace is pressed, using this hacky hack
                            try {
                                // start is the index of the new character, so it is compared with
                                // the target character at the same index. If either lookup is out
                                // of range, the character before start is used; if the target is
                                // still too short, right stays empty and the pair counts as a
                                // mismatch.
                                left = Character.toString(s.charAt(start));
                                right = Character.toString(targetWord.charAt(start));
                            } catch (IndexOutOfBoundsException e) {
                                Log.i("Got Backspace", "errorsound " + e);
                                left = Character.toString(s.charAt(start - 1));

                                try {
                                    right = Character.toString(targetWord.charAt(start - 1));
                                } catch (Exception ee) {
                                    Log.i("Over the word limit", " why does this happen");
                                    if (start == targetWord.length()) {
                                        Log.e("Error overwordlimit", "");
                                    }
                                }
                            }
                            Log.d("location", "location at " + start);
                            Log.d("left", left);
                            Log.d("right", right);
                            // Raised before the box is rewritten below; the rewrite happens with
                            // this watcher detached, so it does not move the count again.
                            globalCount++;
                            // Any character that makes the box longer than the target counts as a
                            // mismatch, whatever it is.
                            if (!left.equals(right) || (s.length() >= targetWord.length() + 1)) {
                                // Mismatched whitespace is neither counted nor colored and stays
                                // in the box as typed.
                                if (left.matches("^\\s*$")) {
                                    Log.d("WhitespaceAlert", "got whitespace");
                                } else {
                                    Log.d("No Match", "Asked for: " + right + " User Input: " + left);
                                    mistakes++;
                                    mistakesView.setText("Mistakes: " + mistakes);
                                    errorSound.start();
                                    String colorBegin_red = "<font color='#e50000'>";
                                    String colorEnd = "</font>";
                                    String finalFormattedString = colorBegin_red + left + colorEnd;
                                    // The watcher is detached while the text from start onward is
                                    // replaced by the same character in red, so the edit is not
                                    // judged again; it is reattached so the player can backspace
                                    // and retry.
                                    typeBox.removeTextChangedListener(this);
                                    typeBox.getText().delete(start, typeBox.length());
                                    typeBox.getText().append(Html.fromHtml(finalFormattedString));
                                    typeBox.addTextChangedListener(this);
                                }
                            } else {
                                Log.d("Got Match", "Asked for " + right + " User Input: " + left);
                                correctLetters++;
                                matchedCount++;
                                String colorBegin_green = "<font color='#62f464'>";
                                String colorEnd = "</font>";
                                String finalFormattedString = colorBegin_green + left + colorEnd;
                                // Same detached rewrite as for a mistake, this time in green.
                                typeBox.removeTextChangedListener(this);
                                typeBox.getText().delete(start, typeBox.length());
                                typeBox.getText().append(Html.fromHtml(finalFormattedString));
                                typeBox.addTextChangedListener(this);


                                Log.d("Correct Letters written", ": " + correctLetters);
                                // The word counts as done when the correct letters equal its
                                // length and no wrong letter is left in the box. The watcher is
                                // removed before clear() so the clearing is not handled as a
                                // deletion.
                                if (correctLetters == targetWord.length() && typeBox.getText().toString().equals(targetWord)) {
                                    typeBox.removeTextChangedListener(this);
                                    typeBox.getText().clear();

                                    score++;
                                    scoreView.setText("Your score: " + score);
                                    currentWordView.setText(words.get(score - 1));
                                    // Advancing and calling updateDisplay attaches the watcher for
                                    // the next word, or ends the round if this was the last one.
                                    currentIndex++;
                                    updateDisplay();
                                }
                            }
                        }
                    } else { //if it starts going in the wrong way
                        // Example: after typing c and a correctly for "cat" (globalCount 3,
                        // matchedCount 2), a backspace leaves length 1, so globalCount becomes 2
                        // and, since 2 > 1, one correct letter is taken back. A backspace over a
                        // red letter leaves matchedCount equal to the length, so nothing is taken
                        // back.
                        globalCount--;
                        if (matchedCount > s.length()) {
                            correctLetters--;
                            matchedCount--;
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gameplay_screen);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackground(new ColorDrawable(0xFF0099CB));

        setSupportActionBar(toolbar);

        analytics = FirebaseAnalytics.getInstance(this);

        Bundle gameSelectionParams = getIntent().getExtras();
        if (gameSelectionParams != null) {
            // The extras carry the word list under "wordslist" and the requested round length
            // under "userWordsChosenAmnt".
            words = gameSelectionParams.getStringArrayList("wordslist");
            // Without extras, words stays null and wordCount stays 0, so updateDisplay ends the
            // game immediately. A count larger than the list plays the whole list.
            wordCount = Math.min(gameSelectionParams.getInt("userWordsChosenAmnt"), words.size());
        }

        errorSound = MediaPlayer.create(getApplicationContext(), R.raw.errorsound);

        previousWordView = findViewById(R.id.previousWordDisplay);
        currentWordView = findViewById(R.id.displayWord);
        nextWordView = findViewById(R.id.nextWordDisplay);
        scoreView = findViewById(R.id.resultScreenTVLine1);
        scoreView.setText("Your score: 0");
        mistakesView = findViewById(R.id.resultScreenTVLine2);
        mistakesView.setText("Mistakes: 0");
        runningTimer = findViewById(R.id.runningTimeChronometer);
        runningTimer.setVisibility(View.VISIBLE);
        // The clock starts before the first word is shown and is stopped only in updateDisplay
        // when the round ends.
        runningTimer.start();
        typeBox = findViewById(R.id.user_typebox);
        // Returning false from onCreateActionMode stops the selection action mode, so the cut,
        // copy and paste menu does not open on the typing box.
        typeBox.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });

        // Shows the first word and attaches its watcher.
        updateDisplay();
    }

    @Override
    public void onDestroy() {
        // Frees the player created in onCreate.
        errorSound.release();
        super.onDestroy();
    }
}
