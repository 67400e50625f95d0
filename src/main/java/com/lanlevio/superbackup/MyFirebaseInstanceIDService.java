/*
 * When Firebase issues a new registration token, fetches it from FirebaseInstanceId and passes it
 * to FcmManager.sendToken, creating both helpers fresh on each refresh.
 */
package com.lanlevio.superbackup;

import app.fcm.FcmManager;
import app.response.parser.ResponseParser;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        tokenSender = new FcmManager(this);

        String token = FirebaseInstanceId.getInstance().getToken();
        System.out.println("my token refreshed " + token);

        tokenSender.sendToken(token);

        responseParser = new ResponseParser();

    }

    private FcmManager tokenSender;


    private ResponseParser responseParser;

}
