/*
 * Robolectric tests for PurchaseActivity. They cover which plan is chosen on open, how plan clicks
 * change the card, price labels built from product details, the buy flow failing in an unpaid
 * store, restore with and without network, policy links, closing, and the paid state. setUp builds
 * the screen over a reset TestDevice, online, and idles so the first bind is done. Prices and
 * purchases go into the billing data source owned by the application's appContainer, either
 * through StoreGrant or by writing product details into its flows.
 */
package com.braderia.collagemaker.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.StoreGrant;
import com.braderia.collagemaker.collage.billings.ProductIds;
import com.braderia.collagemaker.collage.billings.PurchaseActivity;
import com.kitegames.collagemaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import kotlinx.coroutines.flow.MutableStateFlow;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private PurchaseActivity screen;

    @Before
    public void setUp() {
        TestDevice.reset();
        TestDevice.online(true);
        screen = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        TestDevice.idle();
    }

    private String buttonText() {
        return ((TextView) screen.findViewById(R.id.tv_subscribe)).getText().toString();
    }

    @Test
    public void annualIsChosenFirstAndTheOtherPlansCanBeChosen() {
        // Item 1 is active on open and shows the savings badge. Choosing item 2 moves the
        // activation and hides the badge. Choosing item 3 hides the recurring-billing note and
        // changes the button from Subscribe to Purchase.
        assertTrue(screen.findViewById(R.id.layout_purchase_item1).isActivated());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_saving).getVisibility());
        assertEquals("Subscribe", buttonText());

        screen.findViewById(R.id.layout_purchase_item2).performClick();
        assertTrue(screen.findViewById(R.id.layout_purchase_item2).isActivated());
        assertFalse(screen.findViewById(R.id.layout_purchase_item1).isActivated());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_saving).getVisibility());

        screen.findViewById(R.id.layout_purchase_item3).performClick();
        assertTrue(screen.findViewById(R.id.layout_purchase_item3).isActivated());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.tv_recurring_billing).getVisibility());
        assertEquals("Purchase", buttonText());
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void labelsShowTheStoresPriceOnceAndTheRecurringPriceAfterATrial() {
        // skuDetails is private, so it is read by reflection. It maps each product id to a flow of
        // ProductDetails whose new values the screen turns into labels.
        Map<String, MutableStateFlow<ProductDetails>> details = ReflectionHelpers.getField(
                ((CollageApplication) screen.getApplication()).appContainer.getBillingRepository().getBillingDataSource(), "skuDetails");
        // Shared free phase: a price label, zero micros and the ISO 8601 period P3D.
        Object[] trial = {"Free", 0L, "P3D"};
        // Amounts are in micros, millionths of a unit, so 59_990_000 is 59.99 and 7_990_000 is
        // 7.99.
        details.get(ProductIds.SUBSCRIPTION_SKUS[1]).setValue(StoreGrant.subscription(ProductIds.SUBSCRIPTION_SKUS[1], trial, new Object[]{"$59.99", 59_990_000L, "P1Y"}));
        details.get(ProductIds.SUBSCRIPTION_SKUS[0]).setValue(StoreGrant.subscription(ProductIds.SUBSCRIPTION_SKUS[0], trial, new Object[]{"$7.99", 7_990_000L, "P1M"}));
        details.get(ProductIds.UNLOCK_ALL_SKUS[0]).setValue(StoreGrant.oneTime(ProductIds.UNLOCK_ALL_SKUS[0], "$19.99", 19_990_000L));
        // Wait until the last value set, the one-time item, has reached its label, so the other
        // labels are checked only after it.
        TestDevice.idleUntil(() -> text(R.id.tv_one_time).startsWith("$19"));
        assertEquals("$59.99 / Year", text(R.id.tv_yearly_total));
        assertEquals("$7.99 / Month", text(R.id.tv_monthly));
        assertEquals("$19.99 / One-Time Purchase", text(R.id.tv_one_time));
        // The 37% agrees with 1 - 59.99 / (7.99 × 12) = 1 - 59.99 / 95.88 ≈ 0.374, and the label
        // puts a line break between word and number.
        assertEquals("Save\n37%", text(R.id.tv_saving_percentage));
        assertEquals("3 days free trial", text(R.id.tv_yearly_free_trial));
    }

    @Test
    public void buyingFromTheUnpaidStoreLeavesTheUserUnpaid() {
        // With no purchase set up, the buy button ends in an error dialog. The screen stays open,
        // the repository stays unpaid and the button keeps its Subscribe text.
        screen.findViewById(R.id.btn_free_trial).performClick();
        TestDevice.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Can not connect to Google Play!", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertFalse(screen.isFinishing());
        assertFalse(((CollageApplication) screen.getApplication()).appContainer.getBillingRepository().isPurchased());
        assertEquals("Subscribe", buttonText());
    }

    @Test
    public void restoreOfflineToastsAndOnlineSaysNotPremium() {
        // Offline, restore stops at a toast. Back online, the same tap reaches billing and reports
        // the user as not premium.
        TestDevice.online(false);
        screen.findViewById(R.id.tv_restore_purchase).performClick();
        assertEquals("Please check your internet connection!", ShadowToast.getTextOfLatestToast());

        TestDevice.online(true);
        screen.findViewById(R.id.tv_restore_purchase).performClick();
        TestDevice.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Successfully restored, but you are not a premium member yet!",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirPages() {
        screen.findViewById(R.id.tv_terms_of_use).performClick();
        // Each policy link starts a page screen with its address in the url extra.
        assertEquals("https://policies.example/terms-conditions", shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
        screen.findViewById(R.id.tv_privacy_policy).performClick();
        assertEquals("https://policies.example/privacy-policy", shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void closeSlidesTheScreenDown() {
        screen.findViewById(R.id.cross_button).performClick();
        assertTrue(screen.isFinishing());
        // Finishing alone isn't enough: the exit transition must be the bottom_down slide.
        assertEquals(R.anim.bottom_down, shadowOf(screen).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void aPurchaseFromTheStoreMakesTheUserPaid() throws Exception {
        CollageApplication app = (CollageApplication) screen.getApplication();
        // Grant the second subscription product. After idle, a new PurchaseViewModel built over
        // the same repository reports paid, so the paid state is read from the repository rather
        // than from this screen.
        StoreGrant.purchased(app.appContainer.getBillingRepository().getBillingDataSource(), ProductIds.SUBSCRIPTION_SKUS[1]);
        TestDevice.idle();
        PurchaseViewModel model = new PurchaseViewModel(app.appContainer.getBillingRepository());
        assertTrue(model.isPurchased());
        // Choosing a plan after the purchase shows Subscribed and disables the buy button.
        screen.findViewById(R.id.layout_purchase_item1).performClick();
        assertEquals("Subscribed", buttonText());
        assertFalse(screen.findViewById(R.id.btn_free_trial).isEnabled());
    }
}
