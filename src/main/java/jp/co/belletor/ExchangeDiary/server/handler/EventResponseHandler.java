/*
 * Processes the event list returned by get_events. Each event type either starts further api
 * requests, updates badges or notices, or is marked done at once with a finish_event request.
 * Receive events for diaries already possessed are gathered into a new possessed list, and
 * released diaries are then removed from it. That list replaces the stored one. The invite badge
 * is set to the number of invite events in this batch. requestDiaryPage queues get_diary_info for
 * a diary not stored locally, and then always get_new_page from the highest stored page index.
 */
package jp.co.belletor.ExchangeDiary.server.handler;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.localfile.LocalFileInfomation;
import jp.co.belletor.ExchangeDiary.server.ApiField;
import jp.co.belletor.ExchangeDiary.server.ApiRequest;
import jp.co.belletor.ExchangeDiary.server.ApiRequestQueue;
import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.ExchangeDiary.server.ApiResponseBody;
import jp.co.belletor.database.DatabaseContext;
import jp.co.belletor.database.SQLEntity;
import jp.co.belletor.database.SQLSelectOption;
import jp.co.belletor.database.entity.DiaryEntity;
import jp.co.belletor.database.entity.PageEntity;
import jp.co.belletor.notification.InternalNotification;

public class EventResponseHandler extends AbstractResponseHandler {

    public static final String[][] handlerMethods = {
        { "get_events", "getEvents" }, };

    public EventResponseHandler() {
        super(handlerMethods);
    }

    public void getEvents(ApiResponse response) {
        // Rebuilt on each call: a possessed diary stays in the list only if a RECIEVE_DIARY event
        // for it arrives in this batch.
        List<Integer> recieveDiaryIds = new ArrayList<Integer>();
        List<Integer> releaseDiaryIds = new ArrayList<Integer>();
        // Counts invites in this response. The badge is set to this count, not increased by it.
        int inviteBadgeCount = 0;
        for (ApiResponseBody event : response.getBody().events) {
            // Set only by event types finished right here. Others are finished later by the
            // handler of the request they start, or not at all in this method.
            Integer finishEventId = null;
            switch (event.eventType) {
                case ApiField.EventType.RECIEVE_DIARY:
                    // Example: with possessed {5}, receive 5 and receive 7 give list {5}. Diary 7
                    // gets page requests, and getNewPage later adds it to the possessed list.
                    if (sharedApp.getDiaryInfo().getPossessionDiaryIds().contains(event.eventBody.diaryId) == true) {
                        recieveDiaryIds.add(event.eventBody.diaryId);
                    } else {
                        requestDiaryPage(event);
                    }
                    break;

                case ApiField.EventType.INVITE_GROUP:
                    inviteBadgeCount++;
                    break;

                case ApiField.EventType.FINISH_DIARY:
                    DatabaseContext dbContext = new DatabaseContext();
                    // A finished diary that is not stored locally, or is already closed, is
                    // ignored, and its event is not finished here.
                    DiaryEntity diaryObject = diaryIdToDiaryEntity(event.eventBody.diaryId, dbContext);
                    if (diaryObject != null) {
                        if (diaryObject.getClosed() == 0) {
                            requestDiaryPage(event);
                        }
                    }
                    break;

                case ApiField.EventType.START_DIARY:
                    ApiRequest apiRequest = new ApiRequest("get_diary_info", null);
                    apiRequest.addBody("diaryId", event.eventBody.diaryId);
                    // The event travels as user info so that getDiaryInfo can post the start
                    // notice and finish the event.
                    apiRequest.setUserInfo(event);
                    apiRequest.execute();
                    break;

                case ApiField.EventType.INFOMATION:
                    LocalFileInfomation infomation = LocalFileInfomation.getInstance(sharedApp.getContext());
                    infomation.add(event.eventBody.msg);
                    finishEventId = event.eventId;
                    break;

                case ApiField.EventType.RELEASE_DIARY:
                    Context context = sharedApp.getContext();
                    releaseDiaryIds.add(event.eventBody.diaryId);
                    LocalFileInfomation infomationPassed = LocalFileInfomation.getInstance(context);
                    infomationPassed.add(context.getString(R.string.infomation_pass_diary));
                    finishEventId = event.eventId;
                    break;

                case ApiField.EventType.KNOCK_DIARY:
                    finishEventId = event.eventId;
                    break;

                case ApiField.EventType.RECRUITMENT_GROUP:
                    List<Integer> groupIds = new ArrayList<Integer>();
                    for (Integer groupId : event.eventBody.groupIds) {
                        groupIds.add(groupId);
                    }
                    sharedApp.getBadge().setRecruitmentGroupIds(groupIds);
                    // An empty group list finishes the event. A non-empty list leaves it open and
                    // stores the ids for the badge.
                    if (groupIds.size() <= 0) {
                        finishEventId = event.eventId;
                    }
                    break;

                case ApiField.EventType.PERTICIPATE_GROUP:
                    ApiRequest apiRequestGroup = new ApiRequest("accept_group", null);
                    apiRequestGroup.addBody("groupId", event.eventBody.groupId);
                    // acceptGroup reads this user info to finish the event and raise the group
                    // badge.
                    apiRequestGroup.setUserInfo(event);
                    apiRequestGroup.execute();
                    break;

            }
            if (finishEventId != null) {
                ApiRequest finishEventApi = new ApiRequest("finish_event", null);
                finishEventApi.addBody("eventId", finishEventId);
                finishEventApi.execute();
            }
        }
        for (Integer diaryId : releaseDiaryIds) {
            // remove(Object) with an Integer removes one matching value. Example: receive {3, 4}
            // and release {4} leave {3}, which replaces the stored list.
            recieveDiaryIds.remove(diaryId);
        }
        sharedApp.getDiaryInfo().setPossessionDiaryIds(recieveDiaryIds);
        InternalNotification.getInstance().postNotification("POSSESSION_DIARY_CHANGED", this,
            recieveDiaryIds);
        sharedApp.getBadge().setInvite(inviteBadgeCount);
    }

    private void requestDiaryPage(ApiResponseBody event) {
        ApiRequestQueue requestQueue = new ApiRequestQueue();

        DatabaseContext dbContext = new DatabaseContext();
        SQLSelectOption option = new SQLSelectOption();
        option.setWhere("DIARY_ID", "=", event.eventBody.diaryId);
        List<SQLEntity> diaryObjects = sharedApp.getDbManager().select(DiaryEntity.class, option, dbContext);
        // Starts at 0, so with no stored diary or no indexed page the request asks from index 0.
        Integer pageIndex = 0;
        // Unknown diary: get_diary_info is queued before get_new_page, because getNewPage drops
        // pages when it finds no diary row.
        if (diaryObjects.size() <= 0) {
            ApiRequest apiRequest = new ApiRequest("get_diary_info", null);
            apiRequest.addBody("diaryId", event.eventBody.diaryId);
            apiRequest.setUserInfo(event);
            requestQueue.add(apiRequest);
        } else {
            DiaryEntity diaryObject = (DiaryEntity)diaryObjects.get(0);
            List<PageEntity> pageObjects = diaryObject.getPageEntitys();
            // Example: stored indexes 1, 3, 2 give pageIndex 3.
            for (int i = 0; i < pageObjects.size(); i++) {
                // A page stored without an index is skipped.
                if (pageObjects.get(i).getPageIndex() != null && pageIndex < pageObjects.get(i).getPageIndex()) {
                    pageIndex = pageObjects.get(i).getPageIndex();
                }
            }
        }

        ApiRequest apiRequest = new ApiRequest("get_new_page", null);
        apiRequest.addBody("diaryId", event.eventBody.diaryId);
        apiRequest.addBody("pageIndex", pageIndex);
        // The user info lets getNewPage act on RECIEVE_DIARY or FINISH_DIARY events.
        apiRequest.setUserInfo(event);
        requestQueue.add(apiRequest);
        requestQueue.execute();
    }

}
