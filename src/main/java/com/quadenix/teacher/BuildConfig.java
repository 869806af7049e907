package com.quadenix.teacher;

public final class BuildConfig {

    public static final String VERSION_NAME = "1.118";

    public static final String API_BASE_URL = "https://service.example/";

    public static final String BUILD_TYPE = "release";

    public static final String APPLICATION_ID = "com.quadenix.teacher";

    public static final int VERSION_CODE = 128;
    public static final boolean DEBUG = false;
}
