/*
 * A full-screen RelativeLayout that inflates a device-info layout and fills its text views. The
 * values are the app version, device name, OS version, language, country and a purchase state.
 * Each value is appended after whatever text the layout already holds, so the inflated labels act
 * as prefixes. All work happens in the constructor, and nothing refreshes the values later.
 */
package com.braderia.collagemaker.collage.deviceinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braderia.collagemaker.collage.drawer.AppActions;
import com.kitegames.collagemaker.R;

public class DeviceInfoView extends RelativeLayout {
	private final View rootView;

	@BindView(R.id.text_app_version)
	TextView appVersionTextView;
	@BindView(R.id.text_device_name)
	TextView deviceNameTextView;
	@BindView(R.id.text_os_version)
	TextView osVersionTextView;
	@BindView(R.id.text_language)
	TextView languageTextView;
	@BindView(R.id.text_country)
	TextView countryTextView;
	@BindView(R.id.text_purchase)
	TextView purchaseTextView;

	/**
	 * The context must be a FragmentActivity, because it is cast to one to read the screen size;
	 * any other context throws ClassCastException here.
	 */
	public DeviceInfoView(Context context, String purchaseState, boolean hasSubscription) {
		super(context);
		this.setLayoutParams(new RelativeLayout.LayoutParams(AppActions.getScreenWidth((FragmentActivity) context),
			AppActions.getScreenHeight((FragmentActivity) context)));
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with a null parent, so its root layout params are not applied.
		// The next step sets full-screen params before the view is added.
		rootView =
			layoutInflater.inflate(R.layout.device_info_layout, null);
		rootView.setLayoutParams(new ViewGroup.LayoutParams(AppActions.getScreenWidth((FragmentActivity) context),
			AppActions.getScreenHeight((FragmentActivity) context)));
		addView(rootView);
		ButterKnife.bind(rootView);

		// Each field is assigned straight from rootView by id, and the appendText calls below read
		// these assignments.
		appVersionTextView = rootView.findViewById(R.id.text_app_version);
		deviceNameTextView = rootView.findViewById(R.id.text_device_name);
		osVersionTextView = rootView.findViewById(R.id.text_os_version);
		languageTextView = rootView.findViewById(R.id.text_language);
		countryTextView = rootView.findViewById(R.id.text_country);
		purchaseTextView = rootView.findViewById(R.id.text_purchase);

		appendText(appVersionTextView, DeviceInfoHelper.getAppVersion(context));
		appendText(deviceNameTextView, DeviceInfoHelper.getDeviceName());
		appendText(osVersionTextView, DeviceInfoHelper.getOsVersion());
		appendText(languageTextView,DeviceInfoHelper.getLanguage());
		appendText(countryTextView, DeviceInfoHelper.getCountry());
		// The purchase state goes on its own line after the label. Because this is string
		// concatenation, a null purchaseState appends the text null.
		appendText(purchaseTextView, "\n" + purchaseState);
	}

	/**
	 * Keeps the existing text and adds s after it. For example, a view holding "Country: " with s
	 * "France" ends up as "Country: France".
	 */
	private void appendText(TextView textView, String s) {
		String oldText = textView.getText().toString();
		textView.setText(oldText + s);
	}
}
