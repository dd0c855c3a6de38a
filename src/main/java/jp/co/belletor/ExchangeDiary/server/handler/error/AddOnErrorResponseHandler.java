/*
 * Error-side handler whose base constructor receives GroupResponseHandler's table of API names and
 * method names; getAddOnStatus takes no action.
 */
package jp.co.belletor.ExchangeDiary.server.handler.error;

import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.ExchangeDiary.server.handler.AbstractResponseHandler;
import jp.co.belletor.ExchangeDiary.server.handler.GroupResponseHandler;

public class AddOnErrorResponseHandler extends AbstractResponseHandler {

    public AddOnErrorResponseHandler() {
        super(GroupResponseHandler.handlerMethods);
    }
    
    
    public void getAddOnStatus(ApiResponse response) {
    }
}
