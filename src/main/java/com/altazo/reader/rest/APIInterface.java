package com.altazo.reader.rest;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * APIInterface
 *
 * @POST postTableData to sync the table
 * @GET getTableData to get the table content
 * @Example postTableData("table name", "where sql query");
 */
public interface APIInterface {

    @FormUrlEncoded
    @POST("Api.php")
    Call<JsonObject> postTableData(@Field("tablename") String tableName, @Field("where") String whereQuery);

    @GET("NewApi.php")
    @Headers("Content-Type: application/json")
    Call<JsonObject> getTableData(@Query("tablename") String tableName, @Query("where") String whereQuery);

    @GET("NewApi.php")
    @Headers("Content-Type: application/json")
    Observable<JsonObject> getTableDataMulti(@Query("tablename") String tableName, @Query("where") String whereQuery);
}
