/*
 * Main menu that launches classic games, practice at a chosen level, help, and a background color
 * change. Practice is locked on the first launch. onCreate reads a first-run flag from this
 * activity's own preferences, clears it, and points the practice button at a hint toast until
 * classic mode is started or the menu is created again. The practice level is chosen in a reused
 * dialog fragment, which calls back onLevelSelected to start the game screen in practice mode.
 */
package com.syntax.games.memory_wizard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class MenuActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener, PracticeLevelDialogFragment.LevelListener {
    private SoundPlayer soundPlayer;
    private PracticeLevelDialogFragment practiceDialog;
    private ImageView practiceButton;
    /**
     * True only when this creation found the flag still at its default; it stays true for the life
     * of this instance.
     */
    private boolean firstRun;

    /**
     * Put on the practice button while practice is locked; it only shows a hint.
     */
    private View.OnClickListener lockedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(MenuActivity.this, "Try classic mode first!", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The two extras are the keys the game screen reads for practice mode and its starting level.
     */
    @Override
    public void onLevelSelected(int level) {
        Intent startPractice = new Intent(this, Main2Activity.class);
        startPractice.putExtra("use practice mode key", true);
        startPractice.putExtra("starting level key", level);
        startActivity(startPractice);
    }

    /**
     * Locking swaps the button's listener rather than disabling the view, so taps while locked
     * still give feedback.
     */
    public void setPracticeEnabled(boolean enable){
        if(enable) {
            practiceButton.setOnClickListener(this);
        }
        else{
            practiceButton.setOnClickListener(lockedClickListener);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.classicModeButton:
                soundPlayer.play(SoundPlayer.SoundEffect.BUTTON_CLICK);
                // Starting classic mode unlocks practice for when the player comes back to this
                // menu.
                if(firstRun){
                    setPracticeEnabled(true);
                }
                startActivity(new Intent(this, Main2Activity.class));
                break;
            case R.id.practiceModeButton:
                soundPlayer.play(SoundPlayer.SoundEffect.BUTTON_CLICK);
                // One dialog instance is reused for every show, with a null tag. It is added at
                // once, so a quick second tap finds it showing.
                if(!practiceDialog.isAdded()) {
                    practiceDialog.showNow(getSupportFragmentManager(), null);
                }
                break;
            case R.id.changeColorButton:
                soundPlayer.play(SoundPlayer.SoundEffect.BUTTON_CLICK);
                MyApplication app = (MyApplication)getApplication();
                // The new color is applied here at once; other screens read it when they are
                // created.
                app.advanceColorScheme();
                findViewById(R.id.activity_menu).setBackgroundColor(app.getBackgroundColor());
                break;
            case R.id.storeButton:
                soundPlayer.play(SoundPlayer.SoundEffect.BUTTON_CLICK);
                Toast.makeText(this, "Coming soon!", Toast.LENGTH_SHORT).show();
                break;
            case R.id.helpButton:
                soundPlayer.play(SoundPlayer.SoundEffect.BUTTON_CLICK);
                // Started without the in-game flag, so help shows its home button.
                startActivity(new Intent(this, HelpActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        MyApplication.hideSystemUi(getWindow().getDecorView());
        findViewById(R.id.activity_menu).setBackgroundColor(((MyApplication) getApplication()).getBackgroundColor());
        soundPlayer = new SoundPlayer(this);

        findViewById(R.id.classicModeButton).setOnClickListener(this);
        practiceButton = findViewById(R.id.practiceModeButton);
        // Unlocked by default; onCreate locks it again below on the first run.
        practiceButton.setOnClickListener(this);
        findViewById(R.id.changeColorButton).setOnClickListener(this);
        findViewById(R.id.storeButton).setOnClickListener(this);
        findViewById(R.id.helpButton).setOnClickListener(this);

        Typeface chunkfiveFont = Typeface.createFromAsset(getAssets(), "fonts/Chunkfive.otf");
        Typeface leketonRegFont = Typeface.createFromAsset(getAssets(), "fonts/Lekton-Regular.ttf");
        Typeface leketonBoldFont = Typeface.createFromAsset(getAssets(), "fonts/Lekton-Bold.ttf");
        ((TextView)findViewById(R.id.menu_title)).setTypeface(chunkfiveFont);
        ((TextView)findViewById(R.id.rankText)).setTypeface(leketonRegFont);
        ((TextView)findViewById(R.id.helpText)).setTypeface(leketonRegFont);
        ((TextView)findViewById(R.id.rankValueText)).setTypeface(leketonBoldFont);

        practiceDialog = new PracticeLevelDialogFragment();
        practiceDialog.setListener(this);

        SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);
        // Stored in this activity's own preference file, so it is independent of the game screen's
        // first-run flag.
        firstRun = sharedPref.getBoolean("first run", true);
        if(firstRun) {
            // Cleared at once, so the next creation of this menu finds practice unlocked even if
            // classic mode was never started.
            sharedPref.edit().putBoolean("first run", false).commit();
            setPracticeEnabled(false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Re-hides the system bars whenever the window regains focus, such as after the
            // practice dialog closes.
            MyApplication.hideSystemUi(getWindow().getDecorView());
        }
    }
}
