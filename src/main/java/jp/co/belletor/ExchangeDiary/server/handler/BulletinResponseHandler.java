/*
 * Maps the post_bulletin api name to postBulletin, which takes the response and leaves all state
 * unchanged.
 */
package jp.co.belletor.ExchangeDiary.server.handler;

import jp.co.belletor.ExchangeDiary.server.ApiResponse;

public class BulletinResponseHandler extends AbstractResponseHandler {
    
    public static final String[][] handlerMethods = 
        {
            {"post_bulletin", "postBulletin"},
        };
    
    
    
    public BulletinResponseHandler() {
        super(handlerMethods);
    }

    public void postBulletin(ApiResponse response) {
        
    }
}
