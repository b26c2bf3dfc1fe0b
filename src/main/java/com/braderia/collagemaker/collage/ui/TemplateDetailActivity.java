/*
 * Builds and renders the canvas for a template collage. buildTemplateLayout loads the template's
 * frame bitmap, sizes a new TemplateCanvasView from it, keeps the previous view's background, and
 * puts the canvas and the shared overlay view centred in the container, with the overlay above.
 * onCreate collects the non-empty image paths of the current template's slots and shows the guide
 * only on first use. renderBitmap merges the canvas image and the overlay into one ARGB_8888
 * bitmap, and finish releases the canvas resources.
 */
package com.braderia.collagemaker.collage.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.braderia.collagemaker.collage.model.TemplateItem;
import com.braderia.collagemaker.collage.template.ImageSlot;
import com.braderia.collagemaker.collage.template.TemplateCanvasView;
import com.braderia.collagemaker.collage.utils.BitmapLoader2;

import java.util.List;

public class TemplateDetailActivity extends BaseTemplateDetailActivity {
    private TemplateCanvasView templateView;

    @Override
    protected void buildTemplateLayout(TemplateItem template) {

        // keep the background of the previous view when rebuilding
        Bitmap backgroundImage = null;
        // On a rebuild the old view is released with false, while finish passes true.
        if (templateView != null) {
            backgroundImage = templateView.getBackgroundImage();
            templateView.releaseResources(false);
        }

        Bitmap bitmap = BitmapLoader2.loadBitmap(this, template.getFramePath());
        // Both the canvas and the overlay get this size, so they line up exactly when centred.
        int[] vertSize = calculateViewSize(bitmap.getWidth(), bitmap.getHeight());

        templateView = new TemplateCanvasView(TemplateDetailActivity.this, template.getPieces(), bitmap);
        templateView.setBackgroundImage(backgroundImage);
        templateView.setupLayout(vertSize[0], vertSize[1], renderScale);


        RelativeLayout.LayoutParams maskLp = new RelativeLayout.LayoutParams(vertSize[0], vertSize[1]);
        maskLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        containerLayout.removeAllViews();
        containerLayout.addView(templateView, maskLp);
        // The overlay is added last so that it draws above the new canvas with the same layout
        // parameters.
        containerLayout.removeView(overlayView);
        containerLayout.addView(overlayView, maskLp);
    }

    @Override
    protected int getLayoutId() {
        return com.kitegames.collagemaker.R.layout.activity_template_detail;
    }

    @Override
    protected void onLayoutReady() {

    }

    @Override
    protected void prepareLayout() {

    }


    @Override
    public void onItemSelected(int index) {

    }

    @Override
    public void onItemCleared(int index) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<ImageSlot> list = currentTemplate.getImageSlots();
        for (ImageSlot slot : list) {
            // Slots with a null or empty path are skipped.
            if (slot.imagePath != null && slot.imagePath.length() > 0) {
                imagePaths.add(slot.imagePath);
            }
        }
        // The default of true shows the guide the first time. The flag is then stored as false
        // with a synchronous commit.
        if (preferences.getBoolean("guideCreateTemplate", true)) {
            showGuide();
            preferences.edit().putBoolean("guideCreateTemplate", false).commit();
        }
    }

    @Override
    public void finish() {
        if (templateView != null) {
            templateView.releaseResources(true);
        }
        super.finish();
    }


    @Override
    public Bitmap renderBitmap() {
        // Recycles each source bitmap after drawing it. The output has the canvas image's size,
        // and the overlay rendered at renderScale is drawn over it from the top-left.
        Bitmap center = templateView.createImage();
        Bitmap finalBitmap = Bitmap.createBitmap(center.getWidth(), center.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(center, 0, 0, paint);
        center.recycle();
        // draw the overlay on top of the template image
        Bitmap bg = overlayView.renderOverlay(renderScale);
        canvas.drawBitmap(bg, 0, 0, paint);
        bg.recycle();
        System.gc();
        return finalBitmap;
    }
}
