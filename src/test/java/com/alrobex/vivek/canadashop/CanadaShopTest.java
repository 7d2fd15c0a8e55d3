/*
 * Drives the app's screens under Robolectric and checks what each user action starts: the launcher
 * button, the 36 shop cards, the in-app web page, three menu entries, Back, and the banner and
 * interstitial slots fed from the config server. Each test gets a fresh ConfigServer loaded from
 * stubs/config/config.json and an online Firebase client, both torn down afterwards, so values
 * written with server.set reach the running app as live pushes. Helpers open the grid through the
 * launcher the way a user would, then read back the Intent each action records, idling the main
 * looper wherever the reaction is posted there.
 */
package com.alrobex.vivek.canadashop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.cardview.widget.CardView;
import androidx.gridlayout.widget.GridLayout;

import com.firebase.client.Firebase;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import appconfig.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class CanadaShopTest {
    /**
     * Card labels in grid order; index 0 is Amazon and index 35 is Facebook, the two indices the
     * card tests tap.
     */
    private static final String[] SHOPS = {"Amazon", "eBay", "Walmart", "Kijiji", "Sephora", "Gap", "Shop.ca", "DSW",
            "Chapters Indigo", "Air Canada", "Expedia", "Ebates", "TSC", "Canadian Tire", "Well.ca", "Best Buy", "Old Navy",
            "The Bay", "Joe Fresh", "Newegg", "Home Depot", "Reebok", "TigerDirect", "Staples", "Sport Chek",
            "Bed Bath & Beyond", "Wayfair", "Costco", "Sears", "Etsy", "ASOS", "Groupon", "Target", "Craigslist", "Google",
            "Facebook"};
    private static final String STORE = "play.google.com/store/apps/details?id=com.alrobex.vivek.canadashop";

    private ConfigServer server;

    /**
     * The server is started before Firebase goes online, and start blocks until the port is bound,
     * so the client's first connection has something to reach.
     */
    @Before
    public void serveConfig() throws Exception {
        server = ConfigServer.start(new File("stubs/config/config.json"));
        Firebase.goOnline();
    }

    @After
    public void stopConfig() throws InterruptedException {
        // The client goes offline before its server is stopped.
        Firebase.goOffline();
        server.stop();
    }

    /** Opens the grid as the app does: the launcher activity, then its button. */
    private static MainActivity openGrid() {
        starting start = Robolectric.buildActivity(starting.class).setup().get();
        start.findViewById(R.id.start).performClick();
        // The click only records the Intent on the shadow; building MainActivity from that
        // recorded Intent is what actually opens the grid.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    private static Intent started(Activity activity) {
        // getNextStartedActivity consumes the Intent it returns, so two menu calls in one test, as
        // in the rate test, each get their own Intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent tapCard(MainActivity grid, int index) {
        ((GridLayout) grid.findViewById(R.id.mainGrid)).getChildAt(index).performClick();
        // Idling first lets work the click posted to the main looper run, such as a shown
        // interstitial's callbacks, before the started Intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return started(grid);
    }

    private static Intent menu(MainActivity grid, int id) {
        Menu menu = new MenuBuilder(grid);
        grid.onCreateOptionsMenu(menu);
        // findItem returns null for an id the activity's menu doesn't declare, so the id must be
        // one that onCreateOptionsMenu inflated.
        grid.onOptionsItemSelected(menu.findItem(id));
        return started(grid);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 10 seconds, idling the main looper each round so config
        // pushes and ad callbacks posted there can run; once the deadline passes with the
        // condition still false, the assertion fails the test.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static InterstitialAd interstitial(MainActivity grid) {
        try {
            // Reads MainActivity's private field by reflection; null means no interstitial is held
            // at that moment.
            Field field = MainActivity.class.getDeclaredField("mInterstitialAd");
            field.setAccessible(true);
            return (InterstitialAd) field.get(grid);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field becomes an AssertionError, so the test fails instead
            // of erroring.
            throw new AssertionError(e);
        }
    }

    @Test
    public void launcherButtonOpensTheGrid() {
        // Resolving through the package manager checks the manifest's launcher entry, not just the
        // class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        assertEquals(starting.class.getName(), launch.getComponent().getClassName());
        starting start = Robolectric.buildActivity(starting.class, launch).setup().get();
        Button button = start.findViewById(R.id.start);
        assertEquals("Start", button.getText().toString());

        button.performClick();
        assertEquals(MainActivity.class.getName(), started(start).getComponent().getClassName());
        // The click also calls finish, so the launcher doesn't stay under the grid on the back
        // stack.
        assertTrue(start.isFinishing());
    }

    @Test
    public void eachCardShowsItsShopAndOpensItsAddress() {
        MainActivity grid = openGrid();
        GridLayout cards = grid.findViewById(R.id.mainGrid);
        assertEquals(SHOPS.length, cards.getChildCount());
        for (int i = 0; i < SHOPS.length; i++) {
            assertEquals(SHOPS[i], ((TextView) ((CardView) cards.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        Intent first = tapCard(grid, 0);
        assertEquals(shop.class.getName(), first.getComponent().getClassName());
        assertEquals("https://www.amazon.ca/", first.getStringExtra(MainActivity.EXTRA_MESSAGE));
        assertEquals("https://www.facebook.com/", tapCard(grid, 35).getStringExtra(MainActivity.EXTRA_MESSAGE));
    }

    @Test
    public void shopLoadsTheAddressInsideTheApp() {
        shop page = Robolectric.buildActivity(shop.class, tapCard(openGrid(), 1)).setup().get();
        WebView web = page.findViewById(R.id.web);
        assertEquals("https://www.ebay.ca/", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // False means the WebView loads the link itself instead of handing it to another app.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.ebay.ca/deals"));
    }

    @Test
    public void moreAppsOpensTheStorePage() {
        Intent intent = menu(openGrid(), R.id.menu2_more);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.shoppingexplorer", intent.getDataString());
    }

    @Test
    public void shareOpensTheChooserWithTheStoreLink() {
        Intent chooser = menu(openGrid(), R.id.menu2_shareapp);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the end of the share text is fixed: a newline, then the https store link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttps://" + STORE));
    }

    @Test
    public void rateOpensTheMarketAndElseTheWebPage() {
        MainActivity grid = openGrid();
        assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID, menu(grid, R.id.menu2_rate).getDataString());

        // checkActivities makes startActivity throw when nothing resolves an Intent, so the
        // market: Intent now fails and the activity must fall back; the browser's http filter lets
        // that fallback resolve and be recorded.
        shadowOf(grid.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "Browser");
        IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
        http.addCategory(Intent.CATEGORY_DEFAULT);
        http.addDataScheme("http");
        shadowOf(grid.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(grid.getPackageManager()).addIntentFilterForActivity(browser, http);
        assertEquals("http://" + STORE, menu(grid, R.id.menu2_rate).getDataString());
    }

    @Test
    public void backOpensTheStartScreenAndClosesTheGrid() {
        MainActivity grid = openGrid();
        grid.onBackPressed();
        assertEquals(starting.class.getName(), started(grid).getComponent().getClassName());
        assertTrue(grid.isFinishing());
    }

    @Test
    public void bannerTakesTheServersUnitIdAndEachChangeReplacesIt() throws Exception {
        // Set before the grid opens, so the unit id arrives in the first listen reply rather than
        // as a later push.
        server.set("/cseappban", "banner-1");
        RelativeLayout banner = openGrid().findViewById(R.id.adView2);
        await(() -> banner.getChildCount() == 1);
        assertEquals("banner-1", ((AdView) banner.getChildAt(0)).getAdUnitId());

        server.set("/cseappban", "banner-2");
        // Reading the last child lets the wait succeed whether or not the old AdView is removed
        // first; the count check then requires exactly one banner to remain.
        await(() -> "banner-2".equals(((AdView) banner.getChildAt(banner.getChildCount() - 1)).getAdUnitId()));
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void tapShowsTheInterstitialThenOpensTheShopAndLoadsAnother() throws Exception {
        server.set("/cseappint", "interstitial-1");
        MainActivity grid = openGrid();
        // The load answers on the main looper only after the config value arrives, so the field
        // starts null and is polled.
        await(() -> interstitial(grid) != null);
        InterstitialAd shown = interstitial(grid);
        assertEquals("interstitial-1", shown.getAdUnitId());

        // Clearing makes get(0) the first TAG line the tap itself writes.
        ShadowLog.clear();
        assertEquals("https://www.amazon.ca/", tapCard(grid, 0).getStringExtra(MainActivity.EXTRA_MESSAGE));
        assertEquals("The ad was shown.", ShadowLog.getLogsForTag("TAG").get(0).msg);
        await(() -> interstitial(grid) != null);
        // A different object shows a new interstitial was loaded after the shown one, instead of
        // the old one being kept.
        assertNotSame(shown, interstitial(grid));
    }

    @Test
    public void withoutAnInterstitialATapOnlyOpensTheShop() throws Exception {
        server.set("/cseappint", "interstitial-1");
        MainActivity grid = openGrid();
        await(() -> interstitial(grid) != null);
        // Removing the path pushes a null value; the wait ends once the activity has dropped its
        // interstitial.
        server.set("/cseappint", null);
        await(() -> interstitial(grid) == null);

        ShadowLog.clear();
        assertEquals("https://www.amazon.ca/", tapCard(grid, 0).getStringExtra(MainActivity.EXTRA_MESSAGE));
        assertEquals("The interstitial ad wasn't ready yet.", ShadowLog.getLogsForTag("TAG").get(0).msg);
        // The field is still null after the tap, so the tap left no interstitial in place.
        assertNull(interstitial(grid));
    }
}
