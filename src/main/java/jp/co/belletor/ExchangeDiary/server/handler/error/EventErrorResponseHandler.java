/*
 * Error-side counterpart of the event handler, built on its table of API names and method names;
 * getEvents leaves local state unchanged when the request fails.
 */
package jp.co.belletor.ExchangeDiary.server.handler.error;

import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.ExchangeDiary.server.handler.AbstractResponseHandler;
import jp.co.belletor.ExchangeDiary.server.handler.EventResponseHandler;

public class EventErrorResponseHandler extends AbstractResponseHandler {

    public EventErrorResponseHandler() {
        super(EventResponseHandler.handlerMethods);
    }
    
    
    public void getEvents(ApiResponse response) {
    }
}
