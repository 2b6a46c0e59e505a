/*
 * Launcher activity that starts DataEye analytics tracking, then loads a game activity class by
 * name and opens it.
 */
package com.MiviVex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dataeye.DCAgent;

public class MiviVexActivity extends Activity {

    public static final String MAIN_ACTIVITY_NAME = "com.m2fpremium.lionkingdom.GameActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the first onResume, so the agent is configured before any session reporting.
        DCAgent.initConfig(this, "YOUR_DATAEYE_APP_ID", "TapTap");
    }

    @Override
    protected void onResume() {
        super.onResume();
        DCAgent.onResume(this);
        // Launching from onResume means a failed launch is retried whenever this activity returns
        // to the foreground.
        startGameActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DCAgent.onPause(this);
    }

    private void startGameActivity() {
        try {
            // 通过类名获取类对象
            Class<?> mainClass = Class.forName("com.obbevel.tapoutxo.TapoutXO");
            // 创建跳转Activity的Intent
            Intent intent = new Intent(this, mainClass);
            startActivity(intent);
            // 在跳转完成后销毁启动Activity
            finish();
        } catch (Exception e) {
            // If the class is missing or the start fails, the error is only logged and this
            // activity stays open.
            e.printStackTrace();
        }
    }
}
