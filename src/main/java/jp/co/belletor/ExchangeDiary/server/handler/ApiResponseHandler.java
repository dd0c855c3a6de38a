/*
 * Contract for sending an API response to its handler by api name, plus the column indexes of the
 * handler tables.
 */
package jp.co.belletor.ExchangeDiary.server.handler;

import jp.co.belletor.ExchangeDiary.server.ApiResponse;

public interface ApiResponseHandler {
    
    public final static int API_NAME_INDEX = 0;
    public final static int METHOD_NAME_INDEX = 1;
    
    
    public void callHandlerMethod(String apiName, ApiResponse response);
}
