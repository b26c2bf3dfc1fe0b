/*
 * Adds selected, enabled and editable flags to an ImageTemplate, together with a list of ImageSlot
 * pieces that starts empty and is handed out directly for callers to fill.
 */
package com.braderia.collagemaker.collage.model;

import com.braderia.collagemaker.collage.frame.ImageSlot;

import java.util.ArrayList;
import java.util.List;

public class TemplateItem extends ImageTemplate {
	private boolean selected = false;
	private List<ImageSlot> pieces;
	public boolean enabled = true;
	private boolean editable = false;

	public TemplateItem() {
		super();
		pieces = new ArrayList<>();
	}
	
	public List<ImageSlot> getPieces(){		
		return pieces;		
	}
	
}
