package com.lantanor.kgspickerCollage.kgsnavigationtabstrip;

import e.a0.d.l;

/**
 * Immutable tab entry whose title and index are fixed at construction.
 */
public final class TabItem {
    private final int index;
    private final String title;

    public TabItem(String str, int i) {
        l.e(str, "title");
        this.title = str;
        this.index = i;
    }

    public final int getIndex() {
        return this.index;
    }

    public final String getTitle() {
        return this.title;
    }
}
