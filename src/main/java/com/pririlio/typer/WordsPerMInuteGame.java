/*
 * Runs a one-minute typing round. The player types words from an intent-supplied list one after
 * another; each character is judged and colored as it is typed, and each completed word adds one
 * to the score. onCreate starts a 60-second CountDownTimer before calling updateDisplay. The
 * timer's onFinish sends the score, mistakes and list to ResultScreen with game type 1.
 * updateDisplay and the per-word TextWatcher share score, mistakes and currentIndex, and running
 * out of words ends the round early through the same onFinish.
 */
package com.pririlio.typer;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class WordsPerMInuteGame extends AppCompatActivity {

    MediaPlayer errorSound;

    List<String> words;


    /**
     * Words completed; ResultScreen shows it as words per minute because the round lasts one
     * minute.
     */
    int score;
    int mistakes = 0;

    TextView previousWordView;
    TextView currentWordView;
    TextView nextWordView;
    TextView scoreView;
    TextView mistakesView;

    /**
     * Created and started in onCreate before updateDisplay runs, because updateDisplay may cancel
     * it on its first call.
     */
    CountDownTimer countdownTimer;
    int currentIndex = 0;

    private FirebaseAnalytics analytics;
    EditText typeBox;

    /**
     * The game ends when the timer runs out, or early when the player has typed every word.
     */
    public void updateDisplay() {
        if (currentIndex == words.size()) {
            // Cancelling keeps the timer from firing onFinish a second time; calling onFinish
            // directly ends the round now. With an empty list this happens on the very first call.
            countdownTimer.cancel();
            countdownTimer.onFinish();
            return;
        }

        if (currentIndex != 0) {
            previousWordView.setText(words.get(currentIndex - 1));
        } else {
            previousWordView.setText("");
        }
        currentWordView.setText(words.get(currentIndex));
        // The next view is blank for the last word; with three words, index 2 shows nothing there.
        nextWordView.setText((currentIndex + 1 < words.size()) ? words.get(currentIndex + 1) : "");

        // One watcher per word: the completion branch removes it before the next call attaches a
        // new one, so only one judges input at a time.
        typeBox.addTextChangedListener(new TextWatcher() {
            String targetWord = words.get(currentIndex);
            // Box length expected after the next added character; matchedCount and correctLetters
            // count correct characters and drop by one when a deletion leaves fewer characters
            // than were matched.
            int globalCount = 1;
            int matchedCount = 0;
            int correctLetters;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String right = "";
                String left = "";

                // Example for target "on": typing o gives length 1, equal to globalCount 1, so it
                // is judged; a backspace from length 2 to 1 goes to the else branch.
                if (globalCount == s.length()) {
                    Log.d("How many times typed", "Global Count: " + globalCount + " textChangeCount: " + s.length());

                    if (s.length() > 0) {

                        //IndexOutOfBounds usually gets thrown when backspace is pressed, using this hacky hack
                        try {
                            // If either index at start is out of range, the character before start
                            // is compared instead; if the target is still too short, right stays
                            // empty and the pair counts as a mismatch.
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
                        globalCount++;
                        // Any character that makes the box longer than the target is a mismatch
                        // whatever its value; whitespace mismatches are skipped without a penalty.
                        if (!left.equals(right) || (s.length() >= targetWord.length() + 1)) {
                            if (left.matches("^\\s*$")) {
                                Log.d("WhitespaceAlert", "got whitespace");
                            } else {
                                Log.d("No Match", "Asked for: " + right + " User Input: " + left);

                                errorSound.start();
                                mistakes++;
                                mistakesView.setText("Mistakes: " + mistakes);
                                String colorBegin_red = "<font color='#e50000'>";
                                String colorEnd = "</font>";
                                String finalFormattedString = colorBegin_red + left + colorEnd;
                                // Detached during the red rewrite so the replacement is not judged
                                // as new input, then reattached so the player can backspace.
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
                            // Same detached rewrite, in green, for a correct character.
                            typeBox.removeTextChangedListener(this);
                            typeBox.getText().delete(start, typeBox.length());
                            typeBox.getText().append(Html.fromHtml(finalFormattedString));
                            typeBox.addTextChangedListener(this);


                            Log.d("Correct Letters written", ": " + correctLetters);
                            // The word is done when the correct letters equal its length and no
                            // wrong letter is left in the box. The watcher is removed before clear()
                            // so the clearing is not treated as a deletion.
                            if (correctLetters == targetWord.length() && typeBox.getText().toString().equals(targetWord)) {
                                typeBox.removeTextChangedListener(this);
                                typeBox.getText().clear();

                                score++;
                                scoreView.setText("Your score: " + score);
                                currentWordView.setText(words.get(score - 1));
                                // Moves to the next word; updateDisplay ends the round if none
                                // remain.
                                currentIndex++;
                                updateDisplay();
                            }
                        }
                    }
                } else { //if it starts going in the wrong way
                    // Example: after o and n are correct for "on" (globalCount 3, matchedCount 2),
                    // a backspace to length 1 sets globalCount to 2 and takes back one correct
                    // letter.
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
            words = gameSelectionParams.getStringArrayList("wordslist");
            Log.d("how many words", ""+words.size());
        }

        errorSound = MediaPlayer.create(getApplicationContext(), R.raw.errorsound);

        previousWordView = findViewById(R.id.previousWordDisplay);
        currentWordView = findViewById(R.id.displayWord);
        nextWordView = findViewById(R.id.nextWordDisplay);
        scoreView = findViewById(R.id.resultScreenTVLine1);
        scoreView.setText("Your score: 0");
        mistakesView = findViewById(R.id.resultScreenTVLine2);
        mistakesView.setText("Mistakes: 0");

        TextView countdownView = findViewById(R.id.countdownTimeTV);
        countdownView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        countdownView.setVisibility(View.VISIBLE);

        // 60000 ms in total with a tick every 1000 ms; onTick shows whole seconds left, so 59999
        // ms shows as 59.
        countdownTimer = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                countdownView.setText("Seconds remaining: " + millisUntilFinished / 1000);
            }

            public void onFinish() {
                Log.d("stop", "kõik sõnad läbi käidud");
                //save score and stuff and go to next activity

                Intent goToResultScreen = new Intent(getApplicationContext(), ResultScreen.class);
                // 1 selects the words-per-minute layout, best-score key and leaderboard in
                // ResultScreen.
                goToResultScreen.putExtra("typeofgame", 1);
                goToResultScreen.putExtra("score", score); // this is actually words typed in 1 min
                goToResultScreen.putExtra("mistakes", mistakes);
                // No "time" extra is sent, so ResultScreen hides its time line.
                goToResultScreen.putExtra("gameKeyWords", (ArrayList) words);

                startActivity(goToResultScreen);
                finish();

            }
        }.start();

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
        updateDisplay();

    }

    @Override
    public void onDestroy() {
        // Cancelling stops pending ticks and onFinish, so leaving the game before the minute ends
        // does not open the result screen later.
        countdownTimer.cancel();
        errorSound.release();
        Log.d("Activity exited", "WordsPerMinuteGame activity destroyed");
        super.onDestroy();
    }
}
