/*
 * Robolectric tests of the options menu's two items. Choosing either one must put the webview in
 * the window with a page loaded: the first with JavaScript off, the second with it on.
 */
package jp.eldeza.apli.iroiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private Play play;
    private Menu menu;

    @Before
    public void launch() {
        play = new Play();
        // The options menu Robolectric built for the launched activity, taken before any item is
        // chosen.
        menu = shadowOf(play.activity).getOptionsMenu();
    }

    @After
    public void leave() {
        play.leave();
    }

    /**
     * Performs the item as a tap would, fails unless the activity handles it, and returns the
     * webview found by id, which must be attached to the window.
     */
    private WebView choose(int id) {
        assertTrue(menu.performIdentifierAction(id, 0));
        WebView page = play.activity.findViewById(R.id.webview);
        assertTrue(page.isAttachedToWindow());
        return page;
    }

    @Test
    public void privacyPolicyShowsItsPageWithoutJavaScript() {
        // Exactly two items, reached by ids 1 and 2.
        assertEquals(2, menu.size());
        assertEquals("プライバシーポリシー", menu.findItem(1).getTitle().toString());
        WebView page = choose(1);
        assertEquals("https://www.examplesoft.example/android_appli/ex/privacy_policy.html",
                shadowOf(page).getLastLoadedUrl());
        // The policy page must load with JavaScript left off.
        assertFalse(page.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void homePageShowsItsPageWithJavaScript() {
        assertEquals("ExampleSoft Home Page", menu.findItem(2).getTitle().toString());
        WebView page = choose(2);
        assertEquals("https://www.examplesoft.example/home/", shadowOf(page).getLastLoadedUrl());
        // Unlike the policy page, this page loads with JavaScript on.
        assertTrue(page.getSettings().getJavaScriptEnabled());
    }
}
