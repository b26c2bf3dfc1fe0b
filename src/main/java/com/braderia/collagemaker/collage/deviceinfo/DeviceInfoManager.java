package com.braderia.collagemaker.collage.deviceinfo;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.braderia.collagemaker.collage.drawer.AppActions;

/**
 * Adds a hidden DeviceInfoView to a parent, saves it as an image at the path held in imagePath,
 * then removes it.
 */
public class DeviceInfoManager {
	private static final String TAG = "DeviceInfoManager";
	private AppCompatActivity activity;
	private String purchaseText;
	private final String imagePath;

	/**
	 * imagePath is used as the output file path for the image.
	 */
	public DeviceInfoManager(AppCompatActivity activity, String imagePath, String purchaseText) {
		this.activity = activity;
		this.purchaseText = purchaseText;
		this.imagePath = imagePath;
		Log.d("check_contact","DeviceInfoManager: "+imagePath);
	}

	public void createDeviceInfoImage(final ViewGroup parent, final OnFinishListener listener) {

		Log.d("check_contact","createDeviceInfoImage: "+imagePath);
		final RelativeLayout infoView = new DeviceInfoView(activity, purchaseText, false);
		infoView.setVisibility(View.INVISIBLE);
		// The view is added to parent only so it goes through layout and gets a real width and
		// height before capture.
		parent.addView(infoView);
		infoView.getLayoutParams().width = AppActions.getScreenWidth(activity);
		infoView.getLayoutParams().height = AppActions.getScreenHeight(activity);
		parent.requestLayout();
		ViewTreeObserver vto = parent.getViewTreeObserver();
		// Fires after the next layout pass, when infoView has a size.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Wait off the UI thread once the info view has been laid out
				new Thread(() -> {
					try {
						// This wait runs on the worker thread, not the UI thread. It waits 2000 ms
						// after layout before capturing.
						Thread.sleep(2000);
						Log.d("check_contact","onGlobalLayout: "+imagePath);
						// Capture, removal and the listener run on the UI thread, which owns the
						// attached view. On interruption the listener is not called.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ScreenshotSaver.saveScreenshot(infoView, imagePath);
								parent.removeView(infoView);
								if (listener != null) {
									listener.onFinished();
								}
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}).start();
				Log.d(TAG, "onCreate: device info: " + imagePath);
				// Removing the listener here means later layout passes don't start more captures.
				parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}

	public interface OnFinishListener {
		void onFinished();
	}
}
