/*
 * Event ID, type and body in the ApiResponseBody shape, plus message and badge.
 */
package jp.co.belletor.ExchangeDiary.server;

public class C2DMBody {
    public Integer eventId;
    public Integer eventType;
    public ApiResponseBody eventBody;

    public String message;
    public Integer badge;

}
