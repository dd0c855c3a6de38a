/*
 * Handles failed group requests: when acceptGroup fails because the group does not exist or the
 * user is already a member, a follow-up finish_event request is sent for the related event.
 */
package jp.co.belletor.ExchangeDiary.server.handler.error;

import jp.co.belletor.ExchangeDiary.server.ApiError;
import jp.co.belletor.ExchangeDiary.server.ApiRequest;
import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.ExchangeDiary.server.ApiResponseBody;
import jp.co.belletor.ExchangeDiary.server.handler.AbstractResponseHandler;
import jp.co.belletor.ExchangeDiary.server.handler.GroupResponseHandler;

public class GroupErrorResponseHandler extends AbstractResponseHandler {

    public GroupErrorResponseHandler() {
        super(GroupResponseHandler.handlerMethods);
    }
    
    
    public void acceptGroup(ApiResponse response) {
        if (response.getBody().errorCode == ApiError.GROUP_DOSE_NOT_EXIST || response.getBody().errorCode == ApiError.YOU_ARE_ALREADY_MEMBER) {
            // The response's user info is cast to an ApiResponseBody, which must carry the eventId
            // of the event to finish.
            ApiResponseBody event = (ApiResponseBody)response.getUserInfo();
            // イベントを終了させる
            ApiRequest request = new ApiRequest("finish_event", null);
            request.addBody("eventId", event.eventId);
            request.execute();
        }
    }
}
