package ru.gardaro.flamelauncher.network.api;

import app.config.model.ServerInfo;

import retrofit2.Call;
import retrofit2.http.GET;

/** The game server's name, players online, maximum, ping and record. */
public interface OnlineApiService {

    @GET("online")
    Call<ServerInfo> getOnline();
}
