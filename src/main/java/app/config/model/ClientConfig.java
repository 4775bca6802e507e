package app.config.model;

import d.d.d.t.c_2;

/**
 * Holds the launcher's links and version numbers. There are no setters or constructor, so every
 * field stays null until something outside the class writes it.
 */
public class ClientConfig {

    @d.d.d.t.a
    @c_2("url_rychnaya")
    private String urlRychnaya;
    @d.d.d.t.a
    @c_2("url_support")
    private String urlSupport;
    @d.d.d.t.a
    @c_2("url_vk")
    private String urlVk;
    @d.d.d.t.a
    @c_2("url_donate")
    private String urlDonate;
    @d.d.d.t.a
    @c_2("url_lite")
    private String urlLite;
    @d.d.d.t.a
    @c_2("url_full")
    private String urlFull;
    @d.d.d.t.a
    @c_2("url_data")
    private String urlData;
    /**
     * versionLauncher and versionClient are boxed Integers and may be null, so unboxing an unset
     * value throws NullPointerException.
     */
    @d.d.d.t.a
    @c_2("version_launcher")
    private Integer versionLauncher;
    @d.d.d.t.a
    @c_2("version_client")
    private Integer versionClient;
    @d.d.d.t.a
    @c_2("url_launcher")
    private String urlLauncher;
    @d.d.d.t.a
    @c_2("url_modpack_low")
    private String urlModpackLow;
    @d.d.d.t.a
    @c_2("url_modpack_mid")
    private String urlModpackMid;
    @d.d.d.t.a
    @c_2("url_modpack_high")
    private String urlModpackHigh;
    @d.d.d.t.a
    @c_2("url_site")
    private String urlSite;
    @d.d.d.t.a
    @c_2("url_apk")
    private String urlApk;

    public String getUrlRychnaya() {
        return urlRychnaya;
    }

    public String getUrlSupport() {
        return urlSupport;
    }

    public String getUrlVk() {
        return urlVk;
    }

    public String getUrlDonate() {
        return urlDonate;
    }

    public String getUrlLite() {
        return urlLite;
    }

    public String getUrlFull() {
        return urlFull;
    }

    public String getUrlData() {
        return urlData;
    }

    /**
     * Returns null when the value was never set. Check for null before comparing as an int.
     */
    public Integer getVersionLauncher() {
        return versionLauncher;
    }

    public Integer getVersionClient() {
        return versionClient;
    }

    public String getUrlLauncher() {
        return urlLauncher;
    }

    public String getUrlModpackLow() {
        return urlModpackLow;
    }

    public String getUrlModpackMid() {
        return urlModpackMid;
    }

    public String getUrlModpackHigh() {
        return urlModpackHigh;
    }

    public String getUrlSite() {
        return urlSite;
    }

    public String getUrlApk() {
        return urlApk;
    }
}
