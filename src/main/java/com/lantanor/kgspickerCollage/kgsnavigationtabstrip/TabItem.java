/*
 * Immutable pair of a tab title and its index, set once in the constructor and only read
 * afterwards.
 */
package com.lantanor.kgspickerCollage.kgsnavigationtabstrip;


public final class TabItem {
    private final int index;
    private final String title;

    public TabItem(String title, int index) {
        this.title = title;
        this.index = index;
    }

    public final int getIndex() {
        return this.index;
    }

    public final String getTitle() {
        return this.title;
    }
}
