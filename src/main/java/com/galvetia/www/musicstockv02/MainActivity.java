package com.galvetia.www.musicstockv02;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The launcher screen: one button for each of the app's three screens
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        opens(R.id.classicalMusic, ClassicalMusic.class);
        opens(R.id.miscellaneousMusic, Miscellananeous.class);
        opens(R.id.aboutDeveloper, AboutDeveloper.class);
    }

    /***
     * Makes the button with the given id start the given screen
     */
    private void opens(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}
