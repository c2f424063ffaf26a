/*
 * Connects to Google Play Billing, fetches details for the seven in-app products, starts purchase
 * flows, and when a purchase completes, consumes it and credits points or unlocks based on the
 * stored buy code. ownedFlags mirrors a seven-digit string held through
 * DataFileUtils.accessImageCode, which markOwned reads, updates and writes back. The connection
 * outcome is recorded in connectionState, and product details arrive asynchronously in
 * ownedPurchases only after a successful setup, so both stay at their initial values until the
 * callbacks run.
 */
package com.zalrotro.korea.billing;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zalrotro.korea.AppContext;
import com.zalrotro.korea.data.GamePrefs;
import com.zalrotro.korea.data.UserPrefs;
import com.zalrotro.korea.utils.DataFileUtils;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    private Activity activity;
    /**
     * Stays waiting until the setup callback reports connected or fail; it changes to disconnected
     * if the service drops.
     */
    public ConnectionState connectionState = ConnectionState.waiting;
    /**
     * One 0 or 1 per productIds position.
     */
    private int[] ownedFlags = new int[7];
    private String[] productIds = new String[]{
        "point_100", "basic", "middle", "high", "toeic", "hardest", "premium"
    };

    /**
     * Holds the SkuDetails returned by queryProducts; stays null until a query succeeds.
     */
    public List<SkuDetails> ownedPurchases;
    private ConsumeResponseListener purchaseListener;
    private BillingClient billingClient;

    public BillingManager(Activity activity) {
        this.activity = activity;

        BillingClient.Builder billingClientBuilder = BillingClient.newBuilder(activity);
        billingClientBuilder.setListener(this);
        // Pending purchases are enabled on the client before build.
        billingClientBuilder.enablePendingPurchases();

        billingClient = billingClientBuilder.build();
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected() {
                connectionState = ConnectionState.disconnected;
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    connectionState = ConnectionState.connected;

                    // Products are queried only after a successful setup.
                    queryProducts();
                } else {
                    connectionState = ConnectionState.fail;
                }
            }
        });

        purchaseListener = new ConsumeResponseListener() {

            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                int resultCode = billingResult.getResponseCode();
            }
        };
    }

    /**
     * Loads the stored flags, sets the given position to 1, and writes all seven back as a digit
     * string.
     */
    private void markOwned(int index) {
        boolean premium = UserPrefs.isPremiumUser();
        if (premium) {
            // Premium users get positions 1 to 6 set; position 0 keeps its current in-memory
            // value.
            for (int i = 1; i < 7; i++) {
                ownedFlags[i] = 1;
            }
        } else {
            String owned = DataFileUtils.accessImageCode(0, "");

            // Expects the stored string to have at least seven digit characters, one per product.
            for (int i = 0; i < 7; i++) {
                String digit = owned.substring(i, i + 1);
                ownedFlags[i] = Integer.parseInt(digit);
            }
        }

        // For example, stored "0100000" with index 3 is saved back as "0101000".
        ownedFlags[index] = 1;
        String saveData = "";
        for (int i = 0; i < 7; i++) {
            saveData += String.valueOf(ownedFlags[i]).trim();
        }

        DataFileUtils.accessImageCode(1, saveData);
    }

    private void consumePurchase(Purchase purchase) {
        ConsumeParams.Builder consumeParamsBuilder = ConsumeParams.newBuilder();
        consumeParamsBuilder.setPurchaseToken(purchase.getPurchaseToken());

        ConsumeParams consumeParams = consumeParamsBuilder.build();
        // The purchase is consumed so it can be bought again; the response listener only reads the
        // result code.
        billingClient.consumeAsync(consumeParams, purchaseListener);
    }

    public int launchPurchaseFlow(SkuDetails skuDetails) {
        BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder();
        billingFlowParamsBuilder.setSkuDetails(skuDetails);

        BillingFlowParams billingFlowParams = billingFlowParamsBuilder.build();

        // Returns the launch result code; the purchase outcome itself arrives later in
        // onPurchasesUpdated.
        int responseCode = billingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
        return responseCode;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Each purchase is consumed before the buy-coin check, even if it is not credited.
                consumePurchase(purchase);

                // If the buy-coin flag is already set, the loop ends after consuming this
                // purchase, and the remaining purchases are left untouched.
                if (GamePrefs.isBuyCoin()) {
                    break;
                }

                GamePrefs.setBuyCoin(true);

                int code = GamePrefs.getBuyCode();
                int point = UserPrefs.getPuzzlePoint();

                // The stored buy code picks the reward: codes 0, 1, 2, 3 and 6 add 1000 points and
                // unlock positions 1, 5, 3, 2 and 4; code 4 adds points only.
                switch (code) {
                    case 0:
                        point += 1000;
                        markOwned(1);
                        break;
                    case 1:
                        point += 1000;
                        markOwned(5);
                        break;
                    case 2:
                        point += 1000;
                        markOwned(3);
                        break;
                    case 3:
                        point += 1000;
                        markOwned(2);
                        break;
                    case 4:
                        point += 1000;
                        break;
                    case 5:
                        // Code 5 adds 5000 points and sets premium, which makes later markOwned
                        // calls set positions 1 to 6.
                        point += 5000;
                        UserPrefs.setPremiumUser(true);
                        break;
                    case 6:
                        point += 1000;
                        markOwned(4);
                        break;
                    default:
                        break;
                }

                UserPrefs.setPuzzlePoint(point);
            }
        } else if (responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
            String message = "Error Code=" + responseCode;
            Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    public void queryProducts() {
        // Reloads the flags, sets position 0 and saves them back before the query.
        markOwned(0);

        List<String> skuList = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            skuList.add(productIds[i]);
        }

        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        skuDetailsParamsBuilder.setSkusList(skuList);
        // All seven ids are queried as one-time in-app products.
        skuDetailsParamsBuilder.setType("inapp");

        billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), new SkuDetailsResponseListener() {

            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                int responseCode = billingResult.getResponseCode();
                // On an error or a null list, ownedPurchases keeps its previous value.
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    return;
                }

                if (skuDetailsList == null) {
                    return;
                }

                ownedPurchases = skuDetailsList;
            }
        });
    }

    public enum ConnectionState {
        waiting,
        connected,
        fail,
        disconnected;
    }
}
