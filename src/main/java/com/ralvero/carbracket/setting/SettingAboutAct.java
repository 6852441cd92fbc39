/*
 * Fills an about screen with the app's label and its version name. Both come from the package
 * manager.
 */
package com.ralvero.carbracket.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseActivity;
import com.ralvero.carbracket.util.LoggerUtil;

/**
 * 关于: the app's name and version from the package manager.
 */
public class SettingAboutAct extends BaseActivity {

    TextView tv_back;
    TextView tv_title;
    TextView tv_app_name;
    TextView tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);

        tv_title.setText(R.string.setting_about_title);
        PackageManager pm = getPackageManager();
        // The label comes from ApplicationInfo, so it is the one set for the application, not an
        // activity's.
        tv_app_name.setText(getApplicationInfo().loadLabel(pm));
        try {
            // versionName is inserted into the setting_about_version format string. If the lookup
            // throws, the error is logged and tv_version keeps its layout text.
            tv_version.setText(getString(R.string.setting_about_version, pm.getPackageInfo(getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            LoggerUtil.ex(e);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void OnClick_my(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                // The back view goes through onBackPressed, which here just calls finish().
                onBackPressed();
                break;
        }
    }
}
