/* Stand-in for the ads SDK (com.google.ads): the targeting a banner request carries. */
package com.google.ads;

public class AdRequest {
    public enum Gender { MALE, FEMALE }

    public enum ErrorCode { NO_FILL, NETWORK_ERROR, INVALID_REQUEST, INTERNAL_ERROR }

    /**
     * Targeting is only stored here; the SDK sends it with the ad request.
     */
    Gender gender;
    String birthday;

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
