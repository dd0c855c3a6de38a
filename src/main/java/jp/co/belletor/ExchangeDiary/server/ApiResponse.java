/*
 * Carries the outcome of one API call to handlers and observers. For text replies, JSON decoding
 * fills result and body; for image replies, only image is set. ApiRequest then copies in its API
 * name, its own request body map (the same object, not a copy) and userInfo. The response counts
 * as successful only when result is true with HTTP 200, or when image is non-null.
 */
package jp.co.belletor.ExchangeDiary.server;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

import jp.co.belletor.server.ServerResponse;

public class ApiResponse extends ServerResponse {
    private String          apiName;
    private boolean        result;
    private ApiResponseBody body;
    private Map<String, Object> requestBody = new HashMap<String, Object>();
    private Drawable        image;
    private Object            userInfo;

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public ApiResponseBody getBody() {
        return body;
    }

    public void setBody(ApiResponseBody body) {
        this.body = body;
    }

    public void setRequestBody(Map<String, Object> body) {
        requestBody = body;
    }

    public Map<String, Object> getRequestBody() {
        return requestBody;
    }

    public void setImage(Drawable img) {
        this.image = img;
    }

    public Drawable getImage() {
        return this.image;
    }

    public void setUserInfo(Object obj) {
        userInfo = obj;
    }

    public Object getUserInfo() {
        return userInfo;
    }
}
