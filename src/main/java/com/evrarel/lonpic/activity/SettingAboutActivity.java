/*
 * Shows an about screen with the app version, a web address, a support address, and buttons for
 * update history, feedback email and three social pages. Every click goes to one onClick that
 * switches on the view id and hands off to AppUtils.
 */
package com.evrarel.lonpic.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.lonpic.R;
import com.evrarel.lonpic.basic.BaseActivity;
import com.evrarel.lonpic.util.AppUtils;

public class SettingAboutActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView versionText;
    private TextView webText;
    private TextView supportText;
    private TextView historyText;
    private ImageView facebookButton;
    private ImageView googlePlusButton;
    private ImageView twitterButton;

    /**
     * Stays null if the package lookup fails, and the version text then keeps its layout value.
     */
    private PackageInfo packageInfo = null;

    @Override
    public void onClick(View v) {
        // Each case pairs one view id with one AppUtils action; an id not listed does nothing.
        int id = v.getId();

        switch (id) {

            case R.id.activity_setting_about_title_back:
                this.finish();
                break;
            case R.id.activity_setting_about_web:
                AppUtils.openUrl(this, "http://www.appmaker.example");
                break;
            case R.id.activity_setting_about_support:
                AppUtils.sendFeedbackEmail(this, null);
                break;
            case R.id.activity_setting_about_history:
                // The history entry opens the update dialog instead of a page.
                AppUtils.buildUpdateDialog(this);
                break;
            case R.id.activity_setting_about_facebook:
                AppUtils.openUrl(this, "https://www.facebook.com/example-page/");
                break;
            case R.id.activity_setting_about_google_plus:
                AppUtils.openUrl(this, "https://plus.google.com/u/0/communities/example-community");
                break;
            case R.id.activity_setting_about_twitter:
                AppUtils.openUrl(this, "https://twitter.com/example_account");
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);

        backButton = (ImageView) findViewById(R.id.activity_setting_about_title_back);
        versionText = (TextView) findViewById(R.id.activity_setting_about_version);
        webText = (TextView) findViewById(R.id.activity_setting_about_web);
        supportText = (TextView) findViewById(R.id.activity_setting_about_support);
        historyText = (TextView) findViewById(R.id.activity_setting_about_history);
        facebookButton = (ImageView) findViewById(R.id.activity_setting_about_facebook);
        googlePlusButton = (ImageView) findViewById(R.id.activity_setting_about_google_plus);
        twitterButton = (ImageView) findViewById(R.id.activity_setting_about_twitter);

        try {
            packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            // The version name is shown with a leading "v".
            versionText.setText("v" + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        webText.setText("http://www.appmaker.example".substring(7));
        supportText.setText("support@appmaker.example");
        // Each view with a case in onClick gets this activity as its listener; versionText has
        // none, so it does not respond to taps here.
        backButton.setOnClickListener(this);
        webText.setOnClickListener(this);
        supportText.setOnClickListener(this);
        historyText.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        googlePlusButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
    }
}
