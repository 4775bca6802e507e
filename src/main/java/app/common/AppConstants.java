package app.common;

/**
 * Values shared by the launcher's screens: the backend's address, what SplashActivity loads from
 * it, and the choices and states that one screen sets and another reads.
 */
public class AppConstants {

    /** The launcher backend. Retrofit needs the trailing slash. */
    public static String BASE_URL = "http://127.0.0.1:8080/";

    /** The game client's package: the APK that LoadWork downloads and the system installs. */
    public static String clientPackage = "ru.gardaro.flameclient";

    public static final int MODPACK_ONE = 1;
    public static final int MODPACK_TWO = 2;
    public static final int MODPACK_THREE = 3;

    /** 1 Full, 2 Lite, 3 launcher update, 4 game update, 5 modpack: what LoadWork does. */
    public static int launchMode;
    public static int selectedModpack;

    public static boolean hasStoragePermission;
    public static boolean hasGameFiles;
    public static boolean downloading;
    public static boolean installRequested;
    public static boolean settingsOpened;

    public static String unzipResult;

    public static String playerName;
    public static String playerSurname;

    // From the launcher config
    public static String urlApk;
    public static String urlData;
    public static String urlFull;
    public static String urlLite;
    public static String urlLauncher;
    public static String urlModpackLow;
    public static String urlModpackMid;
    public static String urlModpackHigh;
    public static String urlDonate;
    public static String urlVk;
    public static String urlSupport;
    public static String urlSite;
    public static String urlRychnaya;
    public static int versionClient;
    public static int versionLauncher;

    // From the server info
    public static String serversName;
    public static int serversMin;
    public static int serversMax;
    public static int serversPing;
    public static int serversRecord;
}
