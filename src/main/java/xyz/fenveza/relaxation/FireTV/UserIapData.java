package xyz.fenveza.relaxation.FireTV;

import java.util.ArrayList;
import java.util.List;

/**
 * The Amazon Appstore user of this device and the subscription receipts known for them.
 */
public class UserIapData {

    private final String amazonUserId;
    private final List<SubscriptionRecord> subscriptionRecords = new ArrayList<>();

    public UserIapData(String amazonUserId) {
        this.amazonUserId = amazonUserId;
    }

    public String getAmazonUserId() {
        return amazonUserId;
    }

    public List<SubscriptionRecord> getSubscriptionRecords() {
        return subscriptionRecords;
    }

    /**
     * Adds the record, replacing an earlier one for the same receipt.
     */
    void putSubscriptionRecord(SubscriptionRecord record) {
        for (int i = 0; i < subscriptionRecords.size(); i++) {
            if (subscriptionRecords.get(i).getAmazonReceiptId().equals(record.getAmazonReceiptId())) {
                subscriptionRecords.set(i, record);
                return;
            }
        }
        subscriptionRecords.add(record);
    }

    /**
     * True when any of the user's subscriptions is active now.
     */
    public boolean isSubsActiveCurrently() {
        for (SubscriptionRecord record : subscriptionRecords) {
            if (record.isActiveNow()) {
                return true;
            }
        }
        return false;
    }
}
