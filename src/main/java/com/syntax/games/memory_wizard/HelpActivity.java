/*
 * Pages through six inflated help layouts with next and previous arrows, showing one page at a
 * time in a container with an "n/6" counter. onCreate inflates the pages once, applies fonts,
 * shows the first page and wires the buttons. onClick moves currentPage and toggles arrow
 * visibility, hiding an arrow at the end it cannot move past. When launched from the game screen
 * with the in-game flag, a close button replaces home, and both finish with RESULT_OK.
 */
package com.syntax.games.memory_wizard;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class HelpActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener{
    /**
     * Zero-based index of the shown page; the guards in onClick keep it between 0 and pages.size()
     * - 1.
     */
    private int currentPage = 0;
    private ArrayList<View> pages;
    private ViewGroup pageContainer;
    private ImageView nextArrow;
    private ImageView prevArrow;
    private TextView pageNumberText;
    private SoundPlayer soundPlayer;
    private boolean inGameMode;

    /**
     * Only direct children of the page root get the font; text views nested inside inner layouts
     * keep theirs.
     */
    private void applyTypeface(RelativeLayout pageLayout, Typeface font){
        int numChildren = pageLayout.getChildCount();
        for(int i = 0; i < numChildren; i++){
            View child = pageLayout.getChildAt(i);
            if(child instanceof TextView){
                ((TextView) child).setTypeface(font);
            }
        }
    }

    /**
     * The counter is built from currentPage, not pnum, so callers set currentPage first. The
     * integer addition happens before the string joins, so index 0 gives "1/6".
     */
    public void showPage(int pnum){
        pageContainer.removeAllViews();
        pageContainer.addView(pages.get(pnum));
        pageNumberText.setText(currentPage + 1 + "/" + pages.size());
    }

    @Override
    public void onClick(View view) {
        soundPlayer.play(SoundPlayer.SoundEffect.BUTTON_CLICK);
        switch (view.getId()){
            case R.id.prevPageButton:
                // Leaving the last page makes next reachable again; leaving index 1 lands on the
                // first page, where previous is hidden.
                if(currentPage == pages.size() - 1){
                    nextArrow.setVisibility(View.VISIBLE);
                }
                else if(currentPage == 1){
                    prevArrow.setVisibility(View.INVISIBLE);
                }

                if(currentPage > 0){
                    currentPage--;
                }
                showPage(currentPage);
                break;
            case R.id.nextPageButton:
                // Leaving the first page shows previous; from the second-to-last page (index 4 of
                // 6) the move lands on the last page, so next is hidden.
                if(currentPage == 0){
                    prevArrow.setVisibility(View.VISIBLE);
                }
                else if(currentPage == pages.size() - 2){
                    nextArrow.setVisibility(View.INVISIBLE);
                }

                if(currentPage < pages.size() - 1){
                    currentPage++;
                }
                showPage(currentPage);
                break;
            case R.id.closeHelpButton:
            case R.id.homeButton:
                // Both buttons finish with RESULT_OK, which the game screen waits for before
                // starting its first level.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        MyApplication.hideSystemUi(getWindow().getDecorView());
        inGameMode = getIntent().getBooleanExtra("in game help mode", false);
        // In-game help swaps the home button for a close button.
        if(inGameMode){
            findViewById(R.id.closeHelpButton).setVisibility(View.VISIBLE);
            findViewById(R.id.homeButton).setVisibility(View.GONE);
        }
        findViewById(R.id.activity_help).setBackgroundColor(((MyApplication) getApplication()).getBackgroundColor());

        soundPlayer = new SoundPlayer(this);
        nextArrow = findViewById(R.id.nextPageButton);
        prevArrow = findViewById(R.id.prevPageButton);
        pageNumberText = findViewById(R.id.pageNumberText);
        Typeface chunkfiveFont = Typeface.createFromAsset(getAssets(), "fonts/Chunkfive.otf");
        Typeface leketonRegFont = Typeface.createFromAsset(getAssets(), "fonts/Lekton-Regular.ttf");
        ((TextView)findViewById(R.id.helpTitleText)).setTypeface(chunkfiveFont);
        pageNumberText.setTypeface(leketonRegFont);

        pages = new ArrayList<>();
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Layouts help_menu_1 to help_menu_6 are looked up by name at run time; each root must be
        // a RelativeLayout for the cast below.
        for(int i = 1; i <= 6; i++){
            View currentPage = inflater.inflate(getResources().getIdentifier("help_menu_" + i, "layout", getPackageName()), null);
            applyTypeface((RelativeLayout)currentPage, leketonRegFont);
            // Page 6 text comes from an HTML string resource so its markup is rendered.
            if(i == 6) {
                ((TextView) currentPage.findViewById(R.id.text2page6Text)).setText(Html.fromHtml(getString(R.string.text2_page6_help_activity)));
            }
            pages.add(currentPage);
        }
        pageContainer = findViewById(R.id.container2);
        showPage(currentPage);
        findViewById(R.id.prevPageButton).setOnClickListener(this);
        findViewById(R.id.nextPageButton).setOnClickListener(this);
        findViewById(R.id.closeHelpButton).setOnClickListener(this);
        findViewById(R.id.homeButton).setOnClickListener(this);
        // Setting the result here means leaving by the back button also returns RESULT_OK, so a
        // game waiting on help still starts.
        setResult(RESULT_OK);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            MyApplication.hideSystemUi(getWindow().getDecorView());
        }
    }
}
