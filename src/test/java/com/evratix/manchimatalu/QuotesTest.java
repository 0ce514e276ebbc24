/*
 * Starts the Quotes activity through Robolectric with the package's launch intent and checks each
 * job of the screen: the first quote, stepping through a set with toasts at its ends, share
 * choosers, drawer items, the exit dialog and the interstitial shown after a run of clicks.
 * launch() zeroes two static counters first, because static fields outlive a single activity.
 * Helpers click views, run the main looper and take the last started chooser, so each test reads
 * as a list of taps and checks.
 */
package com.evratix.manchimatalu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterViewFlipper;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Each job of the Quotes screen, started as a launcher starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuotesTest {
    /**
     * The first quote's text colour must be one of these five ARGB values, and the test does not
     * fix which one.
     */
    private static final List<Integer> COLOURS =
            Arrays.asList(0xff00ff00, 0xff00ffff, 0xfffcfcfc, 0xfff0d070, 0xffffff00);
    private Intent launcher;
    private Quotes quotes;

    @Before
    public void launch() throws Exception {
        // The click count and the adapter's position are static: start each test from zero.
        setStatic(Quotes.class, "clickCount", 0);
        setStatic(FlipperAdapter.class, "pos", 0);
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null unless the manifest marks an activity as the
        // launcher, so this relies on Quotes being that activity.
        launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs the start-up sequence through resume and makes the window visible, so the
        // views are laid out before each test.
        quotes = Robolectric.buildActivity(Quotes.class, launcher).setup().get();
    }

    /**
     * It is package-visible so that FlipperAdapterTest can reset the same field, and setInt with a
     * null target works only on a static int field.
     */
    static void setStatic(Class<?> type, String name, int value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(null, value);
    }

    private String[] set(int id) {
        return quotes.getResources().getStringArray(id);
    }

    private TextView shown() {
        AdapterViewFlipper flipper = quotes.findViewById(R.id.view_flipper);
        return flipper.getCurrentView().findViewById(R.id.item_tv);
    }

    private void assertShown(String quote) {
        // The adapter puts a newline ahead of each quote, as FlipperAdapterTest also expects, so
        // one is added here before comparing.
        assertEquals("\n" + quote, shown().getText().toString());
    }

    private void click(int id) {
        quotes.findViewById(id).performClick();
    }

    private void drawerItem(int id) {
        NavigationView nav = quotes.findViewById(R.id.nav_view);
        // Runs the menu item's action as a tap would, with flags 0, so the drawer need not be open
        // or drawn for the item to take effect.
        nav.getMenu().performIdentifierAction(id, 0);
    }

    private DrawerLayout openDrawer() {
        DrawerLayout drawer = quotes.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        return drawer;
    }

    /** Lets the drawer's slide run to its end, which Robolectric does not draw. */
    private void settle(DrawerLayout drawer) {
        // 100 frames of 16 ms move the clock on by 1.6 s, and computeScroll after each one moves
        // the drawer's slide on as a drawn frame would.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** The intent inside the chooser that the screen started last, after checking the title. */
    private Intent chosen(String title) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so calling chosen again
        // reads the next activity that was started.
        Intent chooser = shadowOf(quotes).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Clicks a dialog button and lets the dialog's posted dismissal run. */
    private void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        // Clearing the toasts here lets a later null from getLatestToast prove that no toast came
        // after this check.
        ShadowToast.reset();
    }

    @Test
    public void startShowsFirstQuoteToolbarButtonsFabAndBanner() throws Exception {
        assertShown(set(R.array.set1)[0]);
        assertTrue(COLOURS.contains(shown().getCurrentTextColor()));
        Toolbar toolbar = quotes.findViewById(R.id.toolbar);
        assertEquals("Manchi Matalu", toolbar.getTitle().toString());
        assertNotNull("drawer toggle", toolbar.getNavigationIcon());
        // The bubble has ended by the time the launched screen is drawn: look as onCreate ends.
        Quotes created = Robolectric.buildActivity(Quotes.class, launcher).create().get();
        for (int id : new int[] {R.id.nav_prev, R.id.nav_wa, R.id.nav_fb, R.id.nav_gp,
                R.id.nav_share, R.id.nav_next}) {
            assertTrue(created.findViewById(id).getAnimation() instanceof ScaleAnimation);
        }
        assertEquals(View.VISIBLE, quotes.findViewById(R.id.fab).getVisibility());
        assertEquals("Ad", ((TextView) quotes.findViewById(R.id.adView)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = quotes.getWindow().getDecorView();
        // Draw as a frame at this time does: the buttons' bubble is timed by the drawing time.
        ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "mAttachInfo"),
                "mDrawingTime", SystemClock.uptimeMillis());
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Drawing gives real pixels because the class runs with native graphics.
        screen.draw(new Canvas(picture));
        // The path is resolved against the working directory; if there is no target folder there,
        // FileOutputStream throws FileNotFoundException.
        File png = new File("target/quotes.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(picture.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Quotes screen: " + png.getAbsolutePath());
    }

    @Test
    public void nextAndPreviousStepThroughTheSetAndStopAtItsEnds() {
        String[] set1 = set(R.array.set1);
        click(R.id.nav_prev);
        assertToast("Nothing to show");
        assertShown(set1[0]);
        for (int i = 1; i < set1.length; i++) {
            click(R.id.nav_next);
            assertShown(set1[i]);
        }
        assertNull(ShadowToast.getLatestToast());
        click(R.id.nav_next);
        assertToast("Nothing to show");
        assertShown(set1[set1.length - 1]);
        // Previous still works after the end has been reached: in a five-quote set it goes from
        // index 4 back to index 3.
        click(R.id.nav_prev);
        assertShown(set1[set1.length - 2]);
    }

    @Test
    public void shareButtonsSendTheShownQuoteToTheirAppWhenInstalled() {
        // Only these two packages are installed; WhatsApp's is never installed, and that drives
        // the first case below.
        for (String installed : new String[] {"com.facebook.katana", "com.google.android.apps.plus"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = installed;
            shadowOf(quotes.getPackageManager()).installPackage(info);
        }
        // Moving to index 1 shows that the shared text is the quote on screen, not just the first
        // quote of the set.
        click(R.id.nav_next);
        String quote = set(R.array.set1)[1];
        // Each row gives the button, the package the send intent must target (null for none) and
        // the toast it must raise (null for none).
        Object[][] cases = {
            {R.id.nav_wa, null, "Application not found."},
            {R.id.nav_fb, "com.facebook.katana", null},
            {R.id.nav_gp, "com.google.android.apps.plus", null},
            {R.id.nav_share, null, null},
        };
        for (Object[] c : cases) {
            ShadowToast.reset();
            click((Integer) c[0]);
            Intent send = chosen("Share using: ");
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("text/plain", send.getType());
            assertEquals("Quote", send.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals(quote, send.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals(c[1], send.getPackage());
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void drawerSetLoadsThatSetAndCloses() {
        DrawerLayout drawer = openDrawer();
        // Picking a set in the drawer loads that set from its first quote and closes the drawer,
        // and settle lets the drawer finish sliding.
        drawerItem(R.id.nav_set3);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        String[] set3 = set(R.array.set3);
        assertShown(set3[0]);
        click(R.id.nav_share);
        assertEquals(set3[0], chosen("Share using: ").getStringExtra(Intent.EXTRA_TEXT));
        click(R.id.nav_next);
        assertShown(set3[1]);
    }

    @Test
    public void fabAndDrawerShareSendTheAppsStoreLink() {
        click(R.id.fab);
        // Both the fab and the drawer's share item start a chooser, and the loop reads them in the
        // order they were started.
        drawerItem(R.id.nav_share);
        for (int i = 0; i < 2; i++) {
            Intent send = chosen("Share via: ");
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("App: Manchi Matalu", send.getStringExtra(Intent.EXTRA_SUBJECT));
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(
                    "https://play.google.com/store/apps/details?id=com.evratix.manchimatalu"));
        }
    }

    @Test
    public void drawerMoreOpensTheDeveloperPage() {
        drawerItem(R.id.nav_more);
        Intent view = chosen("Continue using");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer"),
                view.getData());
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeExiting() {
        DrawerLayout drawer = openDrawer();
        // With the drawer open, the first Back only closes the drawer and no exit dialog is made.
        quotes.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowDialog.getLatestDialog());

        quotes.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sure to exit?",
                ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // Back on the dialog leaves it showing, because it is not cancelable.
        dialog.onBackPressed();
        assertTrue("not cancelable", dialog.isShowing());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertFalse(quotes.isFinishing());

        // The drawer's exit item opens the exit dialog too, and its neutral button shares the app
        // link, as the fab does.
        drawerItem(R.id.nav_exit);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("App: Manchi Matalu",
                chosen("Share via: ").getStringExtra(Intent.EXTRA_SUBJECT));

        quotes.onBackPressed();
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(quotes.isFinishing());
    }

    @Test
    public void everySixteenthClickShowsAnInterstitialAndClosingItLoadsTheNext() {
        // In each round, CLICK_DELAY + 1 clicks alternate next and prev, so the flipper moves
        // between the first two quotes and never reaches an end; no ad appears until the click
        // after them.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < Quotes.CLICK_DELAY + 1; i++) {
                click(i % 2 == 0 ? R.id.nav_next : R.id.nav_prev);
            }
            // getShownDialogs counts every dialog shown in the test, and here those are only ads:
            // 0 before the first ad and 1 before the second.
            assertEquals(round, ShadowDialog.getShownDialogs().size());
            click(R.id.nav_next);
            Dialog ad = ShadowDialog.getLatestDialog();
            assertEquals(round + 1, ShadowDialog.getShownDialogs().size());
            assertTrue(ad.isShowing());
            // Dismissing the dialog fires onAdClosed through the stub's dismiss listener, and idle
            // runs what that posts; the second round proves that a fresh ad was loaded, because
            // show() does nothing while no ad is loaded.
            ad.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Tapping an ad leaves the app; closing it afterwards must not crash, and no ad comes again.
        for (int i = 0; i < Quotes.CLICK_DELAY + 2; i++) {
            // Share clicks are counted too, and this run reaches the third ad.
            click(R.id.nav_share);
        }
        Dialog ad = ShadowDialog.getLatestDialog();
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        ad.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ad.isShowing());
        for (int i = 0; i < 2 * Quotes.CLICK_DELAY; i++) {
            click(R.id.nav_share);
        }
        // The two rounds plus the tapped ad make three dialogs; twice CLICK_DELAY further clicks
        // brought no fourth.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }
}
