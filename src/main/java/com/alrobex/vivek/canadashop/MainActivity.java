/*
 * Shows a grid of shop cards, and a tap on a card first tries to show a full-screen interstitial
 * ad and then opens the shop screen with that card's web address in the intent. Two remote values,
 * read through Firebase value listeners started in onCreate, supply the ad unit ids: one rebuilds
 * the banner inside the banner layout, and the other loads the interstitial held in
 * mInterstitialAd. The load callbacks, showInterstitial and its content callback all share that
 * interstitial field, clearing it after use and reloading with the latest intUnitId. onDestroy
 * removes both listeners that onCreate registered, and the options menu opens store pages or a
 * share chooser.
 */
package com.alrobex.vivek.canadashop;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.gridlayout.widget.GridLayout;

import com.facebook.ads.AdView;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class MainActivity extends AppCompatActivity {
    /**
     * Used as the intent extra key for the shop address, so the receiving screen can find the
     * address only under this same key; changing it on one side alone would lose the address.
     */
    public static final String EXTRA_MESSAGE = "";

    GridLayout mainGrid;

    /**
     * Null until a load succeeds, and set back to null when a load fails, when the ad has been
     * shown, or when it fails to show; showInterstitial checks it before every use.
     */
    private InterstitialAd mInterstitialAd;
    private AdView adView;

    RelativeLayout banner;
    /**
     * Latest banner unit id read from the remote value and handed to each new banner AdView.
     */
    String banUnitId;
    ProgressDialog progress;
    int intClickPos = 0;

    /**
     * Last interstitial unit id received from the remote value. It is reused for every reload
     * after an ad is dismissed or fails to show, so a remote change takes effect on the next
     * reload even when no new load is triggered by the listener itself.
     */
    private String intUnitId;
    /**
     * Kept as fields so onDestroy can detach each listener from the same reference it was added
     * to.
     */
    private Firebase banRef, intRef;
    private ValueEventListener banListener, intListener;
    private static final String TAG = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // Assigned before the listeners start, because the banner callback adds its AdView to this
        // layout and needs the field set.
        banner = findViewById(R.id.adView2);

        // Both loads run in the background. Cards can be tapped before either finishes, and
        // showInterstitial then only logs that the ad is not ready.
        firebanAds("https://app-config.example/cseappban");
        fireInt("https://app-config.example/cseappint");

        progress = new ProgressDialog(MainActivity.this);


        //initialize Grid
        mainGrid = findViewById(R.id.mainGrid);

        //set event
        setSingleEvent(mainGrid);

    }

    /**
     * Maps a grid position to a shop address and starts the shop screen with that address as the
     * extra. Positions 0 to 35 each have an address, so the card order in the layout must match
     * this chain; for example, a tap on the third card gives position 2 and opens the third
     * address. Any other position, such as a 37th card at 36, only shows a short toast and starts
     * nothing.
     */
    private void moveToNextActivity(int pos) {


        if (pos == 0) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://www.amazon.ca/";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 1) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://www.ebay.ca/";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 2) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://www.walmart.ca/en";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 3) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://www.kijiji.ca/";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 4) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://www.sephora.com/ca/en/";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 5) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://www.gapcanada.ca/";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 6) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://www.shop.ca/";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 7) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://www.dsw.ca/en/ca/";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 8) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://www.chapters.indigo.ca/en-ca/";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 9) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://www.aircanada.com/ca/en/aco/home.html";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 10) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://www.expedia.ca/";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 11) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://www.ebates.ca/";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 12) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://www.tsc.ca/";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 13) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://www.canadiantire.ca/en.html";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 14) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://well.ca/";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 15) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://m.bestbuy.ca/en-ca";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 16) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://www.oldnavy.ca/";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 17) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://www.thebay.com/";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 18) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://www.joefresh.com/ca";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 19) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://www.newegg.ca/";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 20) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://www.homedepot.ca/en/home.html";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 21) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://www.reebok.ca/";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 22) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "http://m.tigerdirect.ca/";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 23) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://www.staples.com/";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 24) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://www.sportchek.ca/";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 25) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://www.bedbathandbeyond.ca/";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 26) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://www.wayfair.ca/";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 27) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://www.costco.ca/";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 28) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://www.sears.com/";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 29) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://www.etsy.com/";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 30) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://www.asos.com/";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 31) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://www.groupon.ca/";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 32) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://www.target.com/";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 33) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://craigslist.org/";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 34) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://www.google.com/";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else if (pos == 35) {
            Intent intent = new Intent(MainActivity.this, shop.class);

            String message = "https://www.facebook.com/";
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        } else {
            Toast.makeText(MainActivity.this, "s", Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Toggles a card between orange and white on each tap. The first branch is taken when the card
     * is currently white.
     */
    private void setToggleEvent(GridLayout mainGrid) {
        // Casts every grid child to CardView, so a child of any other view type makes the cast
        // throw ClassCastException when listeners are set.
        for (int i = 0; i < mainGrid.getChildCount(); i++) {
            CardView cardView = (CardView) mainGrid.getChildAt(i);
            // Replaces any listener already on the card, so calling this and setSingleEvent on the
            // same grid leaves only the later one active.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Change background color of each item when clicked
                    if (cardView.getCardBackgroundColor().getDefaultColor() == Color.WHITE) {
                        cardView.setCardBackgroundColor(Color.parseColor("#FF6F00"));
                        Toast.makeText(MainActivity.this, "State : True", Toast.LENGTH_SHORT).show();
                    } else {
                        cardView.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                        Toast.makeText(MainActivity.this, "State : False", Toast.LENGTH_SHORT).show();

                    }
                }
            });
        }

    }

    /**
     * Attaches one listener per card, with the card's index captured when the listener is
     * registered, so the card's position in the grid, not its id, chooses the address.
     */
    private void setSingleEvent(GridLayout mainGrid) {
        //loop all child item of Main Grid
        for (int i = 0; i < mainGrid.getChildCount(); i++) {
            //You can see , all child item is Cardview , so we cast object to card view
            CardView cardView = (CardView) mainGrid.getChildAt(i);
            // A copy of i is needed because the anonymous listener can only capture an effectively
            // final local; i itself changes on each pass.
            final int finalI = i;
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The ad show is requested before the shop screen is started and nothing waits
                    // for the ad to close, so both are started from the same tap; with no ad
                    // loaded, the tap still opens the shop screen.
                    showInterstitial();
                    moveToNextActivity(finalI);

                }
            });
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // Inflates the menu whose three items onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.super_menu2, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back opens the starting screen and finishes this one, instead of the default return to
        // the previous entry on the back stack.
        Intent intent = new Intent(MainActivity.this, starting.class);
        startActivity(intent);
        finish();
    }


    @Override
    protected void onDestroy() {
        // Removing both listeners stops later remote changes from building ads on a destroyed
        // activity. Both refs are set by firebanAds and fireInt during onCreate, so they are
        // non-null by the time this runs.
        banRef.removeEventListener(banListener);
        intRef.removeEventListener(intListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each handled case starts an outside screen; afterwards, for every item, the call is
        // passed on to the superclass and its result returned.
        switch (item.getItemId()) {

            case R.id.menu2_more:
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.shoppingexplorer");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.menu2_shareapp:
                shareapp();
                break;


            case R.id.menu2_rate:
                getPackageName();
                try {
                    // The market scheme opens the store app for this package. If no activity can
                    // handle it, ActivityNotFoundException sends control to the catch, which opens
                    // the same page over the web instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));

                }
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a plain-text share message that ends with a store web link built from this package
     * name, then lets the user pick the target app.
     */
    private void shareapp() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);

        String link = "";
        String appPackageName = getApplicationContext().getPackageName();// getPackageName() from Context or Activity object

        try {

            link = "https://play.google.com/store/apps/details?id=" + appPackageName;


        } catch (ActivityNotFoundException anfe) {
            link = "https://play.google.com/store/apps/details?id=" + appPackageName;

        }
        sharingIntent.setType("text/plain");
        String shareBody = "Hey! Download App Free and Win Amazing Prizes.\n" + link;
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "APP NAME/TITLE");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // Wrapping the intent in a chooser shows the app picker on every share instead of reusing
        // a remembered default.
        startActivity(Intent.createChooser(sharingIntent, "Share Using"));
    }

    /**
     * addValueEventListener calls back once with the current value and again on every later
     * change. Each change therefore loads a new interstitial with the stored unit id, until
     * onDestroy removes the listener.
     */
    public void fireInt(String s) {

        // setAndroidContext has to run before a Firebase instance is created; both fetch methods
        // call it, so either one may run first.
        Firebase.setAndroidContext(this);
        intRef = new Firebase(s);
        intListener = intRef.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Stored in the field so showInterstitial's callbacks reload with the newest id
                // rather than the one first loaded.
                intUnitId = dataSnapshot.getValue(String.class);

                //loads the interstitial ad for the fetched unit id
                loadInterstitial(intUnitId);

            }

            // A cancelled read leaves intUnitId and any loaded ad as they were.
            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }

    private void loadInterstitial(String s) {
        AdRequest adRequest = new AdRequest.Builder().build();


        // The load is asynchronous: this method returns at once, and mInterstitialAd changes only
        // later, inside one of the callbacks. A tap in between still sees the previous value,
        // which may be null.
        InterstitialAd.load(this, s, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        super.onAdLoaded(interstitialAd);
                        mInterstitialAd = interstitialAd;

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Clearing the field makes showInterstitial skip showing until a later
                        // load succeeds.
                        mInterstitialAd = null;
                    }
                });
    }


    /**
     * Shows the held ad if one is loaded, otherwise only logs. After a show,
     * onAdShowedFullScreenContent clears the field, so a second tap before the ad is dismissed
     * finds null; the next ad comes from the reload on dismissal or on a failed show.
     */
    public void showInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(MainActivity.this);
            // Set on the ad being shown, so these callbacks refer to this particular ad; a newly
            // loaded ad has no callback until it is shown here.
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Loads a fresh interstitial with the current unit id for the next tap.
                    loadInterstitial(intUnitId);
                    super.onAdDismissedFullScreenContent();
                }

                // The failed ad is dropped and a fresh one loads for the next tap.
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    Log.d("TAG", "The ad failed to show.");
                    // Cleared before the reload so that a tap arriving while the new load is
                    // pending cannot try to show the ad that already failed.
                    mInterstitialAd = null;
                    loadInterstitial(intUnitId);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    // Set the ad reference to null so you don't show the ad a second time.
                    mInterstitialAd = null;
                    Log.d("TAG", "The ad was shown.");
                }
            });

        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Every change to the stored value creates a new AdView that replaces the one in banner.
     */
    public void firebanAds(String s) {


        // Registers the banner listener; as with fireInt, the callback runs once for the current
        // value and again on each later change.
        Firebase.setAndroidContext(this);
        banRef = new Firebase(s);
        banListener = banRef.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Read fresh on every change, so each rebuilt banner uses the newest unit id.
                banUnitId = dataSnapshot.getValue(String.class);

                // A fully qualified name is used because the imported AdView class belongs to the
                // other ad library and is the type of the adView field.
                final com.google.android.gms.ads.AdView bmAdView = new com.google.android.gms.ads.AdView(MainActivity.this);
                bmAdView.setAdUnitId(banUnitId);


                // Clearing the layout first keeps only the newest banner; without it, each remote
                // change would stack another AdView inside the layout.
                banner.removeAllViews();
                banner.addView(bmAdView);

                // The unit id and size are both set before loadAd, since the banner request needs
                // them in place.
                bmAdView.setAdSize(AdSize.BANNER);

                AdRequest adRequest2 = new AdRequest.Builder().build();
                bmAdView.loadAd(adRequest2);

            }

            // A cancelled read leaves the current banner, if any, in the layout unchanged.
            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });


    }


}
