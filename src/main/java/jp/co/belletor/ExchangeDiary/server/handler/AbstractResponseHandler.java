/*
 * Sends an API response to a handler method chosen by name. Each subclass passes a table of {api
 * name, method name} rows to the constructor. callHandlerMethod looks up the api name in that
 * table, then finds and invokes the public method of that name on the running object. The method
 * must take the response's runtime class. Subclasses can also look up a single diary row by id.
 */
package jp.co.belletor.ExchangeDiary.server.handler;

import java.lang.reflect.Method;
import java.util.List;

import jp.co.belletor.ExchangeDiary.SharedApplication;
import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.database.DatabaseContext;
import jp.co.belletor.database.SQLEntity;
import jp.co.belletor.database.SQLSelectOption;
import jp.co.belletor.database.entity.DiaryEntity;

public class AbstractResponseHandler implements ApiResponseHandler {
    
    protected SharedApplication sharedApp = SharedApplication.getInstance();
    
    private String[][] handlerMethods;
    
    
    public AbstractResponseHandler(String[][] handlerMethods) {
        this.handlerMethods = handlerMethods;
    }
    
    @Override
    public void callHandlerMethod(String apiName, ApiResponse response) {
        String methodName = getMethodName(apiName);
        if (methodName != null) {
            try {
                // getMethod finds only a public method whose parameter type is exactly the
                // response's runtime class. Lookup or invocation errors are printed and the call
                // returns quietly.
                Method handlerMethod = this.getClass().getMethod(methodName, response.getClass());
                handlerMethod.invoke(this, response);
            } catch (Exception e) {
                e.printStackTrace();
            } 
        }
    }
    
    protected DiaryEntity diaryIdToDiaryEntity(Integer diaryId, DatabaseContext dbContext) {
        DiaryEntity entity = null;
        if (diaryId != null) {
            // With a null context a fresh one is made, so the entity is then tracked only by a
            // context the caller never sees.
            if (dbContext == null) {
                dbContext = new DatabaseContext();
            }
            SQLSelectOption option = new SQLSelectOption();
            option.setWhere("DIARY_ID", "=" , diaryId);
            List<SQLEntity> diaryObjects = sharedApp.getDbManager().select(DiaryEntity.class, option, dbContext);
            // Only the first matching row is used. No match, or a null id, returns null.
            if (diaryObjects.size() > 0) {
                entity = (DiaryEntity)diaryObjects.get(0);
            }
        }
        return entity;
    }

    
    private String getMethodName(String apiName) {
        String result = null; 

        for (int i = 0; i < handlerMethods.length; i++) {
            // The first row whose api name matches wins. apiName must not be null. An unknown name
            // gives null, and callHandlerMethod then does nothing.
            if (apiName.equals(handlerMethods[i][API_NAME_INDEX])) {
                result = handlerMethods[i][METHOD_NAME_INDEX];
                break;
            }
        }
        return result;
    }
}
