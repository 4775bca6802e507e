package ru.gardaro.flamelauncher.network.api;

import app.config.model.ClientConfig;

import retrofit2.Call;
import retrofit2.http.GET;

/** The launcher config: download links, site links and the current versions. */
public interface ConfigApiService {

    @GET("config")
    Call<ClientConfig> getConfig();
}
