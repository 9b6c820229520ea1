/*
 * Runs a memory round in which symbols appear one at a time and the player must draw the symbol
 * shown a set number of steps before the newest. A Handler schedules all of it, swapping a symbol
 * fragment and a gesture fragment in the same container, with a splash at the start of each level.
 * symbolHistory holds shown symbol indices newest first. onSymbolMatched checks each drawn index
 * against it and then either scores, levels up in classic mode, or ends the run by launching the
 * game-over screen with the score or streak. Quitting removes all pending Handler work before
 * finishing.
 */
package com.syntax.games.memory_wizard;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Random;

public class Main2Activity extends android.support.v7.app.AppCompatActivity implements GestureFragment.SymbolListener{
    private enum SymbolAction {CLEAR_SYMBOL, LEAVE_SYMBOL};
    /**
     * Index 0 is the newest shown symbol; entries are indices into symbolIcons, not resource ids.
     */
    private LimitedArrayList<Integer> symbolHistory;
    private SoundPlayer soundPlayer;
    private Handler handler;
    private SymbolFragment symbolFragment;
    private GestureFragment gameInput;
    private SplashFragment splashFragment;
    /**
     * Also sets how far back the player must remember, since the answer is
     * symbolHistory.get(level). Classic mode starts at 1; practice mode takes the level from the
     * intent.
     */
    private int level = 1;
    private boolean practiceMode;
    private int score = 0;
    private int streak = 0;
    /**
     * Counts correct answers in the current level; classic mode levels up at 12 and resets it.
     */
    private int symbolsThisLevel = 0;
    private TextView scoreText;
    private TextView levelText;

    private int[] symbolIcons = {
            R.mipmap.square_symbol,
            R.mipmap.wave_symbol,
            R.mipmap.diamond_symbol,
            R.mipmap.glyph_symbol,
            R.mipmap.heart_symbol,
            R.mipmap.omega_symbol,
            R.mipmap.sum_symbol,
            R.mipmap.triangle_symbol,
            R.mipmap.v_symbol
    };

    /**
     * Picks a random symbol index, records it at the front of history and shows it in the
     * container, optionally removing it again after 2 s.
     */
    private void showSymbol(final SymbolAction action){

        // Avoid showing the same symbol twice in a row.
        int mostRecentSymbol = symbolHistory.size() > 0 ? symbolHistory.get(0) : -1;

        // Choose a new random symbol to display.
        Random rng = new Random();
        // With an empty history the most recent index is -1, so the first roll is always accepted;
        // otherwise each roll repeats with chance 1 in 9.
        int newSymbol;
        do{
            // Only an immediate repeat is rerolled.
            newSymbol = rng.nextInt(symbolIcons.length);
        } while(newSymbol == mostRecentSymbol);

        Log.d("tag", "" + newSymbol);
        // Add symbol to history and display it.
        symbolHistory.add(0, newSymbol);
        // commitNow runs synchronously, so the symbol fragment is attached before setSymbol is
        // called on it; the state-loss variant lets this run from Handler callbacks while the
        // screen is in the background.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, symbolFragment).commitNowAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        symbolFragment.setSymbol(symbolIcons[newSymbol]);

        // Remove symbol if appropriate.
        if(action == SymbolAction.CLEAR_SYMBOL) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSupportFragmentManager().beginTransaction().remove(symbolFragment).commitNow();
                    getSupportFragmentManager().executePendingTransactions();
                }
            }, 2000);
        }
    }

    /**
     * The splash is added over the whole layout and removed 2 s later, when the level's first
     * symbol is posted to appear.
     */
    private void showSplash(int sequenceLength) {
        getSupportFragmentManager().beginTransaction().add(R.id.activity_main2, splashFragment)
                .commitNow();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSplash();
            }
        }, 2000);
    }

    /**
     * Keeps the highest level reached in the app-wide preference file named by a string resource;
     * a lower or equal level leaves it unchanged. It is called on every game over, practice
     * included.
     */
    private void saveMaxLevel(int level){
        SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.app_global_pref_file), MODE_PRIVATE);

        if(pref.getInt(getResources().getString(R.string.max_lvl_pref_key), 0) < level){
            pref.edit().putInt(getResources().getString(R.string.max_lvl_pref_key), level).commit();
        }
    }

    /**
     * Schedules one level: symbols at 2 s intervals, then the drawing pad. At level 2 this posts
     * symbols at 2, 4 and 6 s and the gesture fragment at 8 s, so history gains three entries and
     * the first answer, get(2), is the first of them.
     */
    private void startLevel(){
        showSplash(level);
        for(int i = 1; i <= level + 1; i++){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    soundPlayer.play(SoundPlayer.SoundEffect.SYMBOL_DISPLAYED);
                    showSymbol(SymbolAction.LEAVE_SYMBOL);
                }
            }, i * 2000);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The commit is queued, and executePendingTransactions applies it before the
                // runnable returns. It may run while the screen is in the background.
                getSupportFragmentManager().beginTransaction().replace(R.id.container, gameInput).commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
            }
        }, (level + 2) * 2000);
    }

    private void hideSplash() {
        getSupportFragmentManager().beginTransaction().remove(splashFragment).commitNowAllowingStateLoss();
    }

    /**
     * Shows a quit prompt; only the positive button does anything.
     */
    private void confirmQuit(){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("Quit to menu?")
               .setPositiveButton("Quit", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       // Clears every pending runnable on this Handler, so no symbol, splash
                       // removal or fragment swap runs once the activity is finishing.
                       handler.removeCallbacksAndMessages(null);
                       finish();
                   }
               })
               .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       // do nothing.
                   }
               })
               .show();
    }

    /**
     * Called when the player draws a symbol. Updates the UI with a new symbol if it matches the
     * expected one, or starts the game over screen if it does not.
     * @param symbol index of the drawn symbol
     */
    @Override
    public void onSymbolMatched(int symbol) {
        // Drawings that arrive before level + 1 symbols have been shown are ignored.
        if(symbolHistory.size() >= level + 1) {
            // Correct symbol: update the score and continue.
            if (symbol == symbolHistory.get(level)) {
                streak++;
                score += level * 100;
                symbolsThisLevel++;

                if (!practiceMode) {
                    scoreText.setText("" + score);
                } else {
                    scoreText.setText("" + streak);
                }
                // Practice mode never levels up; it only counts the streak.
                if (!practiceMode && symbolsThisLevel >= 12) {
                    soundPlayer.play(SoundPlayer.SoundEffect.LEVEL_UP);
                    symbolsThisLevel = 0;
                    level++;
                    levelText.setText("Level: " + level);
                    // startLevel shows a splash and a fresh run of symbols; older history stays,
                    // but the newest level + 1 entries are the new ones.
                    startLevel();
                } else {
                    soundPlayer.play(SoundPlayer.SoundEffect.CORRECT_SYMBOL_DRAWN);
                    // After a correct answer one new symbol is shown and the drawing pad returns 2
                    // s later, so the target moves one step along the history.
                    showSymbol(SymbolAction.LEAVE_SYMBOL);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.container, gameInput)
                                    .commitAllowingStateLoss();
                            getSupportFragmentManager().executePendingTransactions();
                        }
                    }, 2000);
                }
            }

            // Wrong symbol: game over.
            else {
                soundPlayer.play(SoundPlayer.SoundEffect.GAME_OVER);
                Intent loseSequence = new Intent(this, GameOverActivity.class);
                // Recorded even in practice mode.
                saveMaxLevel(level);

                // Classic mode sends only the score; practice sends streak, level and the mode
                // flag so the game-over screen can offer a retry of the same level.
                if (!practiceMode) {
                    loseSequence.putExtra("final score", score);
                } else {
                    loseSequence.putExtra("final streak", streak);
                    loseSequence.putExtra("practice level key", level);
                    loseSequence.putExtra("use practice mode key", true);
                }
                // finish() does not return early, so the game-over screen still starts and this
                // screen leaves the back stack.
                finish();
                startActivity(loseSequence);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A second finger touching down clears the current drawing; the event is still passed on
        // afterwards.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && event.getActionIndex() == 1) {
            soundPlayer.play(SoundPlayer.SoundEffect.BUTTON_CLICK);
            gameInput.clearGesture();
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            // 123 is the request code of the first-run help screen; the first level starts only
            // once help returns RESULT_OK.
            case 123:
                if (resultCode == RESULT_OK) {
                    startLevel();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving at once.
        confirmQuit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        MyApplication.hideSystemUi(getWindow().getDecorView());

        practiceMode = getIntent().getBooleanExtra("use practice mode key", false);
        if(practiceMode){
            // Practice starts at the chosen level; classic keeps the default of 1.
            level = getIntent().getIntExtra("starting level key", 1);
        }
        soundPlayer = new SoundPlayer(this);
        findViewById(R.id.activity_main2).setBackgroundColor(((MyApplication) getApplication()).getBackgroundColor());
        findViewById(R.id.homeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundPlayer.play(SoundPlayer.SoundEffect.BUTTON_CLICK);
                confirmQuit();
            }
        });

        scoreText = findViewById(R.id.scoreText);
        levelText = findViewById(R.id.levelText);

        if(practiceMode){
            scoreText.setText("0");
        }

        Typeface lektonReg = Typeface.createFromAsset(getAssets(), "fonts/Lekton-Regular.ttf");
        Typeface lektonBold = Typeface.createFromAsset(getAssets(), "fonts/Lekton-Bold.ttf");
        scoreText.setTypeface(lektonBold);
        levelText.setTypeface(lektonReg);
        levelText.setText("Level: " + level);

        symbolFragment = new SymbolFragment();
        gameInput = new GestureFragment();
        splashFragment = new SplashFragment();
        SplashFragment.resetLevel();
        // In practice mode the starting level is handed to the splash under "splashkey".
        if(practiceMode) {
            Bundle splashArgs = new Bundle();
            splashArgs.putInt("splashkey", level);
            splashFragment.setArguments(splashArgs);
        }
        // This activity receives the player's drawn symbols through onSymbolMatched.
        gameInput.setListener(this);
        handler = new Handler();
        symbolHistory = new LimitedArrayList<>(40);

        // Display the help screen if this is the first time running.
        SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);
        // The flag lives in this activity's own preferences, apart from the menu's flag of the
        // same name, and is cleared before help is shown; the level then starts from
        // onActivityResult.
        if(sharedPref.getBoolean("first run", true)){
            sharedPref.edit().putBoolean("first run", false).commit();
            Intent showHelp = new Intent(this, HelpActivity.class);
            showHelp.putExtra("in game help mode", true);
            startActivityForResult(showHelp, 123);
        }
        else {
            startLevel();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Re-hides the system bars whenever the window regains focus, for example after the
            // quit dialog closes.
            MyApplication.hideSystemUi(getWindow().getDecorView());
        }
    }
}
