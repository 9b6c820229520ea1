/*
 * Robolectric tests that play Main2Activity through the menu, the first-run help screen and the
 * game-over screen, advancing the main looper clock so timed steps run. shown records each symbol
 * as it appears, newest first, so shown.get(level) is the symbol from level steps back that has to
 * be drawn now. draw replays the first stroke of a symbol's stored gesture as touch events, and
 * drawWrong draws the next symbol index instead. Shared preferences persist within a test, so
 * later games in the same test see the max level and highscore written earlier.
 */
package com.syntax.games.memory_wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Plays classic and practice games from the menu, drawing as a player does: a stored template's
 * points sent as touches to the drawing surface.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * The index is the symbol number. The names match the drawable entries minus "_symbol", and
     * the gesture entries are named by that index, so the order must stay in step with both.
     */
    private static final List<String> SYMBOL_NAMES = Arrays.asList("square", "wave", "diamond", "glyph", "heart", "omega", "sum", "triangle", "v");
    private ActivityController<Main2Activity> gameController;
    private Main2Activity game;
    private final LinkedList<Integer> shown = new LinkedList<>();

    /**
     * Moves the main looper clock forward by millis and runs every task that falls due.
     */
    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void startClassic() {
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        menu.findViewById(R.id.classicModeButton).performClick();
        startGame(shadowOf(menu).getNextStartedActivity());
    }

    /** Starts the game, closes the first-run help if it opens, and clears the symbols seen. */
    private void startGame(Intent intent) {
        gameController = Robolectric.buildActivity(Main2Activity.class, intent).setup();
        game = gameController.get();
        // Null when the game did not start help for a result, so the same helper serves first and
        // later runs.
        ShadowActivity.IntentForResult help = shadowOf(game).getNextStartedActivityForResult();
        if (help != null) {
            HelpActivity helpScreen = Robolectric.buildActivity(HelpActivity.class, help.intent).setup().get();
            helpScreen.findViewById(R.id.closeHelpButton).performClick();
            // Delivers the help screen's result code to the game, which starts the first level.
            shadowOf(game).receiveResult(help.intent, shadowOf(helpScreen).getResultCode(), null);
        }
        // Each game starts with an empty symbol history.
        shown.clear();
    }

    private View shownView() {
        // The container's first child is whatever the game shows now: a symbol ImageView, the
        // drawing surface, or null.
        return ((ViewGroup) game.findViewById(R.id.container)).getChildAt(0);
    }

    private int shownSymbol() {
        int resId = shadowOf(((ImageView) shownView()).getDrawable()).getCreatedFromResId();
        // For example, "heart_symbol" becomes "heart", which is index 4; an unknown name gives -1.
        return SYMBOL_NAMES.indexOf(game.getResources().getResourceEntryName(resId).replace("_symbol", ""));
    }

    private String splashText() {
        ViewGroup root = game.findViewById(R.id.activity_main2);
        // The splash is the root's last child, drawn on top of the rest.
        return ((TextView) root.getChildAt(root.getChildCount() - 1)).getText().toString();
    }

    /** Waits through the symbols of a level start, noting each, until the drawing surface shows. */
    private void watchSymbols(int count) {
        for (int i = 0; i < count; i++) {
            // Each symbol has replaced the last within 2000 ms; after count symbols, another 2000
            // ms brings the drawing surface.
            idle(2000);
            shown.addFirst(shownSymbol());
        }
        idle(2000);
        assertTrue(shownView() instanceof GestureOverlayView);
    }

    private void draw(int symbol) {
        GestureLibrary library = GestureLibraries.fromRawResource(game, R.raw.gestures);
        library.load();
        // points holds x and y pairs flattened into one array; only the first stroke is replayed.
        float[] points = library.getGestures(String.valueOf(symbol)).get(0).getStrokes().get(0).points;
        View surface = shownView();
        long start = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        // A hand is never exact: each point is moved by 2 px, and an exact copy would score NaN.
        for (int i = 2; i < points.length; i += 2) {
            // The offset alternates, -2 at i = 2 and +2 at i = 4, and events are 5 ms apart per
            // array index, which is 10 ms per point.
            float wobble = i % 4 == 0 ? 2 : -2;
            surface.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 5, MotionEvent.ACTION_MOVE, points[i] + wobble, points[i + 1] - wobble, 0));
        }
        surface.dispatchTouchEvent(MotionEvent.obtain(start, start + points.length * 5, MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1], 0));
        // Gives recognition and the game's reaction time to run.
        idle(1000);
    }

    /** Draws the symbol shown level symbols back and notes the next symbol. */
    private void drawCorrect(int level) {
        // In level 1 after watchSymbols(2), shown is [s2, s1]; s1 is drawn and the new s3 gives
        // [s3, s2, s1], so the next call draws s2.
        draw(shown.get(level));
        shown.addFirst(shownSymbol());
        // The new symbol then gives way to the drawing surface again.
        idle(2000);
    }

    private void drawWrong(int level) {
        // (x + 1) % 9 always differs from x; 8 wraps to 0.
        draw((shown.get(level) + 1) % 9);
    }

    @Test
    public void firstClassicGameShowsHelpThenSymbolsThenDrawingSurface() {
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        menu.findViewById(R.id.classicModeButton).performClick();
        game = Robolectric.buildActivity(Main2Activity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult help = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(HelpActivity.class.getName(), help.intent.getComponent().getClassName());
        // While help is open the level does not start, so the container stays empty even after 10
        // s.
        idle(10000);
        assertNull(shownView());

        HelpActivity helpScreen = Robolectric.buildActivity(HelpActivity.class, help.intent).setup().get();
        // Home is hidden on help opened by the game, so the player can only close it.
        assertEquals(View.GONE, helpScreen.findViewById(R.id.homeButton).getVisibility());
        helpScreen.findViewById(R.id.closeHelpButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(helpScreen).getResultCode());
        shadowOf(game).receiveResult(help.intent, shadowOf(helpScreen).getResultCode(), null);
        assertEquals("Level 1", splashText());
        assertEquals("Level: 1", text(game, R.id.levelText));
        // The first symbol has replaced the splash by then.
        idle(2000);
        assertTrue(shownView() instanceof ImageView);
        watchSymbols(1);
    }

    @Test
    public void correctSymbolsScoreAndTwelveLevelUp() {
        startClassic();
        watchSymbols(2);
        drawCorrect(1);
        assertEquals("100", text(game, R.id.scoreText));
        // One drawing before the loop and ten inside it make eleven, each worth 100 at level 1.
        for (int i = 2; i < 12; i++) {
            drawCorrect(1);
        }
        // The twelfth drawing uses draw rather than drawCorrect, because a level-up shows the
        // splash instead of a new symbol.
        draw(shown.get(1));
        assertEquals("1200", text(game, R.id.scoreText));
        assertEquals("Level: 2", text(game, R.id.levelText));
        assertEquals("Level 2", splashText());
        // Level 2 opens with three symbols, so get(2) after them points into the new level; one
        // correct drawing there adds 200.
        watchSymbols(3);
        drawCorrect(2);
        assertEquals("1400", text(game, R.id.scoreText));
    }

    @Test
    public void wrongSymbolEndsGameWhoseScreenKeepsTheHighscoreAndShares() throws FileNotFoundException {
        startClassic();
        watchSymbols(2);
        drawCorrect(1);
        drawWrong(1);
        // A wrong drawing finishes the game, and the game-over screen is started from its intent.
        assertTrue(game.isFinishing());
        // The max level reached, 1, is stored under the same key the practice dialog reads.
        assertEquals(1, game.getSharedPreferences(game.getString(R.string.app_global_pref_file), 0)
                .getInt(game.getString(R.string.max_lvl_pref_key), 0));
        GameOverActivity over = gameOver();
        assertEquals("100", text(over, R.id.finalScoreText));
        assertEquals("100", text(over, R.id.highscoreText));

        over.findViewById(R.id.playAgainButton).performClick();
        assertTrue(over.isFinishing());
        // The play-again intent starts a fresh game through the same helper.
        startGame(shadowOf(over).getNextStartedActivity());
        watchSymbols(2);
        drawWrong(1);
        over = gameOver();
        assertEquals("0", text(over, R.id.finalScoreText));
        // The highscore stays at the best earlier result, not the latest one.
        assertEquals("100", text(over, R.id.highscoreText));

        over.findViewById(R.id.noAdsButton).performClick();
        over.findViewById(R.id.shareButton).performClick();
        // Sharing writes a non-empty PNG into the cache directory.
        assertTrue(new File(over.getCacheDir(), "sharedScore.png").length() > 0);
        Intent chooser = shadowOf(over).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content URI with read permission lets the receiving app open the image; decoding it
        // checks the bytes form a valid bitmap.
        assertEquals("content", image.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertNotNull(BitmapFactory.decodeStream(over.getContentResolver().openInputStream(image)));
        over.findViewById(R.id.homeButton).performClick();
        assertTrue(over.isFinishing());
    }

    @Test
    public void quitAsksAndStopsThePendingSteps() {
        startClassic();
        game.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Quit to menu?", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // The negative button keeps the game running, and its timed steps still put a symbol up
        // 2000 ms later.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(game.isFinishing());
        idle(2000);
        assertTrue(shownView() instanceof ImageView);

        // Home asks the same question; the positive button finishes the game once the looper runs.
        game.findViewById(R.id.homeButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(game.isFinishing());
        View symbol = shownView();
        idle(10000);
        // Once the game is finishing, no pending step replaces the view, even 10 s later.
        assertSame(symbol, shownView());
    }

    @Test
    public void gameGoesOnWhileItsScreenIsInTheBackground() {
        startClassic();
        // Symbols still appear while the activity is stopped, so the timed steps do not depend on
        // it being in the foreground.
        gameController.pause().saveInstanceState(new Bundle()).stop();
        watchSymbols(2);
        gameController.start().resume();
        draw(shown.get(1));
        gameController.pause().saveInstanceState(new Bundle()).stop();
        // The 2000 ms after a correct drawing pass in the background, and on resume the surface is
        // back and the score kept.
        idle(2000);
        gameController.start().resume();
        assertTrue(shownView() instanceof GestureOverlayView);
        assertEquals("100", text(game, R.id.scoreText));
    }

    @Test
    public void secondFingerClearsTheDrawing() {
        startClassic();
        idle(2000);
        // A second finger during a symbol does not stop the level from reaching the drawing
        // surface.
        game.dispatchTouchEvent(secondFingerDown());
        watchSymbols(1);
        GestureOverlayView surface = (GestureOverlayView) shownView();
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 60, 60, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 60, 0));
        // A partial stroke leaves an unfinished gesture on the surface; a second finger then
        // clears it.
        assertNotNull(surface.getGesture());
        game.dispatchTouchEvent(secondFingerDown());
        assertNull(surface.getGesture());
    }

    /** Picks a practice level in the menu's dialog, on a later launch and with maxLevel reached. */
    private void startPractice(int maxLevel, int level) {
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        // commit writes synchronously, and the second setupActivity gives a menu created after the
        // value is stored.
        menu.getSharedPreferences(menu.getString(R.string.app_global_pref_file), 0).edit()
                .putInt(menu.getString(R.string.max_lvl_pref_key), maxLevel).commit();
        menu = Robolectric.setupActivity(MenuActivity.class);
        menu.findViewById(R.id.practiceModeButton).performClick();
        // Runs the posted work that shows the dialog.
        idle(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // One row per level up to maxLevel; picking position level - 1 chooses that level.
        assertEquals(maxLevel, dialog.getListView().getCount());
        dialog.getListView().performItemClick(null, level - 1, 0);
        startGame(shadowOf(menu).getNextStartedActivity());
    }

    private GameOverActivity gameOver() {
        return Robolectric.buildActivity(GameOverActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    @Test
    public void practiceStaysAtTheChosenLevelAndCountsTheStreak() {
        startPractice(3, 2);
        assertEquals("Level 2", splashText());
        assertEquals("Level: 2", text(game, R.id.levelText));
        watchSymbols(3);
        // Thirteen correct drawings in practice give a streak of 13 and no level-up, unlike the
        // twelve that raise a classic level.
        for (int i = 0; i < 13; i++) {
            drawCorrect(2);
        }
        assertEquals("13", text(game, R.id.scoreText));
        assertEquals("Level: 2", text(game, R.id.levelText));
    }

    @Test
    public void practiceLossKeepsTheBestStreakPerLevelAndPlaysAgain() {
        startPractice(2, 2);
        watchSymbols(3);
        drawCorrect(2);
        drawWrong(2);
        GameOverActivity over = gameOver();
        // Practice relabels the game-over fields as streaks.
        assertEquals("Your streak:", text(over, R.id.finalScoreLabelText));
        assertEquals("Best streak:", text(over, R.id.highscoreLabelText));
        assertEquals("1", text(over, R.id.finalScoreText));
        assertEquals("1", text(over, R.id.highscoreText));

        over.findViewById(R.id.playAgainButton).performClick();
        startGame(shadowOf(over).getNextStartedActivity());
        assertEquals("Level 2", splashText());
        watchSymbols(3);
        drawWrong(2);
        over = gameOver();
        assertEquals("0", text(over, R.id.finalScoreText));
        assertEquals("1", text(over, R.id.highscoreText));

        // Best streaks are kept per level: level 1 shows 0 although level 2's best is 1.
        startPractice(2, 1);
        watchSymbols(2);
        drawWrong(1);
        assertEquals("0", text(gameOver(), R.id.highscoreText));
    }

    private static MotionEvent secondFingerDown() {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] places = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Two pointers, with the action naming pointer index 1 through the index bits. The
        // trailing arguments are meta state 0, button state 0, x and y precision 1, device 0, edge
        // flags 0, source 0 and flags 0.
        return MotionEvent.obtain(0, 20, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, fingers, places, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
