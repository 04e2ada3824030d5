package com.valviren.m_pathshala;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valviren.m_pathshala.caribbean";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "caribbean";
  public static final int VERSION_CODE = 41;
  public static final String VERSION_NAME = "1.5-caribbean";
}
