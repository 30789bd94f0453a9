package com.zennora.reader.network.service;

import com.zennora.reader.mvp.model.RespBean.BaseRespBean;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Runs a service call and gives back its answer, or the given empty bean marked with the failure:
 * the HTTP status code, -3 (the pages' "network exception") when the server could not be reached, or -1 when
 * the answer could not be read.
 */
final class ServiceCalls {

    private ServiceCalls() {
    }

    static <T extends BaseRespBean<?>> T execute(Call<T> call, T failure) {
        try {
            Response<T> response = call.execute();
            if (response.isSuccessful() && response.body() != null) {
                return response.body();
            }
            failure.setCode(response.code());
            failure.setMessage(response.message());
        } catch (IOException e) {
            failure.setCode(-3);
            failure.setMessage(String.valueOf(e.getMessage()));
        } catch (RuntimeException e) {
            failure.setCode(-1);
            failure.setMessage(String.valueOf(e.getMessage()));
        }
        return failure;
    }
}
