/*
 * Maps api names to the handler class that handles them and to a paired error handler class, and
 * creates new handler instances by reflection. A single eagerly built instance registers six
 * handler classes in its constructor, copying each class's static table into a name-to-method map.
 * Lookups scan those maps in HashMap iteration order, so if two classes listed the same api name,
 * the one returned would depend on that order. Creation uses the public no-argument constructor,
 * and failures are printed and give null.
 */
package jp.co.belletor.ExchangeDiary.server.handler;

import java.util.HashMap;
import java.util.Map;

import jp.co.belletor.ExchangeDiary.server.handler.error.BulletinErrorResponseHandler;
import jp.co.belletor.ExchangeDiary.server.handler.error.DiaryErrorResponseHandler;
import jp.co.belletor.ExchangeDiary.server.handler.error.EventErrorResponseHandler;
import jp.co.belletor.ExchangeDiary.server.handler.error.GroupErrorResponseHandler;
import jp.co.belletor.ExchangeDiary.server.handler.error.ItemErrorResponseHandler;
import jp.co.belletor.ExchangeDiary.server.handler.error.UserErrorResponseHandler;

public class ApiResponseHandlerFactory {
    /**
     * Built when the class initialises, so the registration runs once, before getInstance can
     * return it.
     */
    private static ApiResponseHandlerFactory instance = new ApiResponseHandlerFactory();
    /**
     * Handler class to its own api-name-to-method-name map. It is filled only through
     * registerHandler during construction.
     */
    private Map<Class<? extends AbstractResponseHandler>, Map<String, String>> handlerClasses;
    /**
     * Keyed by the normal handler class, not by api name, so an error handler is reached through
     * getHandlerClass first.
     */
    private Map<Class<? extends AbstractResponseHandler>, Class<? extends AbstractResponseHandler>> errorHandlerClasses;

    private ApiResponseHandlerFactory() {
        handlerClasses = new HashMap<Class<? extends AbstractResponseHandler>, Map<String, String>>();
        errorHandlerClasses = new HashMap<Class<? extends AbstractResponseHandler>, Class<? extends AbstractResponseHandler>>();
        
        registerHandler(EventResponseHandler.class, EventErrorResponseHandler.class, EventResponseHandler.handlerMethods);
        registerHandler(UserResponseHandler.class, UserErrorResponseHandler.class, UserResponseHandler.handlerMethods);
        registerHandler(DiaryResponseHandler.class, DiaryErrorResponseHandler.class, DiaryResponseHandler.handlerMethods);
        registerHandler(GroupResponseHandler.class, GroupErrorResponseHandler.class, GroupResponseHandler.handlerMethods);
        registerHandler(BulletinResponseHandler.class, BulletinErrorResponseHandler.class, BulletinResponseHandler.handlerMethods);
        registerHandler(ItemResponseHandler.class, ItemErrorResponseHandler.class, ItemResponseHandler.handlerMethods);
    }
    
    
    public static ApiResponseHandlerFactory getInstance() {
        return instance;
    }
    
    private void registerHandler(Class<? extends AbstractResponseHandler> handlerClass, Class<? extends AbstractResponseHandler> errorHandler, String[][] methods) {
        Map<String, String> methodMap = new HashMap<String, String>();
        for (int i = 0; i < methods.length; i++) {
            // A repeated api name keeps the last row here, while AbstractResponseHandler keeps the
            // first.
            methodMap.put(methods[i][ApiResponseHandler.API_NAME_INDEX], methods[i][ApiResponseHandler.METHOD_NAME_INDEX]);
        }
        
        handlerClasses.put(handlerClass, methodMap);
        // Each normal handler class pairs with one error class. Registering the same class again
        // replaces both entries.
        errorHandlerClasses.put(handlerClass, errorHandler);
    }
    
    
    public ApiResponseHandler createHandler(String apiName) {
        ApiResponseHandler result = null;
        
        Class<? extends AbstractResponseHandler> responseHandler = getHandlerClass(apiName);
        if (responseHandler != null) {
            try {
                // Needs a public no-argument constructor, like the one DiaryResponseHandler
                // declares to pass its own table to the superclass.
                result = responseHandler.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }

        }
        return result ;
    }
    
    public ApiResponseHandler createErrorHandler(String apiName) {
        ApiResponseHandler result = null;
        
        // An unknown api name gives a null class, HashMap.get(null) returns null, and so no error
        // handler is created.
        Class<? extends AbstractResponseHandler> errorHandler = errorHandlerClasses.get(getHandlerClass(apiName));
        if (errorHandler != null) {
            try {
                result = errorHandler.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }

        }
        return result ;
    }
    
    
    public Class<? extends AbstractResponseHandler> getHandlerClass(String apiName) {
        Class<? extends AbstractResponseHandler> result = null;
        
        // The labelled break leaves both loops at the first match. apiName must be non-null.
        loop:
        for (Map.Entry<Class<? extends AbstractResponseHandler>, Map<String, String>> classes : handlerClasses.entrySet()) {
            for (Map.Entry<String, String> methods : classes.getValue().entrySet()) {
                // For example, "get_new_page" is found in DiaryResponseHandler's map, so
                // DiaryResponseHandler.class is returned.
                if (apiName.equals(methods.getKey())) {
                    result = classes.getKey();
                    break loop;
                }
            }
        }
        return result;
    }
    
    /**
     * Same scan as getHandlerClass but returns the method name, so "write_page" gives "writePage".
     * Null when no class lists the name.
     */
    public String getMethodName(String apiName) {
        String result = null;
        
        loop:
        for (Map.Entry<Class<? extends AbstractResponseHandler>, Map<String, String>> classes : handlerClasses.entrySet()) {
            for (Map.Entry<String, String> methods : classes.getValue().entrySet()) {
                if (apiName.equals(methods.getKey())) {
                    result = methods.getValue();
                    break loop;
                }
            }
        }
        return result;
    }
    
    public String getMethodName(Class<? extends AbstractResponseHandler> handlerClass, String apiName) {
        String result = null;
        
        // handlerClass must be registered. Otherwise methods is null and the loop below throws
        // NullPointerException.
        Map<String, String> methods = handlerClasses.get(handlerClass);
        
        for (Map.Entry<String, String> method : methods.entrySet()) {
            if (apiName.equals(method.getKey())) {
                result = method.getValue();
                break;
            }
        }
        return result;
    }

}
