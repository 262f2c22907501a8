/*
 * Robolectric tests that play each game by typing into its type box. They check scores, mistakes,
 * letter colours, the error sound and the result screen. Each test starts from a GameSelection
 * built over a four-word file and follows the started intents into the game. Time moves by idling
 * the main looper for some seconds, so the games' timers fire without real waiting.
 */
package com.pririlio.typer;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.pririlio.typer.Host.choosePractice;
import static com.pririlio.typer.Host.follow;
import static com.pririlio.typer.Host.show;
import static com.pririlio.typer.Host.storeWordsFile;
import static com.pririlio.typer.Host.wordsFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    private GameSelection selection;

    @Before
    public void selectOnFourWords() throws Exception {
        // Gives every MediaPlayer source a 100 ms duration and no preparation delay, so the error
        // sound can be prepared and started under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        storeWordsFile(wordsFile("cat", "dog", "sun", "fox"));
        selection = Robolectric.buildActivity(GameSelection.class).setup().get();
    }

    /** Types keys into the game's type box; '<' is a backspace. */
    private static void type(Activity game, String keys) {
        EditText box = game.findViewById(R.id.user_typebox);
        for (char key : keys.toCharArray()) {
            if (key == '<') {
                // Deletes the last character, so a '<' needs at least one character already in the
                // box.
                box.getText().delete(box.length() - 1, box.length());
            } else {
                // Appends one character at a time, so the box changes once per key, as it does
                // with real typing.
                box.append(String.valueOf(key));
            }
        }
    }

    private static String text(Activity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private static int colourOfLastLetter(Activity game) {
        Spanned typed = ((EditText) game.findViewById(R.id.user_typebox)).getText();
        ForegroundColorSpan[] spans = typed.getSpans(typed.length() - 1, typed.length(), ForegroundColorSpan.class);
        // Masks off the alpha byte so colours compare as plain RGB values such as 0xe50000.
        return spans[spans.length - 1].getForegroundColor() & 0xffffff;
    }

    private static void wait(int seconds) {
        // Advances the main looper's clock, running every timer that falls due within the span.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Intent result(Activity game) {
        // A game ends by starting ResultScreen and finishing itself, and both are checked whenever
        // a result is read.
        Intent result = shadowOf(game).getNextStartedActivity();
        assertEquals(ResultScreen.class.getName(), result.getComponent().getClassName());
        assertTrue(game.isFinishing());
        return result;
    }

    private <T extends Activity> T start(int button, Class<T> game) {
        selection.findViewById(button).performClick();
        return follow(selection, game);
    }

    @Test
    public void practiceChecksLettersScoresWordsAndEndsAfterTheCount() {
        choosePractice(selection, "2");
        PracticeGame game = follow(selection, PracticeGame.class);
        show(game);
        assertEquals("", text(game, R.id.previousWordDisplay));
        assertEquals("cat", text(game, R.id.displayWord));
        assertEquals("dog", text(game, R.id.nextWordDisplay));

        type(game, "c");
        // "c" matches the first letter of cat and shows green. The "x" that follows is wrong: it
        // shows red, counts one mistake and starts the error sound.
        assertEquals(0x62f464, colourOfLastLetter(game));
        type(game, "x");
        assertEquals(0xe50000, colourOfLastLetter(game));
        assertEquals("Mistakes: 1", text(game, R.id.resultScreenTVLine2));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(game.errorSound).getState());

        // The backspace removes the x and "at" completes cat, so the score is 1 and every display
        // moves on one word. With a count of 2, nothing comes after dog.
        type(game, "<at");
        assertEquals("Your score: 1", text(game, R.id.resultScreenTVLine1));
        assertEquals("cat", text(game, R.id.previousWordDisplay));
        assertEquals("dog", text(game, R.id.displayWord));
        assertEquals("", text(game, R.id.nextWordDisplay));

        // Five seconds put time on the chronometer. The time sent to the result must equal the
        // shown text and cannot be 00:00.
        wait(5);
        type(game, "dog");
        Intent result = result(game);
        // Practice reports type 0; the other tests expect 1 for words per minute and 3 for no
        // mistakes.
        assertEquals(0, result.getIntExtra("typeofgame", -1));
        assertEquals(2, result.getIntExtra("score", -1));
        assertEquals(1, result.getIntExtra("mistakes", -1));
        String time = result.getCharSequenceExtra("time").toString();
        assertEquals(text(game, R.id.runningTimeChronometer), time);
        assertNotEquals("00:00", time);
    }

    @Test
    public void whitespaceIsNoMistakeAndBackspaceUncountsLetters() {
        choosePractice(selection, "1");
        PracticeGame game = follow(selection, PracticeGame.class);
        type(game, " ");
        assertEquals(0, game.mistakes);
        // Trace: the space is erased. "c" and "a" are right and "x" is the one mistake. Two
        // backspaces leave "c", and the next "a" gives "ca". No word is finished until "t".
        type(game, "<cax<<a");
        assertEquals(1, game.mistakes);
        assertEquals(0, game.score);
        type(game, "t");
        assertEquals(1, game.score);
    }

    @Test
    public void aWrongLetterLeftInTheBoxKeepsTheWordOpen() {
        choosePractice(selection, "1");
        PracticeGame game = follow(selection, PracticeGame.class);
        // "cxt<t" ends as "cxt", since only the t was erased, so cat is not scored. Two backspaces
        // then leave "c", and "at" makes "cat".
        type(game, "cxt<t");
        assertEquals(0, game.score);
        type(game, "<<at");
        assertEquals(1, game.score);
    }

    @Test
    public void everyGamePlaysTheListToItsLastWord() {
        // A count of 5 over four words still ends after the fourth word with score 4, so running
        // out of words ends practice too.
        choosePractice(selection, "5");
        PracticeGame practice = follow(selection, PracticeGame.class);
        type(practice, "catdogsunfox");
        assertEquals(4, result(practice).getIntExtra("score", -1));

        WordsPerMInuteGame wordsPerMinute = start(R.id.wordsperminute_button, WordsPerMInuteGame.class);
        // The timed games also end after fox, well before their timers run out.
        type(wordsPerMinute, "catdogsunfox");
        assertEquals(4, result(wordsPerMinute).getIntExtra("score", -1));

        NoMistakesGame noMistakes = start(R.id.nomistakesgame_button, NoMistakesGame.class);
        type(noMistakes, "catdogsunfox");
        assertEquals(4, result(noMistakes).getIntExtra("score", -1));
    }

    @Test
    public void wordsPerMinuteCountsTheWordsOfOneMinute() {
        WordsPerMInuteGame game = start(R.id.wordsperminute_button, WordsPerMInuteGame.class);
        type(game, "cat");
        // The backspace erases the g and leaves "dq", so the next g makes "dqg" again. Dog stays
        // unscored, and only the q counts as a mistake.
        type(game, "dqg<g");
        assertEquals("Your score: 1", text(game, R.id.resultScreenTVLine1));
        assertEquals("Mistakes: 1", text(game, R.id.resultScreenTVLine2));
        wait(30);
        // After 30 seconds the label reads 29 and no result has started yet; the next 30 seconds
        // end the game.
        assertEquals("Seconds remaining: 29", text(game, R.id.countdownTimeTV));
        assertNull(shadowOf(game).getNextStartedActivity());

        wait(30);
        Intent result = result(game);
        assertEquals(1, result.getIntExtra("typeofgame", -1));
        assertEquals(1, result.getIntExtra("score", -1));
        assertEquals(1, result.getIntExtra("mistakes", -1));
    }

    @Test
    public void noMistakesGivesTenSecondsThenFiveAWord() {
        NoMistakesGame game = start(R.id.nomistakesgame_button, NoMistakesGame.class);
        // Trace: cat, typed at 9 of the first 10 seconds, leaves 5 seconds. Dog, typed 4 seconds
        // later, leaves 5 again. The game is still running 4 seconds after dog and ends 1 second
        // later.
        wait(9);
        type(game, "cat");
        wait(4);
        type(game, "dog");
        wait(4);
        assertNull(shadowOf(game).getNextStartedActivity());
        wait(1);
        Intent result = result(game);
        assertEquals(3, result.getIntExtra("typeofgame", -1));
        assertEquals(2, result.getIntExtra("score", -1));
    }

    @Test
    public void noMistakesEndsAtTheFirstWrongLetter() {
        NoMistakesGame game = start(R.id.nomistakesgame_button, NoMistakesGame.class);
        // "ca" is right so far. The wrong "r" ends the game at once with the error sound, and the
        // score is 0 because cat was never finished.
        type(game, "ca");
        assertNull(shadowOf(game).getNextStartedActivity());
        type(game, "r");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(game.errorSound).getState());
        assertEquals(0, result(game).getIntExtra("score", -1));
    }
}
