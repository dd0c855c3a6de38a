/*
 * Fetches a named resource from the server with an HTTP GET and returns it either as text or as a
 * map parsed from a property list. Both public methods share one private fetch. That fetch appends
 * the name to ServerDefine's resource base URL and reads the whole body into a byte array. A
 * malformed URL or any I/O failure is printed and becomes a null result, which each caller passes
 * through unchanged.
 */
package jp.co.belletor.ExchangeDiary.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import jp.co.belletor.ExchangeDiary.SharedApplication;
import jp.co.belletor.util.PlistParser;

public class ServerResource {
    
    public static String getString(String resourceName) {
        String resultString = null; 
        byte[] resourceByte = connectionServerResource(resourceName);
        if (resourceByte != null) {
            // Decodes with the platform default charset. An empty body gives an empty string, not
            // null.
            resultString = new String(resourceByte);
        }
        return resultString;
    }

    public static Map<String, Object> getMap(String resourceName) {
        Map<String, Object> resultMap = null;
        byte[] resourceByte = connectionServerResource(resourceName);
        if (resourceByte != null) {
            // The parser takes the application context along with the raw bytes. Null bytes skip
            // parsing and give a null map.
            PlistParser plistParser = new PlistParser(SharedApplication.getInstance().getContext(), resourceByte);
            resultMap = plistParser.parseMap();
        }
        return resultMap;
    }
    
    
    private static byte[] connectionServerResource(String resourceName) {
        byte[] result = null;
        try {
            URL url = new URL(ServerDefine.getResourceUrl() + resourceName);
            HttpURLConnection http = (HttpURLConnection)url.openConnection();
            http.setRequestMethod("GET");
            http.connect();
           
            BufferedInputStream inputStream = new BufferedInputStream(http.getInputStream());
            // read until end of stream; available() only reports already buffered bytes
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            // An empty body still yields a zero-length array here, so only a failure gives null.
            result = outputStream.toByteArray();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

}
