/*
 * Shows in a WebView the page whose address comes in the "url" intent extra, with a back button
 * that closes the screen.
 */
package com.braderia.collagemaker.collage;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.kitegames.collagemaker.R;

public class TermsAndServicesActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context context) {
        // Pins fontScale to 1.0 before the base context is attached, as the other screens do, so
        // the system font size does not scale this screen.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.fontScale = 1.0F;
        applyOverrideConfiguration(configuration);
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_terms_and_services);


        WebView webView=findViewById(R.id.web_view);

        // MenuActivity's terms and privacy actions supply the url extra; the title extra they also
        // send is not read here.
        if(getIntent()!=null){
            String url=getIntent().getStringExtra("url");
            if(webView!=null){
                webView.loadUrl(url);
            }
        }

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TermsAndServicesActivity.this.finish();
            }
        });
    }
}
