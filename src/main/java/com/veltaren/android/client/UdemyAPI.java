/*
 * Declares the REST calls the app makes and builds a Retrofit client for them that adds the bearer
 * token to each request when one is set. Each call is synchronous: it blocks and returns the
 * parsed body, or throws a RetrofitError on failure. Callers therefore run these calls off the
 * main thread, as the queued jobs do.
 */
package com.veltaren.android.client;

import com.veltaren.android.client.helper.UdemyAPIConstants;
import com.veltaren.android.dao.model.Course;
import com.veltaren.android.dao.model.MyCoursesRequest;
import com.veltaren.android.dao.model.User;

import org.apache.commons.lang3.StringUtils;

import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public class UdemyAPI {
    public interface UdemyAPIClient {
        @GET("/users/me") User getMe();
        @POST("/users/me/uservoice-sso") String postUserVoiceSSO();
        @GET("/users/{id}/fraud") User checkFraudUser(@Path("id") Long userId);
        /**
         * Same path as getMyCourses; only this call adds the page_size query, e.g. 10 gives
         * ?page_size=10.
         */
        @GET("/users/me/courses") MyCoursesRequest prefetchMyCourses(@Query("page_size") int pageSize);
        @GET("/users/me/courses") MyCoursesRequest getMyCourses();
        @GET("/courses/{id}") Course getCourseDetails(@Path("id") Long courseId);
        @POST("/lectures/{id}/complete") Response markLectureComplete(@Path("id") Long lectureId);
    }

    /**
     * The endpoint comes from the api.url system property when the client is built, so that
     * property must be set before the client is first created.
     */
    public static UdemyAPIClient createClient() {
        return new RestAdapter.Builder()
                .setEndpoint(System.getProperty("api.url", "http://localhost:8080"))
                .setRequestInterceptor(request -> {
                    // The token is read again on every request, so setting or clearing it after
                    // the client is built applies to the next call. A null or blank token sends no
                    // Authorization header.
                    if (StringUtils.isNotBlank(UdemyAPIConstants.bearerToken)) {
                        request.addHeader("Authorization", "Bearer " + UdemyAPIConstants.bearerToken);
                    }
                })
                .build().create(UdemyAPIClient.class);
    }
}
