/*
 * Robolectric tests of rules that hold apart from any single screen. They check template geometry
 * from TemplateLoader, the trial-period and price parsers inside PurchaseActivity, which dialog
 * types DialogFactory builds, and how InterstitialAdLoader reports a failed load. The private
 * parsers are reached by reflection by name, so renaming them breaks these tests.
 */
package com.braderia.collagemaker.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.braderia.collagemaker.collage.ads.InterstitialAdLoader;
import com.braderia.collagemaker.collage.billings.PurchaseActivity;
import com.braderia.collagemaker.collage.frame.ImageSlot;
import com.braderia.collagemaker.collage.model.TemplateItem;
import com.braderia.collagemaker.collage.utils.template.TemplateLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void everyPhotoCountHasAFreeAndALockedTemplateThatTileTheCanvas() {
        List<TemplateItem> templates = TemplateLoader.load(TestDevice.app());
        // Maps each frame count to the set of enabled values seen for it. A set of size two means
        // the count has both an enabled and a disabled template.
        Map<Integer, Set<Boolean>> lockedByCount = new HashMap<>();
        for (TemplateItem template : templates) {
            lockedByCount.computeIfAbsent(template.getPieces().size(), count -> new HashSet<>()).add(template.enabled);
            float area = 0;
            for (ImageSlot slot : template.getPieces()) {
                RectF b = slot.bounds;
                // Bounds are fractions of the canvas from 0 to 1, and each side must exceed 0.21,
                // so no slot is narrower or shorter than about a fifth of the canvas.
                assertTrue(b.left >= 0 && b.top >= 0 && b.right <= 1 && b.bottom <= 1 && b.width() > 0.21f && b.height() > 0.21f);
                // A slot has a left handle exactly when it does not touch the left edge, and a
                // bottom handle exactly when it does not reach the bottom edge.
                assertEquals(b.left > 0, slot.leftHandle);
                assertEquals(b.bottom < 1, slot.bottomHandle);
                area += b.width() * b.height();
                for (ImageSlot other : template.getPieces()) {
                    // Both rectangles shrink by 0.001 on each side before the check, so neighbours
                    // that only share an edge do not count as intersecting.
                    assertTrue("slots don't overlap", other == slot || !RectF.intersects(inset(b), inset(other.bounds)));
                }
            }
            // Slots that do not overlap and whose areas sum to 1 within 0.001 cover the whole
            // canvas; two half-width full-height slots give 0.5 + 0.5.
            assertEquals(template.getName(), 1f, area, 0.001f);
        }
        for (int count = 1; count <= 9; count++) {
            // Every count from 1 to 9 must appear. A missing count gives a null set, and size()
            // then throws instead of the assertion failing.
            assertEquals("free and locked layouts for " + count, 2, lockedByCount.get(count).size());
        }
    }

    private static RectF inset(RectF r) {
        return new RectF(r.left + 0.001f, r.top + 0.001f, r.right - 0.001f, r.bottom - 0.001f);
    }

    @Test
    public void trialLabelsCountDaysAndPricesReadTheAmount() {
        PurchaseActivity screen = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        // Each pair is a period and its expected label. Days are read as written, P1W gives 7, P1M
        // gives 30, and an empty period gives n.
        String[][] periods = {{"P3D", "3"}, {"P14D", "14"}, {"P1W", "7"}, {"P1M", "30"}, {"", "n"}};
        for (String[] period : periods) {
            assertEquals(period[1], ReflectionHelpers.callInstanceMethod(screen, "extractFreeTrialDays", ClassParameter.from(String.class, period[0])));
        }
        // A price string with a currency sign parses to 4.99, and an empty string gives 0.
        assertEquals(4.99f, (Float) ReflectionHelpers.callInstanceMethod(screen, "parsePrice", ClassParameter.from(String.class, "$4.99 4.99")), 0.001f);
        assertEquals(0f, (Float) ReflectionHelpers.callInstanceMethod(screen, "parsePrice", ClassParameter.from(String.class, "")), 0f);
    }

    @Test
    public void dialogFactoryBuildsOnlyItsTwoDialogs() {
        MenuActivity context = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Of the types tried here, only BILLING_UNAVAILABLE yields a dialog. EXIT_DIALOG and a
        // null type both yield null.
        AlertDialog dialog = (AlertDialog) new DialogFactory().createDialog(context, DialogFactory.DialogType.BILLING_UNAVAILABLE, null);
        dialog.show();
        assertEquals("Please log into your Google account and enable Google Play service.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(new DialogFactory().createDialog(context, DialogFactory.DialogType.EXIT_DIALOG, null));
        assertNull(new DialogFactory().createDialog(context, null, null));
    }

    @Test
    public void anInterstitialThatFailsToLoadReportsAFailureNotAClose() {
        StringBuilder heard = new StringBuilder();
        // The load is expected to fail in the test environment, so after idle the listener must
        // have heard exactly one callback, failed, and no close.
        new InterstitialAdLoader().loadAd(TestDevice.app(), "ad unit", new InterstitialAdLoader.InterstitialListener() {
            @Override
            public void onAdClosed() {
                heard.append("closed");
            }

            @Override
            public void onAdFailed() {
                heard.append("failed");
            }
        });
        TestDevice.idle();
        assertEquals("failed", heard.toString());
    }
}
