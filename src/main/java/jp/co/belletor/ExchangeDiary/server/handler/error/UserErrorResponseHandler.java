/*
 * Error-side counterpart of the user handler, built on its name-to-method table; registerUser and
 * getDeviceRegistrationInfo leave the stored user info unchanged on failure.
 */
package jp.co.belletor.ExchangeDiary.server.handler.error;

import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.ExchangeDiary.server.handler.AbstractResponseHandler;
import jp.co.belletor.ExchangeDiary.server.handler.UserResponseHandler;

public class UserErrorResponseHandler extends AbstractResponseHandler {

    public UserErrorResponseHandler() {
        super(UserResponseHandler.handlerMethods);
    }
    
    
    public void registerUser(ApiResponse response) {
    }
    
    public void getDeviceRegistrationInfo(ApiResponse response) {
    }
}
