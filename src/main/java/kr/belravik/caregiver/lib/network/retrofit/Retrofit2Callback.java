/*
 * Callers that implement this Retrofit callback inherit logging of every response and failure
 * through LogUtil.
 */
package kr.belravik.caregiver.lib.network.retrofit;

import kr.belravik.caregiver.utils.LogUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Logs every REST exchange; callers call super before their own handling.
 */
public interface Retrofit2Callback<T> extends Callback<T> {
    @Override
    default void onResponse(Call<T> call, Response<T> response) {
        // Retrofit calls onResponse for HTTP error statuses too, so this logs them as well;
        // onFailure covers only network or conversion errors.
        LogUtil.INSTANCE.restfulAPISuccessLog(call, response);
    }

    @Override
    default void onFailure(Call<T> call, Throwable t) {
        LogUtil.INSTANCE.restfulAPIFailLog(call, t);
    }
}
