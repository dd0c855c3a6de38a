/*
 * Copies user profile fields from server replies into the shared PreferenceUserInfo. Registration
 * sets every field, while an update writes only the fields the reply carries.
 */
package jp.co.belletor.ExchangeDiary.server.handler;

import jp.co.belletor.ExchangeDiary.preference.PreferenceUserInfo;
import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.ExchangeDiary.server.ApiResponseBody;

public class UserResponseHandler extends AbstractResponseHandler {
    /**
     * API names mapped to the method names below; UserErrorResponseHandler passes this same table
     * to its base constructor.
     */
    public final static String[][] handlerMethods = {
            { "register_user", "registerUser" },
            { "get_device_registration_info", "getDeviceRegistrationInfo" },
            { "update_user_info", "updateUserInfo" }
    };

    public UserResponseHandler() {
        super(handlerMethods);
    }
    
    
    
    /**
     * Sets every profile field, userId and password included, with no null checks, so a field
     * missing from the reply reaches its setter as null.
     */
    public void registerUser(ApiResponse response) {
        ApiResponseBody body = response.getBody();
        PreferenceUserInfo userInfo = sharedApp.getUserInfo();
        userInfo.setUserId(body.userId);
        userInfo.setUserName(body.userName);
        userInfo.setIconNumber(body.iconNumber);
        userInfo.setGender(body.gender);
        userInfo.setBirthDate(body.birthDate);
        userInfo.setPlace(body.place);
        userInfo.setComment(body.comment);
        userInfo.setPassword(body.password);
    }
    
    public void getDeviceRegistrationInfo(ApiResponse response) {
    }
    
    /**
     * Only fields that are non-null in the reply are written, so omitted fields keep their stored
     * values; userId and password are not touched here.
     */
    public void updateUserInfo(ApiResponse response) {
        ApiResponseBody body = response.getBody();
        PreferenceUserInfo userInfo = sharedApp.getUserInfo();
        if (body.userName != null) {
            userInfo.setUserName(body.userName);
        }
        if (body.iconNumber != null) {
            userInfo.setIconNumber(body.iconNumber);
        }
        if (body.gender != null) {
            userInfo.setGender(body.gender);
        }
        if (body.birthDate != null) {
            userInfo.setBirthDate(body.birthDate);
        }
        if (body.place != null) {
            userInfo.setPlace(body.place);
        }
        if (body.comment != null) {
            userInfo.setComment(body.comment);
        }
    }
 }
