/*
 * A dialog anchored near the top of the screen shows a title and message chosen by a type key and
 * dismisses itself two seconds after it appears. The constructor only picks the strings; onCreate
 * inflates the layout, fills the two text views, and sets the window animation, position and
 * transparent background.
 */
package com.braderia.collagemaker.collage.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.kitegames.collagemaker.R;

public class NoInternetDialog extends Dialog {

    String title;
    String message;
    TextView titleView,messageView;

    public NoInternetDialog(@NonNull Context context,String type) {
        super(context);
        // The known keys are no_internet, ad_load_failed and no_billing_available; any other key
        // leaves title and message null, so both text views show empty text, and a null type
        // throws NullPointerException.
        if(type.equals("no_internet")) {
            this.title = "You're Offline!";
            this.message="Please connect to internet to proceed.";
        }
        else if(type.equals("ad_load_failed")){
            this.title = "Connection Error!";
            this.message="Ad has failed to load.Please try again.";
        }else if(type.equals("no_billing_available")) {
            this.title = "Can not connect to Google Play!";
            this.message="Please log into your Google account and enable Google Play service.";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.no_internet_dialog);

        titleView = findViewById(R.id.tv_title);
        messageView = findViewById(R.id.tv_message);

        titleView.setText(title);
        messageView.setText(message);

        getWindow().setWindowAnimations(R.style.NoInternetDialogAnimation);

        // Gravity TOP with y=100 places the dialog 100 pixels below the top edge, and the
        // transparent background lets the layout's own shape show.
        getWindow().getAttributes().gravity = Gravity.TOP;
        getWindow().getAttributes().y = 100;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        // The timer starts in onShow, so the two seconds count from when the dialog becomes
        // visible, not from creation.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Log.d("dev_debug","onShow: ");
                // Dismiss automatically two seconds after being shown
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 2000);

            }
        });
    }


}
