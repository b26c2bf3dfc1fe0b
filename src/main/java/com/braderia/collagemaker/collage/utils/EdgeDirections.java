package com.braderia.collagemaker.collage.utils;

public class EdgeDirections {
    /** Which way a dragged frame edge moves. */
    public enum EdgeDirection {
        left, right, up, down
    }
}
