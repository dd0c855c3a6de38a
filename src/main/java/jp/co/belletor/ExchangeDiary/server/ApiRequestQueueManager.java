/*
 * Process-wide singleton holding the running request queues. ApiRequest.onPostExecute asks it
 * which queue contains a finished request. The linear search returns the first queue whose list
 * holds that request. This works because a running request stays in its list until next removes
 * it.
 */
package jp.co.belletor.ExchangeDiary.server;

import java.util.ArrayList;
import java.util.List;

public class ApiRequestQueueManager {

    private static ApiRequestQueueManager instance = new ApiRequestQueueManager();

    public static ApiRequestQueueManager getInstance() {
        return instance;
    }

    private ApiRequestQueueManager() {
        requestQueues = new ArrayList<ApiRequestQueue>();
    }

    protected List<ApiRequestQueue> requestQueues;

    public boolean add(ApiRequestQueue queue) {
        return requestQueues.add(queue);
    }
    public boolean remove(ApiRequestQueue queue) {
        return requestQueues.remove(queue);
    }

    public ApiRequestQueue getRequestQueue(ApiRequest request) {
        for (ApiRequestQueue queue : requestQueues) {
            int index = queue.indexOf(request);
            if (index >= 0) {
                return queue;
            }
        }
        return null;
    }
}
