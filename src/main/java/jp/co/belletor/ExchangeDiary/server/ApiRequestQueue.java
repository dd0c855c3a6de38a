/*
 * Runs a list of ApiRequests one after another. execute registers the queue with the manager and
 * starts the head. Each request's onPostExecute calls next, which removes the finished request and
 * starts the new head. For [A, B], A runs, then B, then the empty queue unregisters itself and
 * returns false.
 */
package jp.co.belletor.ExchangeDiary.server;

import java.util.ArrayList;
import java.util.List;

public class ApiRequestQueue {

    protected List<ApiRequest> requestQueue;

    private ApiRequest runningRequest;

    public ApiRequestQueue() {
        requestQueue = new ArrayList<ApiRequest>();
    }

    public void add(ApiRequest req) {
        requestQueue.add(req);
    }

    public boolean next() {
        if (runningRequest != null) {
            requestQueue.remove(runningRequest);
            runningRequest = null;
        }
        if (requestQueue.size() > 0) {
            runningRequest = requestQueue.get(0);
            runningRequest.execute();
            return true;
        }
        ApiRequestQueueManager.getInstance().remove(this);
        return false;
    }

    public int indexOf(ApiRequest request) {
        return requestQueue.indexOf(request);
    }

    public boolean execute() {
        ApiRequestQueueManager.getInstance().add(this);
        return next();
    }
}
