/*
 * Checks a user id against the API's fraud check and records in the "UserInfo" preferences whether
 * course purchases are allowed. onRun asks about the stored id: a returned user with the same id
 * sets the can_buy_courses flag to false, while a Retrofit error carrying a 404 response sets it
 * to true. Every other outcome leaves the flag untouched, because onRun catches every Throwable
 * itself.
 */
package com.veltaren.android.job;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.dao.model.User;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import retrofit.RetrofitError;

public class GetFraudUserJob extends UdemyBaseJob {
    transient @Inject UdemyAPI.UdemyAPIClient udemyApi;
    transient @Inject EventBus eventBus;
    transient @Inject UdemyApplication udemyApplication;

    /**
     * Boxed id, compared in onRun through longValue(), so equal values held in different Long
     * instances still match.
     */
    private Long userId;

    public GetFraudUserJob(final Long userId) {
        super(true);
        this.userId = userId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() {
        final SharedPreferences sharedPref = udemyApplication.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        try {
            final User user = udemyApi.checkFraudUser(userId);
            // A null result or a user with a different id counts as neither flagged nor cleared,
            // so the stored flag keeps its previous value.
            if (user != null && user.getId().longValue() == userId.longValue()) {
                sharedPref.edit().putBoolean("com.veltaren.android.sa.youtubeMarketingMade.can_buy_courses", false).commit();
            }
        } catch (Throwable t) {
            // Only a 404 response sets the flag to true; network failures, other status codes and
            // non-Retrofit throwables are swallowed without touching the preference.
            if (t instanceof RetrofitError) {
                RetrofitError e = (RetrofitError)t;
                if (e.getResponse() != null && e.getResponse().getStatus() == 404) {
                    sharedPref.edit().putBoolean("com.veltaren.android.sa.youtubeMarketingMade.can_buy_courses", true).commit();
                }
            }
        }
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return !isNotAuth405Exception(throwable);
    }

    @Override
    public Priority getPriority() {
        return Priority.USER_FACING;
    }
}
