/*
 * Robolectric checks of the menu screen: the background follows the app's colour scheme, and the
 * title font differs from the default. Store and locked practice give toasts, and practice opens a
 * single level dialog once classic has been started. A last test reads a colour state list through
 * ColorStateListResources and checks its pressed and default colours.
 */
package com.syntax.games.memory_wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v7.content.res.ColorStateListResources;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    static int background(View view) {
        // The cast assumes a solid colour background and throws ClassCastException for any other
        // drawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void menuOpensWithFontsColourAndButtons() {
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        assertEquals(((MyApplication) menu.getApplication()).getBackgroundColor(), background(menu.findViewById(R.id.activity_menu)));
        assertNotEquals(Typeface.DEFAULT, ((TextView) menu.findViewById(R.id.menu_title)).getTypeface());
        for (int id : new int[]{R.id.classicModeButton, R.id.practiceModeButton, R.id.changeColorButton, R.id.storeButton, R.id.helpButton}) {
            // This checks only that each button has a listener, not what the listener does.
            assertTrue(menu.findViewById(id).hasOnClickListeners());
        }
    }

    @Test
    public void changeColourAppliesAtOnceAndToLaterScreens() {
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        View root = menu.findViewById(R.id.activity_menu);
        int before = background(root);
        menu.findViewById(R.id.changeColorButton).performClick();
        int after = background(root);
        // The change applies at once to the open menu, not only to screens opened afterwards.
        assertNotEquals(before, after);
        menu.findViewById(R.id.helpButton).performClick();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // Help reads the same process-wide colour index, so it opens with the new colour.
        assertEquals(after, background(help.findViewById(R.id.activity_help)));
    }

    @Test
    public void storeSaysComingSoon() {
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        menu.findViewById(R.id.storeButton).performClick();
        assertEquals("Coming soon!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void practiceLockedUntilClassicIsTried() {
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        menu.findViewById(R.id.practiceModeButton).performClick();
        assertEquals("Try classic mode first!", ShadowToast.getTextOfLatestToast());
        // While practice is locked, the button only shows a toast and adds no fragment.
        assertTrue(menu.getSupportFragmentManager().getFragments().isEmpty());

        menu.findViewById(R.id.classicModeButton).performClick();
        menu.findViewById(R.id.practiceModeButton).performClick();
        ShadowLooper.idleMainLooper();
        // After classic has been started from this menu, the same button opens the level dialog.
        assertTrue(menu.getSupportFragmentManager().getFragments().get(0) instanceof PracticeLevelDialogFragment);

        // A new menu in the same test is already unlocked, so the unlock outlives the activity
        // that set it.
        MenuActivity later = Robolectric.setupActivity(MenuActivity.class);
        later.findViewById(R.id.practiceModeButton).performClick();
        later.findViewById(R.id.practiceModeButton).performClick();
        ShadowLooper.idleMainLooper();
        // Two quick taps still leave a single dialog fragment, and it is showing.
        assertEquals(1, later.getSupportFragmentManager().getFragments().size());
        assertTrue(((DialogFragment) later.getSupportFragmentManager().getFragments().get(0)).getDialog().isShowing());
    }

    @Test
    public void buttonTextColourListFollowsPressedState() {
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        // R.color.button_text is a colour state list resource, so isColorInt is false and the list
        // is inflated from its XML.
        ColorStateList colours = ColorStateListResources.getColorStateList(menu, R.color.button_text);
        // A pressed state resolves to one colour, and getDefaultColor gives the colour used when
        // no state item matches.
        assertEquals(0xFFFFEB3B, colours.getColorForState(new int[]{android.R.attr.state_pressed}, 0));
        assertEquals(0xFFFFFFFF, colours.getDefaultColor());
    }
}
