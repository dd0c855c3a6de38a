/*
 * Builds the server base URL and the image, resource and download URLs derived from it. A system
 * property exchangediary.baseUrl, when set, is returned unchanged. Otherwise release builds use
 * HTTPS with the release path, and debuggable builds use HTTPS with the test path. Only debuggable
 * builds with isLocal set use plain HTTP with the local path.
 */
package jp.co.belletor.ExchangeDiary.server;

import jp.co.belletor.ExchangeDiary.SharedApplication;
import jp.co.belletor.util.AppInfo;

/**
 * サーバーのURL定義
 */
public class ServerDefine {
    private static boolean isLocal = false;

    private static final String PROTOCOL_HTTP = "http://";

    private static final String PROTOCOL_HTTPS = "https://";

    private static final String BASE_URL_RELEASE = "www.server.example/api/exchangediary/";

    private static final String BASE_URL_TEST = "www.server.example/api/testexchangediary/";

    private static final String BASE_URL_LOCAL = "local.server.example/api/exchangediary/";

    private static final String IMAGE_PATH = "image/";

    private static final String RESOURCE_PATH = "resource/";
    public static final String RESOURCE_MAINTENANCE = "maintenance.plist";
    public static final String RESOURCE_SHOP = "shop.plist";
    public static final String RESOURCE_BULLETIN = "bulletin.plist";

    private static final String DOWNLOAD_PATH = "download/";

    public static String getBaseUrl() {
        // A base URL given as a setting (the replacement server on this machine) replaces the host.
        String url = System.getProperty("exchangediary.baseUrl");
        // The override is used as-is with no slash appended. It must end in / because API names
        // and path segments are concatenated directly after it.
        if (url != null) {
            return url;
        }
        if (AppInfo.isDebuggable(SharedApplication.getInstance().getContext()) && isLocal) {
            url = PROTOCOL_HTTP+getUrl();
        } else {
            url = PROTOCOL_HTTPS+getUrl();
        }
        return url;
    }

    public static String getImageUrl() {
        return getBaseUrl()+IMAGE_PATH;
    }

    public static String getResourceUrl() {
        return getBaseUrl()+RESOURCE_PATH;
    }

    public static String getDownloadUrl() {
        return getBaseUrl()+DOWNLOAD_PATH;
    }

    private static String getUrl() {
        String url;
        if (!AppInfo.isDebuggable(SharedApplication.getInstance().getContext())) {
            url = BASE_URL_RELEASE;
        } else {
            if(!isLocal) {
                url = BASE_URL_TEST;
            } else {
                url = BASE_URL_LOCAL;
            }
        }
        return url;
    }
}
