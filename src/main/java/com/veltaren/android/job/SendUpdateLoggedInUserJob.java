/*
 * Runs two API calls in order, getMe and then postUserVoiceSSO, and writes each result only when
 * it is not blank, so a blank value leaves any earlier stored value in place. Exceptions propagate
 * out of onRun, and shouldReRunOnThrowable asks for a rerun after any of them.
 */
package com.veltaren.android.job;

import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.dao.model.User;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

/**
 * Fetches the logged in user's e-mail and UserVoice SSO token and stores them in the shared preferences.
 */
public class SendUpdateLoggedInUserJob extends UdemyBaseJob{
    transient @Inject UdemyAPI.UdemyAPIClient apiClient;
    transient @Inject UdemyApplication udemyApplication;

    public SendUpdateLoggedInUserJob() {
        super(false);
    }

    @Override
    public Priority getPriority() {
        return Priority.USER_FACING;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // A null user from getMe fails at getEmail; whatever is thrown escapes onRun and the token
        // call is skipped for that run.
        User user = apiClient.getMe();
        if (StringUtils.isNotBlank(user.getEmail())) {
            udemyApplication.addToSharedPref("com.veltaren.android.sa.youtubeMarketingMade.user.logged_in_user_email", user.getEmail());
        }

        // Runs even when the e-mail was blank; if this call throws, an e-mail already written
        // above stays stored.
        String userVoiceSSO = apiClient.postUserVoiceSSO();
        if (StringUtils.isNotBlank(userVoiceSSO)) {
            udemyApplication.addToSharedPref("com.veltaren.android.sa.youtubeMarketingMade.user.logged_in_user_uservoice_sso", userVoiceSSO);
        }
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Every throwable, including an auth failure, is treated as retryable.
        return true;
    }
}
