/*
 * Shows the app's version and opens links: terms of service in the in-app web page screen, and the
 * site and Twitter addresses in whatever app handles a view intent.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.SharedApplication;
import jp.co.belletor.util.AppInfo;

/**
 * A UI screen for displaying information about this application.
 */
public class ApplicationInfoActivity extends Activity {

    SharedApplication shared;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.application_info_screen);
        shared = SharedApplication.getInstance();

        ((TextView)findViewById(R.id.version_field)).setText("Version " + AppInfo.getVersionName(this));
    }

    public void tos_clicked(View view) {
        Intent intent = new Intent(this, WebPageActivity.class);
        // Clearing the top reuses an existing WebPageActivity instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("url", getString(R.string.tos_url));
        startActivityForResult(intent, 0);
    }
    public void url_clicked(View view) {
        TextView textView = (TextView) ((LinearLayout)view).getChildAt(1);
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://" + textView.getText().toString()));
        startActivityForResult(intent, 0);
    }

    public void twitter_clicked(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(R.string.twitter_url)));
        startActivityForResult(intent, 0);
    }

}
