/*
 * Declares one callback, onItemClicked, which receives the clicked ImageItem.
 */
package com.lantanor.kgspickerCollage.ui;

public interface ItemListener {
    void onItemClicked(ImageItem item);
}
