/*
 * Activity that shows the picker2 layout and keeps its preview ImageView; an instance recreated
 * from saved state is asked to finish.
 */
package com.lantanor.kgspickerCollage.ui;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.collage.picker.LayoutIds;
import app.collage.picker.ViewIds;

public class Picker2Activity extends AppCompatActivity {
    ImageView previewImageView;

    Boolean enabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            finish();


        setContentView(LayoutIds.picker2Layout);
        previewImageView = findViewById(ViewIds.previewImageView);

    }
}
