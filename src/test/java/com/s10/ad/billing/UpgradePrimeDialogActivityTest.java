/*
 * Robolectric tests of UpgradePrimeDialogActivity using BillingStore's purchases. When the
 * activity starts, it sets prime from what is owned. A one-time prime purchase and a monthly
 * subscription each mark prime with their own preference, and owning nothing turns an earlier
 * subscription off. The upgrade button leaves prime unchanged when nothing is paid, and "later"
 * can remember the no-show choice and close.
 */
package com.s10.ad.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.android.billingclient.api.BillingStore;
import com.s10.launcher.util.LauncherUtils;
import com.s10launcher.galaxy.launcher.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpgradePrimeDialogActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Purchases live in a static store, so they are cleared after each test to keep them from
        // carrying over.
        BillingStore.clearPurchases();
    }

    private UpgradePrimeDialogActivity start() {
        return Robolectric.buildActivity(UpgradePrimeDialogActivity.class).setup().get();
    }

    @Test
    public void noPurchasesTurnsAnEarlierSubscriptionOff() {
        // A subscription applied beforehand, with nothing owned in the store, must be switched off
        // when the activity starts.
        PrimeUtils.applySubscription(context, true);
        start();
        assertFalse(LauncherUtils.isPrime(context));
    }

    @Test
    public void primePurchaseMarksPrime() {
        BillingStore.addPurchase("super_s10_prime_version");
        start();
        assertTrue(LauncherUtils.isPrime(context));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PrimeUtils.PREF_PRIME_PURCHASED, false));
    }

    @Test
    public void subscriptionMarksPrime() {
        BillingStore.addPurchase("s_launcher_subscription_month");
        start();
        assertTrue(LauncherUtils.isPrime(context));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PrimeUtils.PREF_SUBSCRIPTION_ON, false));
    }

    @Test
    public void upgradeTapThatIsNotPaidLeavesNotPrime() {
        UpgradePrimeDialogActivity activity = start();
        // A tap with no purchase completed leaves prime off and keeps the dialog open.
        activity.findViewById(R.id.upgrade).performClick();
        assertFalse(LauncherUtils.isPrime(context));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void laterWithBoxTickedRemembersAndCloses() {
        UpgradePrimeDialogActivity activity = start();
        ((CheckBox) activity.findViewById(R.id.no_show_popup_prime)).setChecked(true);
        // With the box ticked, "later" stores PREF_NO_SHOW_PRIME_POPUP and finishes the activity.
        activity.findViewById(R.id.latter).performClick();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        assertTrue(sp.getBoolean(LaterClickListener.PREF_NO_SHOW_PRIME_POPUP, false));
        assertTrue(activity.isFinishing());
    }
}
