/*
 * Opens help from the menu, where it is not the first-run screen, and pages forward and back
 * through six pages. The counter reads "n/6", previous is invisible on page 1 and next on page 6,
 * close stays hidden, and home finishes the screen.
 */
package com.syntax.games.memory_wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    @Test
    public void pagesThroughSixPagesAndHomeCloses() {
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        menu.findViewById(R.id.helpButton).performClick();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        TextView counter = help.findViewById(R.id.pageNumberText);
        View prev = help.findViewById(R.id.prevPageButton);
        View next = help.findViewById(R.id.nextPageButton);
        // Page 1 hides previous with INVISIBLE rather than GONE, which leaves the layout's spacing
        // in place.
        assertEquals("1/6", counter.getText().toString());
        assertEquals(View.INVISIBLE, prev.getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.closeHelpButton).getVisibility());

        next.performClick();
        assertEquals("2/6", counter.getText().toString());
        assertEquals(View.VISIBLE, prev.getVisibility());
        // From page 2, four more clicks reach page 6.
        for (int i = 0; i < 4; i++) {
            next.performClick();
        }
        assertEquals("6/6", counter.getText().toString());
        assertEquals(View.INVISIBLE, next.getVisibility());
        TextView lastText = help.findViewById(R.id.text2page6Text);
        // The last page's text opens with "Ready?".
        assertTrue(lastText.getText().toString().startsWith("Ready?"));

        prev.performClick();
        assertEquals("5/6", counter.getText().toString());
        assertEquals(View.VISIBLE, next.getVisibility());
        // From page 5, four clicks back return to page 1, where previous hides again.
        for (int i = 0; i < 4; i++) {
            prev.performClick();
        }
        assertEquals("1/6", counter.getText().toString());
        assertEquals(View.INVISIBLE, prev.getVisibility());

        // Help opened from the menu offers home, which finishes it.
        help.findViewById(R.id.homeButton).performClick();
        assertTrue(help.isFinishing());
    }
}
