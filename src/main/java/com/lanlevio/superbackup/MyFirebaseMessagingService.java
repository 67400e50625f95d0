/*
 * Turns an incoming FCM data message into a local notification in two steps. Every value in the
 * data map is treated as a URL and fetched with ApiRequest, and the reply goes through
 * ResponseParser. handleNotificationJson then maps the parsed JSON to a PushPayload and builds a
 * NotificationHandler for it. Keys are ignored, and one request is made per entry.
 */
package com.lanlevio.superbackup;

import app.data.model.RequestModel;
import app.fcm.NotificationHandler;
import app.fcm.PushPayload;
import app.request.ApiRequest;
import app.request.RequestCallback;
import app.response.parser.ResponseParser;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

public class MyFirebaseMessagingService extends FirebaseMessagingService {



    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        System.out.println("152 get message");
        try {

            if (remoteMessage.getData() != null) {
                // Each data value is requested and the parsed response is shown as a notification
                for (String key : remoteMessage.getData().keySet()) {
                    String value = remoteMessage.getData().get(key);
                    final RequestModel requestModel = new RequestModel();
                    final ApiRequest apiRequest;
                      // The trailing 3 is passed to ApiRequest as given; each request gets its own
                      // callback, so several entries can each produce a notification.
                      apiRequest=new ApiRequest(getApplicationContext(), new RequestCallback() {
                            @Override
                            public void onResponse(Object object, int responseCode, boolean urlChanged) {

                                new ResponseParser().parse(object.toString(), new ResponseParser.ParseListener() {
                                    @Override
                                    public void onParsed(String notification) {
                                        System.out.println("json on push notification received "+ notification);
                                        handleNotificationJson(notification);
                                    }
                                });

                            }

                            @Override
                            public void onError(String response, int responseCode) {

                                System.out.println("response on notification ERROR "+ response);

                            }
                        }, 3);


                        // The URL must be set before execute; the RequestModel is passed freshly
                        // created, with nothing set on it.
                        apiRequest.setUrl(value);

                        apiRequest.execute(requestModel);

                }


            }
        } catch (Exception e) {
            System.out.println("exception 152 get here is the notification exception " + e);
        }

    }

    private void handleNotificationJson(String apiResponse) {
        PushPayload fcmPayloadObj;
        fcmPayloadObj = new Gson().fromJson(apiResponse, PushPayload.class);
        // Only payloads whose notificationType equals "0", ignoring case, produce a notification;
        // other types are parsed and dropped.
        if (fcmPayloadObj.notificationType.equalsIgnoreCase("0"))
            new NotificationHandler(getApplicationContext(), fcmPayloadObj);

    }
}
