/*
 * Holds the launcher's remote configuration as read by Gson. Each field maps one snake_case JSON
 * key through @SerializedName, and @Expose marks it for a Gson instance built with
 * excludeFieldsWithoutExposeAnnotation. There are no setters or constructor logic, so values come
 * only from deserialization and callers read them through plain getters. A key missing from the
 * JSON leaves its field null.
 */
package app.config.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClientConfig {

    /**
     * Apart from the two version numbers, every field is a String returned exactly as parsed, with
     * no validation or normalisation.
     */
    @Expose
    @SerializedName("url_rychnaya")
    private String urlRychnaya;
    @Expose
    @SerializedName("url_support")
    private String urlSupport;
    @Expose
    @SerializedName("url_vk")
    private String urlVk;
    @Expose
    @SerializedName("url_donate")
    private String urlDonate;
    @Expose
    @SerializedName("url_lite")
    private String urlLite;
    @Expose
    @SerializedName("url_full")
    private String urlFull;
    @Expose
    @SerializedName("url_data")
    private String urlData;
    /**
     * The version numbers are boxed Integer, so a missing key gives null rather than 0. Comparing
     * either one against an int unboxes it and throws NullPointerException in that case.
     */
    @Expose
    @SerializedName("version_launcher")
    private Integer versionLauncher;
    @Expose
    @SerializedName("version_client")
    private Integer versionClient;
    @Expose
    @SerializedName("url_launcher")
    private String urlLauncher;
    @Expose
    @SerializedName("url_modpack_low")
    private String urlModpackLow;
    @Expose
    @SerializedName("url_modpack_mid")
    private String urlModpackMid;
    @Expose
    @SerializedName("url_modpack_high")
    private String urlModpackHigh;
    @Expose
    @SerializedName("url_site")
    private String urlSite;
    @Expose
    @SerializedName("url_apk")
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
