/*
 * Checks the about screen under Robolectric. Its three text blocks must be non-empty, and tapping
 * the contact label must start a chooser that wraps an email-sending intent. The intent's scheme,
 * recipient, subject and body are compared with fixed strings. Nothing is launched: the chooser is
 * read back from the activity's shadow.
 */
package com.galvetia.www.musicstockv02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutDeveloperTest {

    @Test
    public void showsTheTextsAndContactMeOpensAMailChooser() {
        // setup() takes the activity through create, start and resume, so the layout is inflated
        // before any view is looked up.
        Activity about = Robolectric.buildActivity(AboutDeveloper.class).setup().get();
        // These three are checked only for being non-empty, so rewording them keeps the test
        // passing.
        for (int id : new int[] {R.id.declarationText, R.id.wordsFromDeveloper, R.id.aboutMe}) {
            assertFalse(((TextView) about.findViewById(id)).getText().toString().isEmpty());
        }
        TextView contactMe = (TextView) about.findViewById(R.id.contactMe);
        assertEquals("Contact me", contactMe.getText().toString());

        contactMe.performClick();
        // The click only records the started intent on the shadow, and this call hands it back.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send email...", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The actual request rides inside the chooser as its EXTRA_INTENT. ACTION_SENDTO with a
        // mailto URI narrows the targets to email apps.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("feedback@musicstock.example", email.getData().getSchemeSpecificPart());
        assertEquals("Music Stock Feedback!", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Message: ", email.getStringExtra(Intent.EXTRA_TEXT));
    }
}
