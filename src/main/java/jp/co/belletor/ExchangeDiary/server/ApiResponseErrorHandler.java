/*
 * Defines a check_user_id method taking an ApiResponse that does nothing.
 */
package jp.co.belletor.ExchangeDiary.server;

public class ApiResponseErrorHandler {
    public void check_user_id(ApiResponse response) {

    }
}
