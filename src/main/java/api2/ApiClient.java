/*
 * Thin facade over ApiRequester. Each public method passes its parameter map and callback
 * unchanged to the requester method of the same name. That method sends the request asynchronously
 * and reports the result only through the callback, so every call here returns at once with no
 * value.
 */
package api2;

import android.content.Context;

import java.util.Map;

public class ApiClient {
    private Context context;
    private ApiRequester requests;

    /**
     * Builds one ApiRequester per client, so its URL and user-info providers are created once and
     * shared by every call made through this client.
     */
    public ApiClient(Context context) {
        this.context=context;
        requests = new ApiRequester(context);
    }

    public void requestDeeplinkData(Map params, ApiCallback callback){
        requests.requestDeeplinkData(params, callback);
    }
    public void requestOfferDetails(Map params, ApiCallback callback){
        requests.requestOfferDetails(params, callback);
    }
    public void requestPrimePlanStatus(Map params, ApiCallback callback){
        requests.requestPrimePlanStatus(params, callback);
    }
    public void requestRemoteConfig(Map params, ApiCallback callback){
        requests.requestRemoteConfig(params, callback);
    }
    public void requestSubhadinamDetails(Map params, ApiCallback callback){
        requests.requestSubhadinamDetails(params, callback);
    }
    public void requestSubhadinamSections(Map params, ApiCallback callback){
        requests.requestSubhadinamSections(params, callback);
    }
    public void requestTempleSearch(Map params, ApiCallback callback){
        requests.requestTempleSearch(params, callback);
    }
    public void requestVideoList(Map params, ApiCallback callback){
        requests.requestVideoList(params, callback);
    }
    public void requestTempleLocation(Map params, ApiCallback callback){
        requests.requestTempleLocation(params, callback);
    }
}
