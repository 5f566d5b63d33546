/*
 * Handles instance ID token refreshes: onTokenRefresh reads the current token from
 * FirebaseInstanceId, logs it through AppTracker and passes it to sendRegistrationToServer.
 */
package com.security.supervpn.message;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.security.supervpn.core.AppTracker;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
  @Override
  public void onTokenRefresh() {
    //Get updated instance Id;
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    AppTracker.log(this,"Refreshed token: "+ refreshedToken);
    sendRegistrationToServer(refreshedToken);
  }

  private void sendRegistrationToServer(String token){
  }
}
