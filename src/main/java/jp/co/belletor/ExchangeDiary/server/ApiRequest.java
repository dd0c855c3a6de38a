/*
 * Turns one server API call into a request object: callers fill a body map and optional files, and
 * the inherited sending code calls the overridden hooks. prepareRequest writes the body and a
 * freshly built auth map as JSON text parts and the files as binary parts. parseResponse turns a
 * text reply into an ApiResponse by JSON decoding, or an image reply into one holding a Drawable.
 * onPostExecute classifies the result, runs the handler for the API name, and notifies the
 * callback object or the observer class's static methods. It then starts the next request of the
 * queue that holds this one.
 */
package jp.co.belletor.ExchangeDiary.server;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.SharedApplication;
import jp.co.belletor.ExchangeDiary.server.handler.ApiResponseHandlerFactory;
import jp.co.belletor.notification.InternalNotification;
import jp.co.belletor.server.ServerRequest;
import jp.co.belletor.server.ServerResponse;
import jp.co.belletor.server.ServerResponseCallback;
import jp.co.belletor.util.AppInfo;
import jp.co.belletor.util.Log;

import net.arnx.jsonic.JSON;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;

public class ApiRequest extends ServerRequest {

    public static final String        API_PARAMETER_BODY = "body";
    public static final String        API_PARAMETER_AUTH = "auth";
    public static final String        API_PARAMETER_ICON_IMAGE = "iconImage";
    public static final String        API_PARAMETER_PAGE_IMAGE = "pageImage";

    private String          requestApi;
    /**
     * The whole map is JSON-encoded as a single body part, and the same map object is attached to
     * the response, so a handler sees exactly what was sent.
     */
    private Map<String, Object>    body = new HashMap<String, Object>();
    private Map<String, File>    files = new HashMap<String, File>();
    private Class<?>           observerClass;
    private Object                  userInfo;

    public ApiRequest(String api, Class<?> observer, boolean isClass) {
        super(ServerDefine.getBaseUrl()+api, null);
        this.observerClass = observer;
        requestApi = api;
    }

    public ApiRequest(String api, ServerResponseCallback observer) {
        super(ServerDefine.getBaseUrl()+api, observer);
        requestApi = api;
    }

    public void addBody(String key, Object value) {
            body.put(key, value);
    }

    public void addFile(String key, File file) {
        files.put(key, file);
    }

    public int getBodySize() {
        return body.size();
    }

    /**
     * A body map {userId=abc} becomes a part named body with the text {"userId":"abc"}. The auth
     * map is rebuilt on each call, so it carries the user ID, password and language stored when
     * this runs, not when the request was created.
     */
    @Override
    protected void prepareRequest() {
        // パラメータに付加する情報を取得
        addParameter(API_PARAMETER_BODY, body);
        addParameter(API_PARAMETER_AUTH, makeAuthField());

        // POSTにバイナリデータを付加する
        for (Map.Entry<String, File> f : files.entrySet()) {
            entity.addPart(f.getKey(), new FileBody(f.getValue(), "application/octet-stream"));
        }

        Log.d(this, "Request<"+requestApi+">:"+"body="+JSON.encode(body));
    }

    /**
     * Chooses parsing by the Content-Type prefix: text/ is decoded as JSON and image/ becomes a
     * Drawable. Any other type yields null, which onPostExecute treats like a failed connection.
     */
    @Override
    protected ServerResponse parseResponse(HttpResponse httpResponse) {
        ApiResponse response = null;
        HttpEntity resEntity = httpResponse.getEntity();
        if (resEntity.getContentType().getValue().startsWith("text/")) {
            try {
                String jsonStr = EntityUtils.toString(resEntity);
                Log.d(this, "Respons<"+requestApi+">:"+jsonStr);
                response = JSON.decode(jsonStr, ApiResponse.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (resEntity.getContentType().getValue().startsWith("image/")) {
            response = new ApiResponse();
            InputStream is = null;
            try {
                is = new ByteArrayInputStream(EntityUtils.toByteArray(resEntity));
            } catch (IOException e) {
                e.printStackTrace();
            }
            response.setImage(Drawable.createFromStream(is, null));
        }
        
        if (response != null) {
            response.setApiName(requestApi);
            response.setRequestBody(body);
            response.setUserInfo(userInfo);
        }
        return response;
    }

    @Override
    protected void onPostExecute(ServerResponse resp){
        boolean succeeded = false;
        ApiResponse response = null;
        if (resp instanceof ApiResponse) {
            response = (ApiResponse)resp;
        }
        ApiResponseHandlerFactory factory = ApiResponseHandlerFactory.getInstance();
        jp.co.belletor.ExchangeDiary.server.handler.ApiResponseHandler handler = null;
        // A null response means the reply could not be read or had an unhandled type. A substitute
        // carrying the same API name, request body and userInfo is built so the error handler and
        // observers still receive something. The user also sees a connection-refused toast, and a
        // SERVER_CONNECTION_REFUSED notification is posted with that response.
        if (response == null) {
            handler = factory.createErrorHandler(requestApi);
            // 通信失敗時の処理
            response = new ApiResponse();
            response.setApiName(requestApi);
            response.setRequestBody(body);
            response.setUserInfo(userInfo);

            Context context = SharedApplication.getInstance().getContext();
            String message = context.getString(R.string.server_connection_fefused_message);
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            InternalNotification.getInstance().postNotification("SERVER_CONNECTION_REFUSED",  null, response);
        } else if (response != null && resp.getStatusCode() == HttpStatus.SC_OK && response.isResult() || response.getImage() != null) {
            succeeded = true;
            handler = factory.createHandler(requestApi);
        } else {
            handler = factory.createErrorHandler(requestApi);
        }

        // Guarantees a non-null body for the handler and observers. A missing body, as with image
        // replies or JSON without a body key, gets errorCode UNKNOWN_ERROR (-1).
        if (response.getBody() == null) {
            ApiResponseBody body = new ApiResponseBody();
            body.errorCode = ApiError.UNKNOWN_ERROR;
            response.setBody(body);
        }

        // レスポンスごとに呼び出すメソッドを固定化
        if (handler != null) {
            handler.callHandlerMethod(requestApi, response);
        }

        if (this.observerObject != null) {
            if (succeeded) {
                observerObject.serverRequestDidFinish(response);
            } else {
                observerObject.serverRequestError(response);
            }
        }

        // 監視クラスの静的メソッドを呼び出す
        if (observerClass != null) {
            Log.i(this, "responding to observer class");
            Method method = null;
            if(succeeded) {
                try {
                    // getMethod finds only public methods, and invoke with a null target needs the
                    // method to be static. A missing method or any exception it throws is printed
                    // and otherwise ignored.
                    method = observerClass.getMethod("serverRequestDidFinish", ServerResponse.class);
                    method.invoke(null, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    method = observerClass.getMethod("serverRequestError",  ServerResponse.class);
                    method.invoke(null, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The queue advances only after handlers and observers are done, so the next queued
        // request starts after this one's results are delivered. A request executed outside any
        // queue finds none here.
        ApiRequestQueue queue = ApiRequestQueueManager.getInstance().getRequestQueue(this);
        if (queue != null) {
            queue.next();
        }
    }

    /*
     * <pre>
     * 送信するフィールドを追加します.
     * </pre>
     * @param field フィールド名
     * @param value 送信フィールド
     */
    private void addParameter(String field, Object value) {

        // If the StringBody cannot be created, the exception is printed and this part is left out
        // of the request.
        try {
            entity.addPart(field, new StringBody(JSON.encode(value), Charset.forName("UTF-8")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
     * <pre>
     * サーバAPIに共通の認証情報を作成します.
     * ユーザーID、パスワード、バージョン、端末、OS、言語を含みます.
     * </pre>
     */
    private Map<String, String> makeAuthField() {
        // ユーザーIDとパスワード付けくわえる
        SharedApplication sharedApp = SharedApplication.getInstance();
        Map<String, String> auth = new HashMap<String, String>();

        auth.put(ApiField.USER_ID, sharedApp.getUserInfo().getUserId());
        auth.put(ApiField.PASS, sharedApp.getUserInfo().getPassword());

        auth.put(ApiField.VERSION, AppInfo.getVersionName(sharedApp.getContext()));
        auth.put(ApiField.DEVICE, android.os.Build.MODEL);
        auth.put(ApiField.OS, "Android");
        auth.put(ApiField.OS_VERSION, android.os.Build.VERSION.RELEASE);
        auth.put(ApiField.LANGUAGE, sharedApp.getUserInfo().getLanguage());

        return auth;
    }

    public void setUserInfo(Object obj) {
        userInfo = obj;
    }

    public Object getUserInfo() {
        return userInfo;
    }
}
