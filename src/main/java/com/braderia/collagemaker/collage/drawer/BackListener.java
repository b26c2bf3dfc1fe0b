/*
 * Callback the host activity implements so fragments can ask it to go back.
 */
package com.braderia.collagemaker.collage.drawer;

public interface BackListener {
	void onBack();
}
