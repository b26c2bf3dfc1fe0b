/*
 * Shows the activity_picker2 layout and keeps a reference to its single image view.
 */
package com.lantanor.kgspicker.ui;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.lantanor.kgspicker.R;

public class Picker2Activity extends AppCompatActivity{
    ImageView singleImageView;
    Boolean isLaunched = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When recreated from saved state the activity asks to finish, yet the layout is still set
        // below.
        if (savedInstanceState != null) {
            finish();
        }
        setContentView(R.layout.activity_picker2);
        singleImageView = findViewById(R.id.singleImageID);
    }
}
