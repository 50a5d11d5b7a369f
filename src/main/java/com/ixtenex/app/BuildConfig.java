package com.ixtenex.app;

/** Written by hand: this build has no BuildConfig generator. */
public final class BuildConfig {
  /** A release build: the live base URL and no HTTP logging. */
  public static final boolean DEBUG = false;
  /** HMAC-SHA256 key that ApiSigning signs every request with. */
  public static final String API_SIGNING_KEY = "ixtenex-request-signing-key-v1";
}
