package com.ixreto.evendeur.notification;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit per base URL. The system property "evendeur.fcm.url", when set, replaces every
 * base URL, so runs and tests send to a server on this machine instead of FCM.
 */
public class Client {

    /**
     * Keyed by the URL actually used, so base URLs that the property redirects to one server share
     * a single Retrofit.
     */
    private static final Map<String, Retrofit> retrofits = new HashMap<>();

    /**
     * Synchronized so the HashMap check-then-put never builds two Retrofits for one URL. Retrofit
     * rejects a base URL not ending in "/", and that includes the property's value.
     */
    public static synchronized Retrofit getClient(String baseUrl) {
        String url = System.getProperty("evendeur.fcm.url", baseUrl);
        Retrofit retrofit = retrofits.get(url);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofits.put(url, retrofit);
        }
        return retrofit;
    }
}
