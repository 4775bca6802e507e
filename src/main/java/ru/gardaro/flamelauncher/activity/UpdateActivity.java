/*
 * Shows an update prompt chosen by the int extra "type" from SplashActivity: 1 for a launcher
 * update, 2 for a game update. The button turns that type into AppConstants.launchMode 3 or 4 and
 * opens LoadActivity. Any other type, including a missing extra read as 0, sends the user back to
 * SplashActivity.
 */
package ru.gardaro.flamelauncher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.common.AppConstants;

import ru.gardaro.flamelauncher.R;

public class UpdateActivity extends AppCompatActivity {

    /**
     * type is the value captured in onCreate, so the mode set here matches the text shown; the
     * default branch repeats the fallback to SplashActivity.
     */
    private void navigateAfterUpdate(int type, View v){
        Intent intent;
        switch(type){
            case 1:
                AppConstants.launchMode = 3;
                intent = new Intent(this, LoadActivity.class);
                break;
            case 2:
                AppConstants.launchMode = 4;
                intent = new Intent(this, LoadActivity.class);
                break;
            default:
                intent = new Intent(this, SplashActivity.class);
                break;
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        Button update = findViewById(R.id.button2);
        TextView title = findViewById(R.id.textView5);
        TextView text = findViewById(R.id.textView8);

        int type = getIntent().getIntExtra("type", 0);

        switch(type){
            case 1:
                title.setText("Обновление лаунчера");
                text.setText("Игровой лаунчер проекта,\nобновился, просим\nустановить");
                break;
            case 2:
                title.setText("Обновление игры");
                text.setText("Файлы игры обновились,\nнеобходимо обновление");
                break;
            default:
                // An unknown type restarts the splash flow straight from onCreate. finish only
                // schedules the close, so the listener below is still attached.
                startActivity(new Intent(this, SplashActivity.class));
                finish();
                break;
        }

        update.setOnClickListener(v -> navigateAfterUpdate(type, v));
    }
}
