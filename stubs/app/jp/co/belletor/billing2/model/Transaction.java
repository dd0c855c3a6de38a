/* Stand-in for the in-app billing library (billing2): one purchase the store reports. */
package jp.co.belletor.billing2.model;

public class Transaction {
    public enum PurchaseState { PURCHASED, CANCELLED, REFUNDED }

    public String productId;
    public PurchaseState purchaseState;

    public Transaction(String productId, PurchaseState purchaseState) {
        this.productId = productId;
        this.purchaseState = purchaseState;
    }
}
