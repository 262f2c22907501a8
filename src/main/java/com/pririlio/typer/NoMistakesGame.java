/*
 * Runs the no-mistakes typing round. Its words arrive in the "wordslist" extra and are typed one
 * at a time, with each letter checked as it is entered. updateWordDisplay shows the previous,
 * current and next word and attaches a TextWatcher bound to the current word. That watcher colours
 * correct letters, advances wordIndex when a word is finished and calls updateWordDisplay again,
 * or jumps wordIndex to the end on a wrong letter. A CountDownTimer gives 10 seconds until the
 * first word is finished and 5 seconds per word after that. Running out of time, finishing every
 * word or making a mistake all send score, mistakes and the words to ResultScreen with game type
 * 3.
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

public class NoMistakesGame extends AppCompatActivity {

    TextView previousWordView, currentWordView, nextWordView, scoreView, hiddenResultView;
    EditText typeBox;

    /**
     * The number of fully typed words, which is also the value reported to ResultScreen.
     */
    int score = 0;
    /**
     * Passed to ResultScreen as it stands. It starts at 0.
     */
    int mistakes;
    CountDownTimer countDownTimer;
    MediaPlayer errorSound;
    List<String> words;
    /**
     * The index of the word being typed. A mistake sets it to words.size(), which
     * updateWordDisplay treats as the end of the round.
     */
    int wordIndex = 0;

    /**
     * True until the first word is finished, when the 10-second start timer is replaced by a
     * 5-second one.
     */
    boolean firstRound = true;

    //Firebase Analytics Object
    private FirebaseAnalytics firebaseAnalytics;

    private void startCountdown(int millis) {
        final TextView countdownTv = (TextView) findViewById(R.id.countdownTimeTV);
        // Ticks once a second with the whole seconds left. For example, 4999 ms left shows 4.
        countDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdownTv.setText("Seconds remaining: " + millisUntilFinished/1000);
            }

            @Override
            public void onFinish() {
                //finish off this round, show the results
                Log.d("stop","kõik sõnad läbi käidud");
                // Time has run out, so the results open and this activity finishes, taking the
                // round off the back stack.
                Intent gameintent = new Intent(getApplicationContext(), ResultScreen.class);
                gameintent.putExtra("typeofgame", 3);
                gameintent.putExtra("score", score);
                gameintent.putExtra("mistakes",mistakes);
                gameintent.putExtra("gameKeyWords", (ArrayList<String>) words);

                startActivity(gameintent);
                finish();
            }
        }.start();
    }

    public void updateWordDisplay() {
        // Reaching words.size() means every word is done or a mistake was made. The timer is
        // cancelled first so its onFinish cannot open a second ResultScreen.
        if(wordIndex == words.size()) {

            countDownTimer.cancel();

            Log.d("stop","kõik sõnad läbi käidud");
            Intent gameintent = new Intent(getApplicationContext(), ResultScreen.class);
            gameintent.putExtra("typeofgame", 3);
            gameintent.putExtra("score", score);
            gameintent.putExtra("mistakes",mistakes);
            gameintent.putExtra("gameKeyWords", (ArrayList<String>) words);

            startActivity(gameintent);
            finish();
            // The return keeps a finished round from attaching a watcher, since
            // words.get(wordIndex) would then be out of range.
            return;

        } else {
            //update the view again
            previousWordView.setText((wordIndex != 0) ? words.get(wordIndex-1) : "");
            currentWordView.setText(words.get(wordIndex));
            nextWordView.setText((wordIndex + 1 < words.size()) ? words.get(wordIndex+1) : "");
        }

        //Add Text change listener for typing box
        typeBox.addTextChangedListener(new TextWatcher() {

            // Captured when the watcher is created, so each watcher checks a single word, and a
            // new watcher is added for the next one.
            String currentWord = words.get(wordIndex);
            // The text length expected at the next keystroke. A change with exactly this length
            // counts as a new letter; any other length counts as a deletion.
            int globalCount = 1;
            // matchedCount and correctLetters both count accepted letters. A deletion that drops
            // the length below matchedCount takes one from each.
            int matchedCount = 0;
            int correctLetters;// stores correctly typed letters

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, int before, int count) {

                //Check if every button press has been globally counted. There might be a register error.
                if(globalCount == s.length()) {
                    //user pressed this button
                    Log.d("How many times typed", "Global Count: " + globalCount + " textChangeCount: " + s.length());

                    // For "cat", typing c gives length 1, equal to globalCount 1, so position 0
                    // compares c with c. correctLetters and matchedCount become 1 and globalCount
                    // becomes 2. A backspace then gives length 0, which takes the else branch and
                    // returns all three counts to their earlier values.
                    if (s.length() > 0) {

                        String typed = "";
                        String asked = "";

                        try {

                            // start is where the change happened, so s.charAt(start) is the new
                            // letter and currentWord.charAt(start) is the letter expected there.
                            typed = Character.toString(s.charAt(start));
                            asked = Character.toString(currentWord.charAt(start));

                        } catch (IndexOutOfBoundsException e) {
                            Log.i("Got Backspace", "errorsound " + e);
                            // When start is past the end, the previous position is compared
                            // instead. If even that lies outside the word, asked stays empty and
                            // the letter cannot match.
                            typed = Character.toString(s.charAt(start - 1));
                            try {
                                asked = Character.toString(currentWord.charAt(start - 1));
                            } catch (Exception ee) {
                                //this happens when user tries to type something over the word limit
                                Log.i("Over the word limit", " why does this happen");
                                if (start == currentWord.length()) {
                                    Log.e("Error overwordlimit","");
                                }
                            }

                        }

                        Log.d("location", "location at " + start);
                        Log.d("left", typed);
                        Log.d("right", asked);
                        globalCount++;

                        // Besides the letter matching, the typed text must not be longer than the
                        // word.
                        if (typed.equals(asked) && s.length() < currentWord.length() + 1) {
                            Log.d("Got Match", "Asked for " + asked + " User Input: " + typed);

                            correctLetters++;
                            matchedCount++;

                            //write things in green
                            String text = "<font color='#62f464'>"
                                    + typed + "</font>";

                            // The watcher is detached while it rewrites the text, so the delete
                            // and append do not trigger it again and throw globalCount out of
                            // step.
                            typeBox.removeTextChangedListener(this);

                            // The plain letter from start onward is replaced with a green copy of
                            // it.
                            typeBox.getText().delete(start, typeBox.length());
                            typeBox.getText().append(Html.fromHtml(text));

                            typeBox.addTextChangedListener(this);

                            Log.d("Correct Letters written", ": " + correctLetters);
                            // The word is complete once the correct letters equal its length, for
                            // example 3 for "cat".
                            if (correctLetters == currentWord.length()) {

                                // Removed for good here. The updateWordDisplay call below attaches
                                // a new watcher for the next word.
                                typeBox.removeTextChangedListener(this);

                                //success, word written successfully
                                typeBox.getText().clear();

                                score++;
                                //update score
                                scoreView.setText("Your score: " + score);

                                //update words
                                currentWordView.setText(words.get(score-1));

                                wordIndex++;
                                // The first finished word ends the 10-second start timer and
                                // starts a 5-second one. After that, each finished word restarts
                                // that timer from a full 5 seconds.
                                if(firstRound) {
                                    firstRound = false;
                                    countDownTimer.cancel();
                                    startCountdown(5000);
                                } else {
                                    countDownTimer.cancel();
                                    countDownTimer.start();
                                }

                            } else {
                                // The word is only partly typed, so nothing else changes and this
                                // watcher keeps checking.
                                return;
                            }
                        } else {
                            //wrong char

                            if (typed.matches("^\\s*$")) {
                                Log.d("WhitespaceAlert", "got whitespace");
                                // Whitespace is ignored rather than counted as a mistake, although
                                // globalCount has already moved on.
                                return;
                            }

                            errorSound.start();

                            typeBox.removeTextChangedListener(this);

                            // Jumping to the end makes the updateWordDisplay call below cancel the
                            // timer and open the results.
                            wordIndex = words.size();
                            Log.d("Mistake made", "Mistake made, ending the game");
                            String text = "<font color='#e50000'>"
                                    + typed + "</font>";

                            typeBox.removeTextChangedListener(this);

                            typeBox.getText().delete(start, typeBox.length());
                            typeBox.getText().append(Html.fromHtml(text));

                            typeBox.addTextChangedListener(this);
                        }

                        updateWordDisplay();
                    }
                } else {
                    // A length other than the expected one is treated as a deletion.
                    globalCount--;
                    if(matchedCount > s.length()) {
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
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackground(new ColorDrawable(0xff0099cb));
        setSupportActionBar(toolbar);

        //Firebase analytics init
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //Retrieve the game's words from previous intent
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            words = extras.getStringArrayList("wordslist");
        }

        // Released in onDestroy.
        errorSound = MediaPlayer.create(getApplicationContext(), R.raw.errorsound);

        previousWordView = (TextView) findViewById(R.id.previousWordDisplay);
        currentWordView = (TextView) findViewById(R.id.displayWord);
        nextWordView = (TextView) findViewById(R.id.nextWordDisplay);
        scoreView = (TextView) findViewById(R.id.resultScreenTVLine1);
        hiddenResultView = (TextView) findViewById(R.id.resultScreenTVLine2);

        scoreView.setText("Your score: 0");
        hiddenResultView.setVisibility(View.GONE);

        TextView timer = (TextView) findViewById(R.id.countdownTimeTV);
        timer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        timer.setVisibility(View.VISIBLE);

        //timer for first 10 seconds, to let user prepare.
        startCountdown(10000);

        //disables paste
        typeBox = (EditText) findViewById(R.id.user_typebox);
        // Refusing to create the selection action mode keeps the copy and paste menu from
        // appearing.
        typeBox.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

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

        // Shows the first word and attaches its watcher while the 10-second start timer is already
        // running.
        updateWordDisplay();
    }

    @Override
    public void onDestroy() {
        //dispose of the timer if being destroyed
        countDownTimer.cancel();
        // Cancelling the timer above stops its onFinish from starting ResultScreen once this
        // activity is gone. The MediaPlayer's resources are freed here.
        errorSound.release();
        Log.d("Activity exited", "nomistakesGame activity destroyed");
        super.onDestroy();
    }
}
