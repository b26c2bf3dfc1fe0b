package com.lantanor.kgspickerCollage.ui;

import androidx.fragment.app.Fragment;

/** A picker page; subclasses that cache views drop them in clearViewCache. */
public abstract class BaseFragment extends Fragment {
    public void clearViewCache() {
    }
}
