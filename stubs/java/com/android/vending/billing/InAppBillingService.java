package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in for the Play Store's in-app billing service, which is not on this device. It always
 * answers unpaid: it knows the app's three products (title, description, price), reports nothing
 * owned, and a purchase ends without payment. It has no paid mode.
 */
public class InAppBillingService extends Service {
    static final int RESPONSE_OK = 0;
    static final int RESPONSE_USER_CANCELED = 1;
    static final int RESPONSE_BILLING_UNAVAILABLE = 3;

    /** The store's products: sku, title, description, price. */
    private static final String[][] PRODUCTS = {
            {"org.zentetec.mobilecoach.onice", "On-Ice Videos", "All on-ice skill videos", "$4.99"},
            {"org.zentetec.mobilecoach.dryland", "Dryland Videos", "All dryland skill videos", "$4.99"},
            {"org.zentetec.mobilecoach.fulldvd", "Full DVD", "All on-ice and dryland videos", "$7.99"},
    };

    @Override
    public IBinder onBind(Intent intent) {
        return new UnpaidBilling(this);
    }

    /** The billing calls, answered unpaid. */
    public static class UnpaidBilling extends IInAppBillingService.Stub {
        private final Context mContext;

        public UnpaidBilling(Context context) {
            mContext = context;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Only API 3 or higher with the inapp type counts as supported; the Play Store also
            // serves subs, which this stub answers as billing unavailable.
            return apiVersion >= 3 && "inapp".equals(type) ? RESPONSE_OK : RESPONSE_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            // Details come from the fixed PRODUCTS table, not from a store; a sku missing from it
            // is left out, and a bundle without ITEM_ID_LIST gives an empty list.
            ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
            for (String[] product : PRODUCTS) {
                if (skus != null && skus.contains(product[0])) {
                    try {
                        details.add(new JSONObject().put("productId", product[0]).put("type", type)
                                .put("title", product[1]).put("description", product[2])
                                .put("price", product[3]).toString());
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            Bundle reply = response(RESPONSE_OK);
            reply.putStringArrayList("DETAILS_LIST", details);
            return reply;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
            Intent intent = new Intent(mContext, PurchaseActivity.class);
            Bundle reply = response(RESPONSE_OK);
            reply.putParcelable("BUY_INTENT",
                    PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE));
            return reply;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle reply = response(RESPONSE_OK);
            // Always empty, whatever the continuation token, and no continuation token is
            // returned.
            reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return reply;
        }

        private static Bundle response(int code) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", code);
            return bundle;
        }
    }

    /** The buy screen: it ends at once, without payment. */
    public static class PurchaseActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", RESPONSE_USER_CANCELED));
            finish();
        }
    }
}
