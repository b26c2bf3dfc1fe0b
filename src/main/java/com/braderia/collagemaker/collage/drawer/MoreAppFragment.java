/*
 * Screen that lists another app, with a button label reading OPEN when that app is installed and
 * Install otherwise. Tapping the entry launches the app or opens its store listing. Back, from
 * either the on-screen button or the system, is passed to the host's BackListener. ButterKnife
 * connects the views and clicks in onCreateView.
 */
package com.braderia.collagemaker.collage.drawer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kitegames.collagemaker.R;

import kgs.com.promobannerlibrary.Utils;

public class MoreAppFragment extends BaseFragment {
    public static String className = MoreAppFragment.class.getSimpleName();
    static public String addMusicPackage = "kgs.com.addmusictovideos";
    @BindView(R.id.text_add_music_install)
    TextView addMusicTextView;
    @BindView(R.id.text_rating_add_music)
    TextView addMusicRatingTextView;
    private View rootView;

    @OnClick(R.id.layout_add_music_to_video)
    void addMusicButtonClicked() {
        // Install state is checked again at click time, because the app may have been installed or
        // removed since the label was set.
        if (Utils.isAppInstalled(rootView.getContext(), addMusicPackage)) {
            AppActions.openInstalledApp(rootView.getContext(), addMusicPackage);
        } else {
            AppActions.openPlayStoreListing(rootView.getContext(), addMusicPackage);
        }
    }

    @OnClick(R.id.image_back_button)
    void backButtonPressed() {
        backListener.onBack();
    }

    /**
     * Forwards the back press and always reports it as handled.
     */
    @Override
    public boolean handleBack() {
        backListener.onBack();
        return true;
    }

    /**
     * Runs only from onCreateView, so the label does not change if the install state changes while
     * the view exists.
     */
    void updateAddMusicButton() {
        if (Utils.isAppInstalled(getContext().getApplicationContext(), addMusicPackage)) {
            addMusicTextView.setText("OPEN");
        } else {
            addMusicTextView.setText("Install");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_more_apps, container, false);

        // Binding must come before updateAddMusicButton, which reads addMusicTextView.
        ButterKnife.bind(this, rootView);
        updateAddMusicButton();
        return rootView;
    }
}
