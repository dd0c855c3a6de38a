/*
 * Stand-in for the in-app billing library (billing2) and the store behind it. The store supports
 * billing but takes no payment: a purchase request answers that the buyer cancelled, and a
 * restore reports the purchases it holds, none unless a test's own call to recordPurchase put
 * one there. Answers reach the registered observers on the main thread.
 */
package jp.co.belletor.billing2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.belletor.billing2.BillingRequest.ResponseCode;
import jp.co.belletor.billing2.model.Transaction;
import jp.co.belletor.billing2.model.Transaction.PurchaseState;

public class BillingController {
    public enum BillingStatus { UNKNOWN, SUPPORTED, UNSUPPORTED }

    public interface IConfiguration {
        byte[] getObfuscationSalt();

        String getPublicKey();
    }

    private static final List<AbstractBillingObserver> observers = new CopyOnWriteArrayList<>();
    private static final List<String> purchases = new CopyOnWriteArrayList<>();
    private static IConfiguration configuration;

    /** For tests only: the store holds this product as paid from now on. */
    public static void recordPurchase(String productId) {
        purchases.add(productId);
    }

    public static BillingStatus checkBillingSupported(Context context) {
        return BillingStatus.SUPPORTED;
    }

    public static void requestPurchase(Context context, final String itemId) {
        final boolean paid = purchases.contains(itemId);
        post(new Runnable() {
            public void run() {
                for (AbstractBillingObserver observer : observers) {
                    observer.onRequestPurchaseResponse(itemId, paid ? ResponseCode.RESULT_OK : ResponseCode.RESULT_USER_CANCELED);
                    if (paid) {
                        observer.onPurchaseStateChanged(itemId, PurchaseState.PURCHASED);
                    }
                }
            }
        });
    }

    public static void restoreTransactions(Context context) {
        final List<Transaction> transactions = new ArrayList<>();
        for (String productId : purchases) {
            transactions.add(new Transaction(productId, PurchaseState.PURCHASED));
        }
        post(new Runnable() {
            public void run() {
                for (AbstractBillingObserver observer : observers) {
                    observer.onResponseCode(ResponseCode.RESULT_OK);
                    observer.onPurchaseStateChangedList(transactions);
                }
            }
        });
    }

    public static void registerObserver(AbstractBillingObserver observer) {
        observers.add(observer);
    }

    public static void unregisterObserver(AbstractBillingObserver observer) {
        observers.remove(observer);
    }

    public static void setConfiguration(IConfiguration config) {
        configuration = config;
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
