package dk.evbefen.borgertip;

public final class BuildConfig {
    public static final String APPLICATION_ID = "dk.borgertip.sampletown";
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_NAME = "Sample Municipality";
    public static final String AUTH_BASE_URL = "https://urm.vendor-one.example";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String ENDPOINT = "https://mobapp.vendor-two.example/";
    public static final String ENVIRONMENT = "production";
    public static final String FILE_SERVICE = "https://mobapp.vendor-two.example/";
    public static final String FLAVOR = "networkSampletownProduction";
    public static final String FLAVOR_clients = "sampletown";
    public static final String FLAVOR_network = "network";
    public static final String FLAVOR_networkEnviroment = "production";
    public static final String GET_ENVIRONMENT_URL = "https://appapi.vendor-one.example";
    public static final String IMAGE_ENDPOINT = "https://files.vendor-two.example/FileServiceV1/DownloadHandler.ashx?reference=";
    public static final String IMAGE_ENDPOINT_AAB = "https://mobapp.vendor-two.example/FileServiceV1/DownloadHandler.ashx?reference=";
    public static final String NOTIFICATION_BASE_URL_LIB = "https://uns.vendor-one.example/";
    public static final String STATIC_AUTHORIZATION_TOKEN = "YOUR_AUTHORIZATION_TOKEN";
    public static final int VERSION_CODE = 3020500;
    public static final String VERSION_NAME = "3.2.5";
    public static final Boolean LOGIN_REQUIRED = true;
}
