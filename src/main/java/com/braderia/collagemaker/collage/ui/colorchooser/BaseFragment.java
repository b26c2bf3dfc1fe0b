/*
 * Abstract fragment base that keeps the context it is attached to as both an AppCompatActivity and
 * a FragmentHost for subclasses to use.
 */
package com.braderia.collagemaker.collage.ui.colorchooser;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.braderia.collagemaker.collage.callback.FragmentHost;

public abstract class BaseFragment extends Fragment {
	protected FragmentHost host;
	protected AppCompatActivity activity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Both casts throw ClassCastException unless the host activity is an AppCompatActivity
		// that also implements FragmentHost.
		activity = (AppCompatActivity) context;
		host = (FragmentHost) context;
	}

	@Override
	public void onResume() { super.onResume();



	}
}
