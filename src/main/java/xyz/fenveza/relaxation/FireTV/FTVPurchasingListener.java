/*
 * Turns each PurchasingService answer into an update of the FTVIapManager. A successful answer
 * sets the Appstore user first, then stores any receipts, then asks the screen to refresh; any
 * other status becomes a message or a failure callback. Both paths that store receipts call
 * setAmazonUser before handleReceipt, so userIapData is never null when a receipt is recorded. The
 * manager queues these deliveries while its screen is deactivated and runs them on activate.
 */
package xyz.fenveza.relaxation.FireTV;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

/**
 * Receives the Amazon Appstore's answers to the PurchasingService requests and passes them on to the
 * FTVIapManager.
 */
public class FTVPurchasingListener implements PurchasingListener {

    private static final String TAG = FTVPurchasingListener.class.getSimpleName();
    private final FTVIapManager iapManager;

    public FTVPurchasingListener(FTVIapManager iapManager) {
        this.iapManager = iapManager;
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        Log.d(TAG, "onUserDataResponse: " + response.getRequestStatus());
        if (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL) {
            // A user id that differs from the stored one starts an empty record set, so receipts
            // of the previous user are dropped before the refresh.
            iapManager.setAmazonUser(response.getUserData().getUserId());
            iapManager.refreshUI();
        } else {
            iapManager.showMessage("Amazon account is not available");
        }
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        Log.d(TAG, "onProductDataResponse: " + response.getRequestStatus());
        if (response.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL) {
            // Unavailable SKUs are only logged; the screen gets just the products the Appstore
            // offers.
            Log.d(TAG, "unavailable SKUs: " + response.getUnavailableSkus());
            iapManager.showProducts(response.getProductData());
        } else {
            iapManager.showMessage("Subscriptions are not available");
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        Log.d(TAG, "onPurchaseResponse: " + response.getRequestStatus());
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                // Setting the user first gives handleReceipt a userIapData even when no user-data
                // answer has arrived yet.
                iapManager.setAmazonUser(response.getUserData().getUserId());
                iapManager.handleReceipt(response.getReceipt());
                iapManager.refreshUI();
                break;
            case ALREADY_PURCHASED:
                iapManager.showMessage("You already have this subscription");
                break;
            case INVALID_SKU:
                iapManager.showMessage("This subscription is not available");
                break;
            // Every other status gets the same generic message.
            default:
                iapManager.showMessage("Purchase failed");
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        Log.d(TAG, "onPurchaseUpdatesResponse: " + response.getRequestStatus());
        if (response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            iapManager.setAmazonUser(response.getUserData().getUserId());
            for (Receipt receipt : response.getReceipts()) {
                iapManager.handleReceipt(receipt);
            }
            // Receipts arrive in pages: reset false asks for the page after this one, whose answer
            // comes back through this method and stores and refreshes again.
            if (response.hasMore()) {
                PurchasingService.getPurchaseUpdates(false);
            }
            iapManager.refreshUI();
        } else {
            // No receipts are kept from a failed answer; only its request id reaches the screen.
            iapManager.purchaseUpdatesFailed(response.getRequestId().toString());
        }
    }
}
