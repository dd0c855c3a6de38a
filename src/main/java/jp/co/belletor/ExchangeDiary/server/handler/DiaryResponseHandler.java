/*
 * Applies the responses of the diary api calls to the local database and app state. Diary info is
 * written into the diary stored under that id, or into a new one. New pages are added only when
 * their page index is not already stored for that diary. A page write drops the diary from the
 * possessed list, and a downloaded page image is cached. The event found in the response's user
 * info decides the extra steps for start, receive and finish events, which can add a notice and
 * send finish_event.
 */
package jp.co.belletor.ExchangeDiary.server.handler;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.RetentionDrawable;
import jp.co.belletor.ExchangeDiary.localfile.LocalFileInfomation;
import jp.co.belletor.ExchangeDiary.server.ApiField;
import jp.co.belletor.ExchangeDiary.server.ApiRequest;
import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.ExchangeDiary.server.ApiResponseBody;
import jp.co.belletor.database.DatabaseContext;
import jp.co.belletor.database.entity.DiaryEntity;
import jp.co.belletor.database.entity.PageEntity;
import jp.co.belletor.notification.InternalNotification;

public class DiaryResponseHandler extends AbstractResponseHandler {
    
    public static final String[][] handlerMethods = 
        {
            {"get_diary_info",          "getDiaryInfo"},
            {"get_new_page",            "getNewPage"},
            {"write_page",              "writePage"},
            {"download_page_image",     "downloadPageImage"},
        };
    
    
    public DiaryResponseHandler() {
        super(handlerMethods);
    }

    public void getDiaryInfo(ApiResponse response) {
        ApiResponseBody responseBody = response.getBody();
        DatabaseContext dbContext = new DatabaseContext();
        DiaryEntity diaryObject = diaryIdToDiaryEntity(responseBody.diaryId, dbContext);
        // No stored diary with this id, so the response is applied to a new entity made in the
        // same context and committed with it.
        if (diaryObject == null) {
            diaryObject = new DiaryEntity(dbContext, null);
        }
        diaryObject.reflectApiResponse(responseBody);
        // The commit happens before the event handling, so the diary is saved whatever the
        // follow-up steps do.
        sharedApp.getDbManager().commit(dbContext);
        
        ApiResponseBody event = (ApiResponseBody)response.getUserInfo();
        // Only a START_DIARY event adds the start notice with the diary name and sends
        // finish_event. Missing or other user info ends after the save.
        if (event != null && event.eventType == ApiField.EventType.START_DIARY) {
            Context context = sharedApp.getContext();
            LocalFileInfomation infomation = LocalFileInfomation.getInstance(context);
            infomation.add(String.format(context.getString(R.string.infomation_start_diary), responseBody.diaryName));
            ApiRequest apiRequest = new ApiRequest("finish_event", null);
            apiRequest.addBody("eventId", event.eventId);
            apiRequest.execute();
        }
    }
    
    public void getNewPage(ApiResponse response) {
        ApiResponseBody responseBody = response.getBody();
        DatabaseContext dbContext = new DatabaseContext();
        // The diary id is read from the request body sent with get_new_page. The cast needs an
        // Integer to have been stored there.
        DiaryEntity diaryObject = diaryIdToDiaryEntity((Integer)response.getRequestBody().get("diaryId"), dbContext);
        if (diaryObject != null) {
            List<PageEntity> pageObjects = diaryObject.getPageEntitys();
            List<ApiResponseBody> recievePages = new ArrayList<ApiResponseBody>();
            // Example: stored indexes {1, 2} and received {2, 3} keep only page 3. A received null
            // index counts as matching a stored null index.
            for (ApiResponseBody recievePage : responseBody.pages) {
                boolean reflect = false;
                for (PageEntity pageObject : pageObjects) {
                    if (recievePage.pageIndex == null ? pageObject.getPageIndex() == null
                            : recievePage.pageIndex.equals(pageObject.getPageIndex())) {
                        reflect = true;
                        break;
                    }
                }
                if (reflect == false) {
                    recievePages.add(recievePage);
                }
            }
            PageEntity pageObject;
            for (ApiResponseBody pageInfo : recievePages) {
                pageObject = new PageEntity(dbContext, null);
                pageObject.reflectApiResponse(pageInfo);
                pageObject.setDiaryEntity(diaryObject);
                diaryObject.addPageEntity(pageObject);
            }
            // The commit and the PAGE_RECEIVED notification happen only when at least one page was
            // new.
            if (recievePages.size() > 0) {
                sharedApp.getDbManager().commit(dbContext);
                InternalNotification.getInstance().postNotification("PAGE_RECEIVED", this, null);
            }
            
            ApiResponseBody event = (ApiResponseBody)response.getUserInfo();
            if (event != null) {
                if (event.eventType == ApiField.EventType.RECIEVE_DIARY) {
                    List<Integer> possessionDiaryIds = sharedApp.getDiaryInfo().getPossessionDiaryIds();
                    // A diary is added to the possessed ids once only. The notification carries
                    // the updated list.
                    if (possessionDiaryIds.contains(event.eventBody.diaryId) == false) {
                        possessionDiaryIds.add(event.eventBody.diaryId);
                        sharedApp.getDiaryInfo().setPossessionDiaryIds(possessionDiaryIds);
                        InternalNotification.getInstance().postNotification("POSSESSION_DIARY_CHANGED", this, possessionDiaryIds);
                    }
                } else if (event.eventType == ApiField.EventType.FINISH_DIARY) {
                    Context context = sharedApp.getContext();
                    LocalFileInfomation infomation = LocalFileInfomation.getInstance(context);
                    infomation.add(String.format(context.getString(R.string.infomation_finish_diary), diaryObject.getDiaryName()));
                    dbContext.clear();
                    // Closed is set to 1 and committed. EventResponseHandler asks for pages on a
                    // finish event only while getClosed() is 0, so later finish events for this
                    // diary are ignored.
                    diaryObject.setClosed(1);
                    sharedApp.getDbManager().commit(dbContext);
                    // The bookshelf badge goes up by one for each finished diary handled here.
                    sharedApp.getBadge().setBookshelf(sharedApp.getBadge().getBookshelf() + 1);
                    ApiRequest apiRequest = new ApiRequest("finish_event", null);
                    apiRequest.addBody("eventId", event.eventId);
                    apiRequest.execute();
                }
            }
        }
    }
    
    public void writePage(ApiResponse response) {
        ApiResponseBody responseBody = response.getBody();
        List<Integer> diaryIds = sharedApp.getDiaryInfo().getPossessionDiaryIds();
        // The list from getPossessionDiaryIds is changed, stored back, and sent to listeners with
        // POSSESSION_DIARY_CHANGED.
        diaryIds.remove(responseBody.diaryId);
        sharedApp.getDiaryInfo().setPossessionDiaryIds(diaryIds);
        InternalNotification.getInstance().postNotification("POSSESSION_DIARY_CHANGED", this, diaryIds);
    }
    
    public void downloadPageImage(ApiResponse response) {
        // Saves the response's image in the pageAttach cache under the image name taken from the
        // request body.
        RetentionDrawable.saveForCache(sharedApp.getContext(), 
            response.getImage(), 
            (String)response.getRequestBody().get("imageName"), 
            "pageAttach");
    }
}
