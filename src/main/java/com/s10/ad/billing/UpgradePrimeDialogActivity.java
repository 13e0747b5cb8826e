/*
 * Presents a dialog-style activity that offers the upgrade. onCreate builds a BillingManager with
 * this activity as both its context and its PurchasesListener, and hands the two button clicks to
 * separate listener classes. When purchases arrive, onPurchasesLoaded records a one-time product
 * through PrimeUtils and passes whether any known subscription was found to
 * PrimeUtils.applySubscription. launch starts the activity in a new task, so callers need not be
 * an Activity.
 */
package com.s10.ad.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.n;
import com.s10.launcher.util.LauncherUtils;
import com.s10launcher.galaxy.launcher.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class UpgradePrimeDialogActivity extends AppCompatActivity implements PurchasesListener {
    private TextView upgradeButton;
    private TextView laterButton;
    private boolean isPrime = false;
    CheckBox noShowCheckBox;
    BillingManager presenter;
    public static boolean popupShown = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_prime_layout);
        noShowCheckBox = findViewById(R.id.no_show_popup_prime);
        upgradeButton = findViewById(R.id.upgrade);
        laterButton = findViewById(R.id.latter);
        presenter = new BillingManager(this, this);
        upgradeButton.setOnClickListener(new UpgradeClickListener(this));

        laterButton.setOnClickListener(new LaterClickListener(this));

        // This is the cached value at creation; onPurchasesLoaded can later set it to true but
        // never back to false.
        isPrime = LauncherUtils.isPrime(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    @Override
    protected void onPause() {
        super.onPause();
        // The pause and resume calls are paired so the analytics library can bound each visible
        // session of this screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public final void onPurchasesLoaded(List<n> purchases) {
        // A null list is treated as no purchases, so applySubscription still runs with false. The
        // one-time product id marks the purchase but leaves hasPurchase false; only the three
        // subscription ids set it. For example, a list holding just "super_s10_prime_version"
        // yields isPrime true but applySubscription(this, false).
        boolean hasPurchase = false;
        if (purchases != null) {
            for (int i = 0; i < purchases.size(); i++) {
                n purchase = purchases.get(i);
                if (TextUtils.equals(purchase.a(), "super_s10_prime_version")) {
                    PrimeUtils.markPrimePurchased(this.getApplicationContext());
                    isPrime = true;
                } else if (TextUtils.equals(purchase.a(), "s10_launcher_subs_year")
                        || TextUtils.equals(purchase.a(), "s_launcher_subscription_half_year")
                        || TextUtils.equals(purchase.a(), "s_launcher_subscription_month")) {
                    hasPurchase = true;
                    isPrime = true;
                }
            }
        }
        PrimeUtils.applySubscription(this, hasPurchase);
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, UpgradePrimeDialogActivity.class);
        // NEW_TASK is needed because launch may receive an application or service context rather
        // than an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
