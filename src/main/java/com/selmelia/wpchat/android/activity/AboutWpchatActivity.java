/*
 * Shows an about screen with the app icon, the app name followed by " V" and the version name, and
 * an HTML introduction text. The title bar's button closes the screen.
 */
package com.selmelia.wpchat.android.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.wpchat.android.BaseTitleActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.model.SystemConfigModel;
import com.selmelia.wpchat.android.resource.TextResource;

/**
 * 关于：应用名称、版本号和功能介绍
 */
public class AboutWpchatActivity extends BaseTitleActivity {

    @Override
    protected TitleBarWraper initTitle() {
        // The title bar's click handler only calls finish(), which ends this activity.
        return new TitleBarWraper(getString(R.string.guan_yu), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.about_wpchat);

        SystemConfigModel systemConfig = SystemConfigModel.instance(this);

        ImageView logoImageView = (ImageView) findViewById(R.id.logoImageView);
        TextView appAndVersionName = (TextView) findViewById(R.id.appAndVersionName);
        TextView infoText = (TextView) findViewById(R.id.infoText);

        logoImageView.setImageResource(systemConfig.getApplicationIcon());
        // For a version name of 2.1, this line reads as the app name plus " V2.1".
        appAndVersionName.setText(getString(R.string.app_name) + " V" + systemConfig.getVersionName());
        // 介绍是HTML(用<br />分段)
        infoText.setText(Html.fromHtml(TextResource.getAboutWpl()));
    }
}
