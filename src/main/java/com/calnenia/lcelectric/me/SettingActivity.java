/*
 * Settings screen whose rows open the change-phone, password-recovery and help screens, with a
 * logout button. ButterKnife.bind in onCreate attaches the click methods, so it must run after
 * setContentView.
 */
package com.calnenia.lcelectric.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.user.FindPwdActivity;
import com.calnenia.lcelectric.user.LoginActivity;

public class SettingActivity extends NavigationActivity {

    @OnClick({R.id.textView_setting_1, R.id.textView_setting_2, R.id.textView_setting_3, R.id.textView_setting_5})
            void cellOnclick(View v) {
        // The four rows share one handler and are told apart by view id; the cache row only shows
        // a toast.
        switch (v.getId()) {
            case R.id.textView_setting_1:
                startActivity(new Intent(this, ChangePhoneActivity.class));
                pushAnimation();
                break;
            case R.id.textView_setting_2:
                startActivity(new Intent(this, FindPwdActivity.class));
                pushAnimation();
                break;
            case R.id.textView_setting_3:
                Toast.makeText(this.getApplicationContext(), "缓存已清除！", Toast.LENGTH_SHORT).show();
                break;
            case R.id.textView_setting_5:
                startActivity(new Intent(this, HelpActivity.class));
                pushAnimation();
                break;

        }
    }
    @OnClick(R.id.button_settting)
            void logout() {

        // NEW_TASK together with CLEAR_TASK removes every activity in the task and starts the
        // login screen as its root, so Back cannot return to the logged-in screens.
        startActivity(new Intent(this, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        this.setTitle("设置");
    }
}
