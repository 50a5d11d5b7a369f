/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase:firebase-messaging).
 * The real library gets its token from Google's push servers, which can't be reached here, so this
 * one makes the token on the device: random, the same for the life of the process. It holds only
 * the members FcmRegistrar calls; results come as play-services-tasks Tasks, like the real ones.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.security.SecureRandom;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class FirebaseMessaging {
  private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

  private final String token;
  private final Set<String> topics = ConcurrentHashMap.newKeySet();
  private volatile boolean autoInitEnabled;

  private FirebaseMessaging() {
    byte[] bytes = new byte[32];
    new SecureRandom().nextBytes(bytes);
    StringBuilder sb = new StringBuilder();
    for (byte b : bytes) sb.append(String.format("%02x", b));
    token = sb.toString();
  }

  public static FirebaseMessaging getInstance() {
    return INSTANCE;
  }

  public boolean isAutoInitEnabled() {
    return autoInitEnabled;
  }

  public void setAutoInitEnabled(boolean enable) {
    autoInitEnabled = enable;
  }

  public Task<Void> subscribeToTopic(String topic) {
    topics.add(topic);
    return Tasks.forResult(null);
  }

  public Task<String> getToken() {
    return Tasks.forResult(token);
  }
}
