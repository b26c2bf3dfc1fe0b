/*
 * An empty class with no fields or methods; only its type can carry meaning.
 */
package com.braderia.collagemaker.collage.filters;

public class FilterSelectedEvent {
}
