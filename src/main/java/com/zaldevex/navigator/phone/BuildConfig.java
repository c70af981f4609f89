package com.zaldevex.navigator.phone;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
