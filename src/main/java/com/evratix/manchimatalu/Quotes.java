/*
 * Shows sets of quotes one at a time in a flipper, with buttons to step back and forth and to
 * share the current quote. A navigation drawer switches sets or opens sharing, the store page and
 * exit, and a banner and an interstitial ad are loaded. onCreate runs setup, which wires the
 * toolbar and drawer, loads the first set, binds the six buttons, starts their bubble animation
 * and then starts ad loading, in that order. Every button click passes through showAd, which
 * counts clicks in the static clickCount and shows the interstitial once enough have built up. The
 * quotes array loaded last is the one indexed by the flipper's displayed position when a quote is
 * shared.
 */
package com.evratix.manchimatalu;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterViewFlipper;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class Quotes extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener
{

    AdapterViewFlipper flipper ;
    FlipperAdapter adapter ;
    /**
     * Number of counted clicks that must be exceeded before an interstitial is tried; see showAd.
     */
    public static final int CLICK_DELAY = 14 ;
    ImageButton prev, wa, fb, gp, share, next ;
    private String[] quotes ;
    private InterstitialAd ad;
    /**
     * Static, so the count outlives a recreated activity; it is reset after an ad is shown or
     * closed.
     */
    private static int clickCount = 0 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotes);
        setup();
    }

    private void setup() {
        setupToolbarFabAndDrawer();
        setupFlipper();
        setupButtons();
        // Must run after setupButtons, because it starts the animation on the button fields that
        // setupButtons assigns.
        animate();
        setupAds();
    }

    private void setupButtons() {
        prev = findViewById(R.id.nav_prev);
        prev.setOnClickListener(this);
        wa = findViewById(R.id.nav_wa);
        wa.setOnClickListener(this);
        fb = findViewById(R.id.nav_fb);
        fb.setOnClickListener(this);
        gp = findViewById(R.id.nav_gp);
        gp.setOnClickListener(this);
        share = findViewById(R.id.nav_share);
        share.setOnClickListener(this);
        next = findViewById(R.id.nav_next);
        next.setOnClickListener(this);
    }

    private void animate() {
        Animation bubble = AnimationUtils.loadAnimation
                (this, R.anim.bubble);
        // The same Animation object is started on all six buttons.
        prev.startAnimation(bubble);
        wa.startAnimation(bubble);
        fb.startAnimation(bubble);
        gp.startAnimation(bubble);
        share.startAnimation(bubble);
        next.startAnimation(bubble);
    }

    private void setupToolbarFabAndDrawer() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    private void setupAds() {
        MobileAds.initialize(this, getString(R.string.app_id));

        AdView adView = findViewById(R.id.adView) ;
        adView.loadAd(request());

        // The interstitial is loaded at once, so one may be ready when the click threshold is
        // reached; the listener below reloads it after each close.
        ad = new InterstitialAd(this);
        ad.setAdUnitId(getString(R.string.full_screen_id));
        ad.loadAd(request());
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // ad is null once the user has left the app through it.
                if (ad != null) {
                    ad.loadAd(request());
                }
                // Also restarts the click count, so the next ad needs another full run of clicks.
                clickCount = 0;
            }

            @Override
            public void onAdFailedToLoad(int errCode) {
                super.onAdFailedToLoad(errCode);
                // Retries with a fresh request as soon as a load fails.
                ad.loadAd(request());
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                if (ad != null) {
                    // Clearing the reference stops the close handler from reloading and makes
                    // showAd skip the ad.
                    ad = null;
                }
            }
        });

    }

    private void setupFlipper() {
        flipper = findViewById(R.id.view_flipper);
        loadQuotes(R.array.set1);
    }

    private AdRequest request() {
        return new AdRequest.Builder().build();
    }

    private void loadQuotes(int id) {
        quotes = getResources().getStringArray(id);
        // A new adapter is built for each set, and the flipper's displayed index then points into
        // this array, which shareQuote and the next-button bound both read.
        adapter = new FlipperAdapter(this, quotes);
        flipper.setAdapter(adapter);
        // setAdapter keeps the shown view when its window is unchanged: ask the new adapter again.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only with the drawer closed does it ask about exiting.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            exit();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.nav_share:
                share();
                break;
            case R.id.nav_set1:
                loadQuotes(R.array.set1);
                break;
            case R.id.nav_set2:
                loadQuotes(R.array.set2);
                break;
            case R.id.nav_set3:
                loadQuotes(R.array.set3);
                break;
            case R.id.nav_set4:
                loadQuotes(R.array.set4);
                break;
            case R.id.nav_set5:
                loadQuotes(R.array.set5);
                break;
            case R.id.nav_more:
                moreApps();
                break;
            case R.id.nav_exit:
                exit();
                break;
        }

        // The drawer closes after every item, including ids the switch doesn't handle, and
        // returning true marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void exit() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Sure to exit?");
        dialog.setMessage("If you like our app or found useful to someone. Please share with your friends and rate it on google play.");
        // Not cancelable, so back or an outside tap won't close it and one of the three buttons
        // must be pressed. "Dismiss" has no listener and only closes the dialog, while "Exit"
        // finishes the activity.
        dialog.setCancelable(false);
        dialog.setPositiveButton("Dismiss", null);
        dialog.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        dialog.setNeutralButton("Share", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                share();
            }
        });
        dialog.show();
    }

    private void share() {

        // Shares a message about the app itself, built from the app name and this package's store
        // listing, through a chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String subject = "App: " + getString(R.string.app_name);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        String message = "Might this would be useful to you.\nDownload link: "
                + "https://play.google.com/store/apps/details?id=" + getPackageName()
                + "\nMore apps: https://play.google.com/store/apps/developer?id=Sample+Developer";
        intent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(intent, "Share via: "));
    }

    private void moreApps() {
        Intent browser = new Intent(Intent.ACTION_VIEW);
        browser.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer"));
        startActivity(Intent.createChooser(browser, "Continue using"));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the interstitial reference when the activity is destroyed.
        if (ad != null) {
            ad = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Counted before the action, so steps, shares and refused steps at either end all count
        // toward the next ad.
        showAd();
        switch (view.getId()) {
            case R.id.nav_prev:
                // At the first quote, index 0, the flipper stays put and a toast is shown instead.
                if (flipper.getDisplayedChild() > 0) {
                    flipper.showPrevious();
                } else {
                    showToast("Nothing to show");
                }
                break;
            case R.id.nav_wa:
                shareQuote(flipper.getDisplayedChild(), "w");
                break;
            case R.id.nav_fb:
                shareQuote(flipper.getDisplayedChild(), "f");
                break;
            case R.id.nav_gp:
                shareQuote(flipper.getDisplayedChild(), "g");
                break;
            case R.id.nav_share:
                // "0" matches no app code, so the chooser is not limited to any app.
                shareQuote(flipper.getDisplayedChild(), "0");
                break;
            case R.id.nav_next:
                // Stops at the last index; with 10 quotes, index 9 shows the toast instead of
                // wrapping.
                if (flipper.getDisplayedChild() < (quotes.length - 1)) {
                    flipper.showNext();
                } else {
                    showToast("Nothing to show");
                }
                break;
        }
    }

    private void showAd() {
        // The ad is tried only once clickCount is above CLICK_DELAY. Counting from 0, fifteen
        // clicks bring it to 15, and the sixteenth click shows the ad if it is loaded and resets
        // the count to 0. If the ad isn't loaded, the count stays at 15 and each later click tries
        // again.
        if (clickCount > CLICK_DELAY) {
            if (ad != null && ad.isLoaded()) {
                ad.show();
                clickCount = 0;
            }
        } else {
            clickCount++;
        }
    }

    private void shareQuote(int position, String appCode) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The code is mapped in two steps, letter to index and index to a string resource holding
        // a package name. An unknown code gives index -1 and leaves stringId at 0, which skips the
        // package check.
        if (!appCode.isEmpty()) {
            int id = 0;
            switch (appCode) {
                case "w":
                    id = 0;
                    break;
                case "f":
                    id = 1;
                    break;
                case "g":
                    id = 2;
                    break;
                default:
                    id = -1;
                    break;
            }
            int stringId = 0 ;

            switch (id) {
                case 0:
                    stringId = R.string.w_text;
                    break;
                case 1:
                    stringId = R.string.f_text;
                    break;
                case 2:
                    stringId = R.string.g_text;
                    break;
            }

            if (stringId != 0) {
                String appPackage = getString(stringId);
                boolean exist = false;
                try {
                    // getApplicationInfo throws NameNotFoundException when the package isn't
                    // installed, which leaves exist false.
                    getPackageManager().getApplicationInfo(appPackage, 0);
                    exist = true;
                } catch (PackageManager.NameNotFoundException e) {
                    // ignore
                }
                // If the app is installed the share targets it; otherwise a toast is shown and the
                // share still goes ahead through an unrestricted chooser.
                if (exist) {
                    intent.setPackage(appPackage);
                } else showToast("Application not found.");
            }
        }
        intent.putExtra
                (Intent.EXTRA_SUBJECT, "Quote");
        // position is the flipper's displayed index, which lines up with quotes because the
        // flipper shows the adapter built from this same array.
        intent.putExtra(Intent.EXTRA_TEXT, quotes[position]);
        startActivity(Intent.createChooser(intent, "Share using: "));
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
