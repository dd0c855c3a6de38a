/*
 * Error-side item handler that shares the item handler's name-to-method table and declares no
 * methods of its own.
 */
package jp.co.belletor.ExchangeDiary.server.handler.error;

import jp.co.belletor.ExchangeDiary.server.handler.AbstractResponseHandler;
import jp.co.belletor.ExchangeDiary.server.handler.ItemResponseHandler;

public class ItemErrorResponseHandler extends AbstractResponseHandler {

    public ItemErrorResponseHandler() {
        super(ItemResponseHandler.handlerMethods);
    }
}
