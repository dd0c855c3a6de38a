/*
 * Handles accept_group by finishing the event carried as user info and adding one to the group
 * badge.
 */
package jp.co.belletor.ExchangeDiary.server.handler;

import jp.co.belletor.ExchangeDiary.server.ApiRequest;
import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.ExchangeDiary.server.ApiResponseBody;

public class GroupResponseHandler extends AbstractResponseHandler {
    
    public static final String[][] handlerMethods = 
        {
            {"accept_group", "acceptGroup"},
        };
    

    public GroupResponseHandler() {
        super(handlerMethods);
    }

    public void acceptGroup(ApiResponse response) {
        // The user info must be the group event that was set when accept_group was sent. If it is
        // null, reading eventId throws.
        ApiResponseBody event = (ApiResponseBody)response.getUserInfo();
        ApiRequest apiRequest = new ApiRequest("finish_event", null);
        apiRequest.addBody("eventId", event.eventId);
        apiRequest.execute();
        
        sharedApp.getBadge().setGroup(sharedApp.getBadge().getGroup() + 1);
    }
}
