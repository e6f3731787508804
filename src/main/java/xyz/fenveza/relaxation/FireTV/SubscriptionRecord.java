package xyz.fenveza.relaxation.FireTV;

import com.google.gson.annotations.SerializedName;

/**
 * One Amazon subscription receipt of a user, as the Appstore reported it. It travels to the backend
 * inside AmazonReq and StoredSessionReq, under the same keys as AmzSubs (TransactionID, UserID).
 */
public class SubscriptionRecord {

    /** The "to" of a subscription that has not been cancelled. */
    public static final long TO_DATE_NOT_SET = -1;

    @SerializedName("TransactionID")
    private String amazonReceiptId;

    @SerializedName("UserID")
    private String amazonUserId;

    @SerializedName("sku")
    private String sku;

    /** Purchase time, in milliseconds. */
    @SerializedName("from")
    private long from;

    /** Cancel time, in milliseconds, or TO_DATE_NOT_SET. */
    @SerializedName("to")
    private long to = TO_DATE_NOT_SET;

    /**
     * A record that names only its receipt, for sending a receipt id the app already holds.
     */
    public static SubscriptionRecord fromReceiptId(String amazonReceiptId) {
        SubscriptionRecord record = new SubscriptionRecord();
        record.setAmazonReceiptId(amazonReceiptId);
        return record;
    }

    public String getAmazonReceiptId() {
        return amazonReceiptId;
    }

    public void setAmazonReceiptId(String amazonReceiptId) {
        this.amazonReceiptId = amazonReceiptId;
    }

    public void setAmazonUserId(String amazonUserId) {
        this.amazonUserId = amazonUserId;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public void setTo(long to) {
        this.to = to;
    }

    /**
     * Active until its cancel time has passed; a subscription never cancelled stays active.
     */
    public boolean isActiveNow() {
        return to == TO_DATE_NOT_SET || to > System.currentTimeMillis();
    }
}
