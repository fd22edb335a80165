/*
 * Shows a static page about the app and its developer, with a banner ad at the bottom and a
 * contact line that opens an email composer when tapped. All the work happens once in onCreate:
 * the layout is inflated, then the ad is requested, then three text views get fixed strings and
 * the fourth gets a click listener.
 */
package com.galvetia.www.musicstockv02;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

/**
 * Provides meta data about the author of the app
 */
public class AboutDeveloper extends AppCompatActivity {
    /***
     * The ads at the bottom of the page
     */
    AdView adView;

    /***
     * Loads the xml file, loads an advertisement and fills in the texts about the app
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, otherwise the lookups return null
        // and loadAd or setText would throw.
        setContentView(R.layout.activity_about_developer);
        // The Mobile Ads SDK is initialized with the app id before the first ad request, as
        // ClassicalMusic also does.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        adView = (AdView) findViewById(R.id.adView);
        // An empty builder gives a request with default settings and no extra targeting.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        //Setting texts in different views
        TextView declarationText = (TextView) findViewById(R.id.declarationText);
        declarationText.setText("Instrumental music are roughly distributed across the internet, my job was to cumulatively present those media to the users, so that they do not need to go through the trouble of finding them, and can focus more in enjoying the music. \u201cMusic stock\u201d being the one platform for instrumentals!\nThe music in the section - \u201cClassical Music\u201d was mostly the collection by my friends and colleague.\nThe music in the section \u2013 \u201cMiscellaneous Music\u201d is the collection of best music from Ross Bugden and NoCopyrightSounds.\n");

        TextView wordsFromDeveloper = (TextView) findViewById(R.id.wordsFromDeveloper);
        wordsFromDeveloper.setText("\"Music Stock\" is just more than an experiment which aimed at understanding how things collaborate and works together.  Giving the users the pleasure of melodious instrumental music stocked up from a huge numerous pile of music was my ultimate ideology while developing this app.\nThe current stock of music does not seem to have a lot of contents, but I can make sure it grows with time to provide the user a great experience. \nI choose to populate my app with instrumental music because, unlike songs, music without lyrics helps to concentrate rather than disturbing.\nFinally, before signing off, I would say \u2013 compliments and complaints are graciously invited! \n");

        TextView aboutMe = (TextView) findViewById(R.id.aboutMe);
        aboutMe.setText("The developer is a freshman, who loves to code and develop different stuffs. You can expect other different apps from me in the near vicinity. Finally, I would personally Thank You for downloading my app, happy listening to instrumentals!");
        final TextView contactMe = (TextView) findViewById(R.id.contactMe);
        // The listener only builds and fires an intent, so tapping several times opens several
        // choosers.
        contactMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto URI limits the handlers to apps that compose email,
                // with the address as the recipient.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto","feedback@musicstock.example", null));
                // The subject and the start of the body are prefilled, and the user can still edit
                // them.
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Music Stock Feedback!");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Message: ");
                // The chooser is shown on every tap instead of a remembered default email app.
                startActivity(Intent.createChooser(emailIntent, "Send email..."));

            }
        });
    }
}
