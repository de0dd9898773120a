/*
 * Opens the about screen and checks its version text, that each link row starts an activity whose
 * intent carries the expected data, that the history row shows an alert with the update text, and
 * that the back control finishes the screen. click taps a view and returns the intent the shadow
 * recorded as started next.
 */
package com.evrarel.lonpic.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.evrarel.lonpic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingAboutActivityTest {

    @Test
    public void aboutShowsVersionAndItsLinksFireTheirIntents() {
        SettingAboutActivity about = Robolectric.setupActivity(SettingAboutActivity.class);
        assertEquals("v1.0", ((TextView) about.findViewById(R.id.activity_setting_about_version)).getText().toString());
        assertEquals("http://www.appmaker.example", click(about, R.id.activity_setting_about_web).getDataString());
        Intent mail = click(about, R.id.activity_setting_about_support);
        // The support row sends with ACTION_SENDTO and a mailto URI; the other rows are checked
        // only by their data string.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        assertEquals("https://www.facebook.com/example-page/", click(about, R.id.activity_setting_about_facebook).getDataString());
        assertEquals("https://plus.google.com/u/0/communities/example-community",
                click(about, R.id.activity_setting_about_google_plus).getDataString());
        assertEquals("https://twitter.com/example_account", click(about, R.id.activity_setting_about_twitter).getDataString());

        about.findViewById(R.id.activity_setting_about_history).performClick();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals(about.getString(R.string.domo_update_content), shadowOf(notice).getMessage().toString());
        // The alert is closed with its positive button before back is tested.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        about.findViewById(R.id.activity_setting_about_title_back).performClick();
        assertTrue(about.isFinishing());
    }

    private static Intent click(SettingAboutActivity about, int id) {
        about.findViewById(id).performClick();
        // getNextStartedActivity consumes the recorded intent, so each click returns its own
        // intent, or null when nothing was started.
        return shadowOf(about).getNextStartedActivity();
    }
}
