/*
 * Holds an account record that Gson fills from snake_case JSON keys, or that is built from an API
 * Client object. storeUser saves it through either PrefService or PrefManager. With PrefManager,
 * the whole object is stored as JSON under pref_user next to several single-value keys, and
 * getFromPref reads that JSON back. The subscription helpers at the end combine the sub_statuses
 * map with the platform_pay value to tell whether the store reports one of three named states.
 */
package xyz.fenveza.relaxation.entity.relax_app_model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

import xyz.fenveza.relaxation.Provider.PrefManager;
import xyz.fenveza.relaxation.api.model.Client;
import xyz.fenveza.relaxation.util.PrefService;

public class User {

    @SerializedName("name")
    private String name = "";

    @SerializedName("last_name")
    private String lastName = "";

    @SerializedName("id")
    private int id;

    @SerializedName("email")
    private String email;

    @SerializedName("paid")
    private int paid;

    @SerializedName("uhd")
    private int uhd;

    @SerializedName("hash_id")
    private int hashId;

    @SerializedName("active_to")
    private long activeTo;

    @SerializedName("licence_period")
    private String licencePeriod;

    private int maxResolution;

    public int getMaxResolution() {
        return maxResolution;
    }

    public void setMaxResolution(int maxResolution) {
        this.maxResolution = maxResolution;
    }

    @SerializedName("days")
    private int days;

    public void setUhd(int uhd){
        this.uhd = uhd;
    }

    public int getUhd(){
        return uhd;
    }

    @SerializedName("stripe_id")
    private String stripeId;

    public void setName(String name){
        this.name = name;
    }

    public String getName(){
        return name;
    }

    public void setPaid(int paid){
        this.paid = paid;
    }

    public int getPaid(){
        return paid;
    }

    public void setLastName(String lastName){
        this.lastName = lastName;
    }

    public String getLastName(){
        return lastName;
    }

    public void setDays(int days){
        this.days = days;
    }

    public int getDays(){
        return days;
    }

    public void setId(int id){
        this.id = id;
    }

    public int getId(){
        return id;
    }

    public void setEmail(String email){
        this.email = email;
    }

    public String getEmail(){
        return email;
    }

    public void setStripeId(String stripeId){
        this.stripeId = stripeId;
    }

    public String getStripeId(){
        return stripeId;
    }

    @SerializedName("sub_statuses")
    private Map<String, String> subscriptionStatus;
    @SerializedName("canceled")
    private int canceled;
    @SerializedName("platform_pay")
    private String platformPay;

    /**
     * These are static, so Gson skips them when reading or writing a User; they are compared
     * against values taken from the sub_statuses map.
     */
    public static String CANCELED = "CANCELED";
    public static final String ON_HOLD = "ON_HOLD";
    public static final String RECOVERED = "RECOVERED";

    /**
     * Parses whatever JSON is stored under pref_user, which storeUser(PrefManager, User) writes
     * with the same default Gson settings.
     */
    public static User getFromPref(PrefManager mPrefManager) {
        return new Gson().fromJson(mPrefManager.getString("pref_user"), User.class);
    }

    /**
     * A null user clears the stored user through PrefService; otherwise the saving is left to
     * PrefService.storeIsLoggedIn.
     */
    public static void storeUser(PrefService mPrefService, User user) {
        if (user == null) {
            mPrefService.removeUser();
        } else {
            mPrefService.storeIsLoggedIn(user);
        }
    }

    public static void storeUser(PrefManager mPrefManager, User user) {
        if (user == null) {
            // Only the pref_user key is removed; ID_USER, LOGGED, max_res and the other keys
            // written in the else branch stay as they were.
            mPrefManager.remove("pref_user");
        } else {
            mPrefManager.setString("pref_user", new Gson().toJson(user));
            // The numeric id is stored as text, so 42 becomes "42".
            mPrefManager.setString("ID_USER", String.valueOf(user.getId()));
            // SALT_USER and USER_EMAIL both receive the same email address.
            mPrefManager.setString("SALT_USER", user.getEmail());
            mPrefManager.setString("NAME_USER", user.getName());
            mPrefManager.setString("USERN_USER", user.getLastName());
            mPrefManager.setString("USER_EMAIL", user.getEmail());
            mPrefManager.setString("LOGGED","TRUE");

            // Unknown resolution falls back to 4K
            int maxRes = user.maxResolution <= 0 ? 2160 : user.maxResolution;
            // For example, a maxResolution of 0 or -1 stores 2160, while 1080 stores 1080.
            mPrefManager.setInt("max_res", maxRes);

            mPrefManager.setInt("UHD", user.getUhd());
            // A paid value of 1 gives "TRUE"; 0 or any negative value gives "FALSE".
            String subscribed = user.getPaid() <=0 ? "FALSE" : "TRUE";
            mPrefManager.setString("SUBSCRIBED",subscribed);
        }
    }

    @Override
    public String toString() {
        return
                "User{" +
                        "uhd = '" + uhd + '\'' +
                        ",name = '" + name + '\'' +
                        ",paid = '" + paid + '\'' +
                        ",last_name = '" + lastName + '\'' +
                        ",days = '" + days + '\'' +
                        ",id = '" + id + '\'' +
                        ",email = '" + email + '\'' +
                        ",stripe_id = '" + stripeId + '\'' +
                        "}";
    }
    public User(){}

    /**
     * Copies the Client fields one by one. uhd and maxResolution both take getMaxRes, while
     * hashId, days, licencePeriod and stripeId keep their default values.
     */
    public User(Client mClient){
        id = mClient.getId();
        email = mClient.getEmail();
        name = mClient.getName();
        lastName = mClient.getName();
        paid = mClient.getSubscribed();
        uhd = mClient.getMaxRes();
        this.maxResolution = mClient.getMaxRes();
        activeTo = mClient.getActiveTo();
        subscriptionStatus = mClient.getSubscriptionStatus();
        canceled = mClient.getCanceled();
        platformPay = mClient.getPlatformPay();
    }

    public int getHashId() {
        return hashId;
    }

    public long getActiveTo() {
        return activeTo;
    }

    public void setActiveTo(long activeTo) {
        this.activeTo = activeTo;
    }

    public String getLicencePeriod() {
        return licencePeriod;
    }

    /**
     * Maps the raw values Android and AndroidTV to GooglePlay; any other value, null included,
     * comes back unchanged.
     */
    public String getPlatformPay() {
        if ("Android".equals(platformPay) || "AndroidTV".equals(platformPay)) return "GooglePlay";
        return platformPay;
    }

    public int getCanceled() {
        return canceled;
    }

    public Map<String, String> getSubscriptionStatus() {
        return subscriptionStatus;
    }

    /**
     * Looks the status up by the raw platformPay value rather than the mapped name, and gives null
     * when the map is null.
     */
    public String getSubsStatus() {
        return getSubscriptionStatus() == null ? null : getSubscriptionStatus().get(platformPay);
    }

    /**
     * True only when the looked-up status equals ON_HOLD, CANCELED or RECOVERED. For example, a
     * status of ACTIVE, or a missing map, gives false.
     */
    public boolean hasValidSubsStatus() {
        return getSubsStatus() != null && (ON_HOLD.equals(getSubsStatus()) || CANCELED.equals(getSubsStatus()) || RECOVERED.equals(getSubsStatus()));
    }
}
