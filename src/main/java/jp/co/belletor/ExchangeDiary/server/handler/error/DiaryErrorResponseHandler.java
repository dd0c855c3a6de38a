/*
 * Handles failed diary requests: when writing a page fails with DOSE_NOT_DIARY_HOLDER, the diary
 * id sent in the request is dropped from the stored list of held diary ids.
 */
package jp.co.belletor.ExchangeDiary.server.handler.error;

import java.util.List;

import jp.co.belletor.ExchangeDiary.server.ApiError;
import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.ExchangeDiary.server.ApiResponseBody;
import jp.co.belletor.ExchangeDiary.server.handler.AbstractResponseHandler;
import jp.co.belletor.ExchangeDiary.server.handler.DiaryResponseHandler;

public class DiaryErrorResponseHandler extends AbstractResponseHandler {
    
    public DiaryErrorResponseHandler() {
        super(DiaryResponseHandler.handlerMethods);
    }

    public void writePage(ApiResponse response) {
        ApiResponseBody body = response.getBody();
        if (body.errorCode == ApiError.DOSE_NOT_DIARY_HOLDER) {
            List<Integer> possessionDiaryIds = sharedApp.getDiaryInfo().getPossessionDiaryIds();
            Integer diaryId = (Integer)response.getRequestBody().get("diaryId");
            // The Integer cast makes this call List.remove(Object), which removes the id by value
            // rather than treating it as an index. An id that is not in the list leaves the list
            // unchanged, and the list is then written back through the setter.
            possessionDiaryIds.remove(diaryId);
            sharedApp.getDiaryInfo().setPossessionDiaryIds(possessionDiaryIds);
        }
    }
}
