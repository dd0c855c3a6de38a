/* Stand-in for the in-app billing library (billing2): receives the store's answers. */
package jp.co.belletor.billing2;

import android.app.Activity;

import java.util.List;

import jp.co.belletor.billing2.BillingRequest.ResponseCode;
import jp.co.belletor.billing2.model.Transaction;
import jp.co.belletor.billing2.model.Transaction.PurchaseState;

public abstract class AbstractBillingObserver {
    protected final Activity activity;

    public AbstractBillingObserver(Activity activity) {
        this.activity = activity;
    }

    public abstract void onBillingChecked(boolean supported);

    public abstract void onPurchaseStateChanged(String itemId, PurchaseState state);

    public abstract void onPurchaseStateChangedList(List<Transaction> purchases);

    public abstract void onRequestPurchaseResponse(String itemId, ResponseCode response);

    public abstract void onResponseCode(ResponseCode response);
}
