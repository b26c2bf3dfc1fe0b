package com.lantanor.kgspickerCollage.kgsnavigationtabstrip;

import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable tab entry whose title and index are fixed at construction.
 */
public final class TabItem {
    private final int index;
    private final String title;

    public TabItem(String str, int i) {
        Intrinsics.checkNotNullParameter(str, "title");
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
