/*
 * Shows the result of a finished run and offers to replay, go home or share a screenshot. onCreate
 * reads the mode, level, score and streak extras sent by the game screen. It shows the score in
 * classic mode or the streak in practice mode, and compares that value with the best one kept in
 * this activity's own preferences, storing it if higher. onClick routes the four buttons. Replay
 * finishes this screen and starts a new game, passing practice mode and the level back under the
 * keys the game screen reads.
 */
package com.syntax.games.memory_wizard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GameOverActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {
    /**
     * Stays -1 when the launching intent has no level extra; it is sent back as the starting level
     * on replay and becomes part of the best-streak preference key.
     */
    private int practiceLevel = -1;
    private boolean practiceMode;
    private SoundPlayer soundPlayer;

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.playAgainButton:
                soundPlayer.play(SoundPlayer.SoundEffect.BUTTON_CLICK);
                // finish() does not end this method, so the next game below is still started; this
                // screen is simply not kept under it.
                finish();
                // Practice mode sends the same level back so the player retries that level rather
                // than starting classic mode at level 1.
                if(!practiceMode) {
                    startActivity(new Intent(this, Main2Activity.class));
                }
                else{
                    Intent startPractice = new Intent(this, Main2Activity.class);
                    startPractice.putExtra("use practice mode key", true);
                    startPractice.putExtra("starting level key", practiceLevel);
                    startActivity(startPractice);
                }
                break;
            case R.id.homeButton:
                soundPlayer.play(SoundPlayer.SoundEffect.BUTTON_CLICK);
                // Only closes this screen; no new screen is started.
                finish();
                break;
            case R.id.shareButton:
                soundPlayer.play(SoundPlayer.SoundEffect.BUTTON_CLICK);
                // The whole root layout is captured, so the shared image shows the screen as
                // drawn, scores included.
                View scoreView = findViewById(R.id.activity_game_over);
                scoreView.setDrawingCacheEnabled(true);
                // The bitmap is taken while the cache is enabled; turning the cache off afterwards
                // drops the cached copy, so only scoreImage is used after this.
                Bitmap scoreImage = Bitmap.createBitmap(scoreView.getDrawingCache());
                scoreView.setDrawingCacheEnabled(false);

                // One fixed name in the app cache directory, so each share overwrites the previous
                // image.
                File score = new File(getCacheDir(), "sharedScore.png");
                try {
                    FileOutputStream fs = new FileOutputStream(score);
                    // PNG is lossless and ignores the quality value of 100.
                    scoreImage.compress(Bitmap.CompressFormat.PNG, 100, fs);
                    fs.close();
                }
                catch (IOException e){
                    e.printStackTrace();
                    // Without the image there is nothing to share.
                    break;
                }
                // The receiving app opens it through this app's FileProvider, with read access
                // granted to this one URI.
                Uri shareableUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", score);

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // NEW_TASK lets the chosen app start in its own task; the grant flag lets it read
                // the content URI without needing storage permission of its own.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, shareableUri);
                shareIntent.setType("image/png");

                // The chooser makes the player pick the target app each time.
                startActivity(Intent.createChooser(shareIntent, "Share your score"));
                break;
            case R.id.noAdsButton:
                soundPlayer.play(SoundPlayer.SoundEffect.BUTTON_CLICK);
                // Only the click sound plays; the button has no other action here.
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_over);
        MyApplication.hideSystemUi(getWindow().getDecorView());
        // These keys match the ones the game screen puts on its game-over intent; the level
        // defaults to -1 if absent.
        practiceMode = getIntent().getBooleanExtra("use practice mode key", false);
        practiceLevel = getIntent().getIntExtra("practice level key", -1);
        soundPlayer = new SoundPlayer(this);
        findViewById(R.id.activity_game_over).setBackgroundColor(((MyApplication) getApplication()).getBackgroundColor());

        Typeface lektonReg = Typeface.createFromAsset(getAssets(), "fonts/Lekton-Regular.ttf");
        Typeface lektonBold = Typeface.createFromAsset(getAssets(), "fonts/Lekton-Bold.ttf");
        TextView finalScoreVal = findViewById(R.id.finalScoreText);
        TextView highscoreVal = findViewById(R.id.highscoreText);
        TextView finalScoreLabel = findViewById(R.id.finalScoreLabelText);
        TextView highscoreLabel = findViewById(R.id.highscoreLabelText);

        finalScoreVal.setTypeface(lektonBold);
        highscoreVal.setTypeface(lektonBold);
        finalScoreLabel.setTypeface(lektonReg);
        highscoreLabel.setTypeface(lektonReg);

        // Practice mode reuses the same two text views, relabelled for streaks.
        if (practiceMode) {
            finalScoreLabel.setText("Your streak:");
            highscoreLabel.setText("Best streak:");
        }

        // The game screen sends only one of these two, depending on mode; the other falls back to
        // 0.
        int finalScore = getIntent().getIntExtra("final score", 0);
        int finalStreak = getIntent().getIntExtra("final streak", 0);

        if(!practiceMode) {
            finalScoreVal.setText(finalScore + "");
        }
        else{
            finalScoreVal.setText(finalStreak + "");
        }
        findViewById(R.id.playAgainButton).setOnClickListener(this);
        findViewById(R.id.homeButton).setOnClickListener(this);
        findViewById(R.id.noAdsButton).setOnClickListener(this);
        findViewById(R.id.shareButton).setOnClickListener(this);

        // getPreferences uses a file private to this activity class, so these best values are kept
        // apart from other screens' preferences.
        SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);
        if(!practiceMode) {
            int highscore = sharedPref.getInt("highscore key", 0);
            // Only a strictly higher value is stored; an equal score leaves the saved one alone.
            // commit writes synchronously before the value is shown.
            if (highscore < finalScore) {
                sharedPref.edit().putInt("highscore key", finalScore).commit();
                highscoreVal.setText(finalScore + "");
            } else {
                highscoreVal.setText(highscore + "");
            }
        }
        else {
            // Best streaks are kept per level by appending the number to the key: level 3 uses
            // "highscore streak key3", and a missing level gives "highscore streak key-1".
            int highscoreStreak = sharedPref.getInt("highscore streak key" + practiceLevel, 0);
            if(highscoreStreak < finalStreak){
                sharedPref.edit().putInt("highscore streak key" + practiceLevel, finalStreak).commit();
                highscoreVal.setText(finalStreak + "");
            }
            else{
                highscoreVal.setText(highscoreStreak + "");
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system bars are hidden again each time the window regains focus, such as after the
        // share chooser closes.
        if (hasFocus) {
            MyApplication.hideSystemUi(getWindow().getDecorView());
        }
    }
}
