/*
 * Connects a MoreAppFragment to its views: it assigns the two TextView fields and routes clicks on
 * the back image and the add-music layout to the fragment's methods. unbind detaches both
 * listeners, drops the references, and can run only once.
 */
package com.braderia.collagemaker.collage.drawer;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kitegames.collagemaker.R;

public class MoreAppFragment_ViewBinding implements Unbinder {
	private MoreAppFragment target;
	private View backButtonView;
	private View addMusicLayoutView;

	@UiThread
	public MoreAppFragment_ViewBinding(final MoreAppFragment target, View source) {
		this.target = target;

		View view;
		target.addMusicTextView = Utils.findRequiredViewAsType(source, R.id.text_add_music_install, "field 'addMusicTextView'", TextView.class);
		target.addMusicRatingTextView = Utils.findRequiredViewAsType(source, R.id.text_rating_add_music, "field 'addMusicRatingTextView'", TextView.class);
		view = Utils.findRequiredView(source, R.id.image_back_button, "method 'backButtonPressed'");
		backButtonView = view;
		// DebouncingOnClickListener ignores further clicks until the current one has been posted
		// through, so a quick double tap runs the handler once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.backButtonPressed();
			}
		});
		view = Utils.findRequiredView(source, R.id.layout_add_music_to_video, "method 'addMusicButtonClicked'");
		addMusicLayoutView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.addMusicButtonClicked();
			}
		});
	}

	@Override
	public void unbind() {
		MoreAppFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;
		target.addMusicTextView = null;
		target.addMusicRatingTextView = null;
		// Removing the listeners means the views no longer reference the fragment after unbind.
		backButtonView.setOnClickListener(null);
		backButtonView = null;
		addMusicLayoutView.setOnClickListener(null);
		addMusicLayoutView = null;
	}
}
