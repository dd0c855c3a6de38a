/*
 * Error-side counterpart of the bulletin handler, built on the same table of API names and method
 * names; postBulletin changes no state when posting fails.
 */
package jp.co.belletor.ExchangeDiary.server.handler.error;

import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.ExchangeDiary.server.handler.AbstractResponseHandler;
import jp.co.belletor.ExchangeDiary.server.handler.BulletinResponseHandler;

public class BulletinErrorResponseHandler extends AbstractResponseHandler {

    public BulletinErrorResponseHandler() {
        super(BulletinResponseHandler.handlerMethods);
    }
    
    
    public void postBulletin(ApiResponse response) {
    }
}
