package xyz.fenveza.relaxation.FireTV;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps what the Amazon Appstore reported (the user and their subscription receipts) and hands it
 * to the screen. While the screen is not in front (deactivated), what is to be shown waits and is
 * shown when it is activated again.
 */
public class FTVIapManager {

    /**
     * What a screen shows of the Appstore's answers.
     */
    public interface FireCallBack {
        void showMessage(String message);

        /** The user or their receipts changed: getUserIapData() holds the new state. */
        void updateUI();

        /** The products of the requested SKUs that the Appstore offers, by SKU. */
        void showSubscription(Map<String, Product> productSkusMap);

        void onPurchaseUpdatesResponseFailed(String requestId);
    }

    private final FireCallBack callBack;
    private final List<Runnable> pending = new ArrayList<>();
    private boolean active;
    private UserIapData userIapData;

    public FTVIapManager(FireCallBack callBack) {
        this.callBack = callBack;
    }

    public void activate() {
        active = true;
        List<Runnable> waiting = new ArrayList<>(pending);
        pending.clear();
        for (Runnable runnable : waiting) {
            runnable.run();
        }
    }

    public void deactivate() {
        active = false;
    }

    /** Null until the Appstore has reported its user. */
    public UserIapData getUserIapData() {
        return userIapData;
    }

    /** Starts a new record set when the Appstore user is another one than before. */
    void setAmazonUser(String amazonUserId) {
        if (userIapData == null || !userIapData.getAmazonUserId().equals(amazonUserId)) {
            userIapData = new UserIapData(amazonUserId);
        }
    }

    /** Keeps a subscription receipt of the current user; other product types are not sold here. */
    void handleReceipt(Receipt receipt) {
        if (receipt.getProductType() != ProductType.SUBSCRIPTION) {
            return;
        }
        SubscriptionRecord record = new SubscriptionRecord();
        record.setAmazonReceiptId(receipt.getReceiptId());
        record.setAmazonUserId(userIapData.getAmazonUserId());
        record.setSku(receipt.getSku());
        record.setFrom(receipt.getPurchaseDate().getTime());
        record.setTo(receipt.getCancelDate() == null ? SubscriptionRecord.TO_DATE_NOT_SET : receipt.getCancelDate().getTime());
        userIapData.putSubscriptionRecord(record);
    }

    void showProducts(Map<String, Product> products) {
        deliver(() -> callBack.showSubscription(products));
    }

    void refreshUI() {
        deliver(callBack::updateUI);
    }

    void showMessage(String message) {
        deliver(() -> callBack.showMessage(message));
    }

    void purchaseUpdatesFailed(String requestId) {
        deliver(() -> callBack.onPurchaseUpdatesResponseFailed(requestId));
    }

    private void deliver(Runnable runnable) {
        if (active) {
            runnable.run();
        } else {
            pending.add(runnable);
        }
    }
}
