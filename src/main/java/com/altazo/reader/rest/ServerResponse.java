/*
 * Gson-mapped holder for a response's integer success flag and message text.
 */
package com.altazo.reader.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServerResponse implements Serializable
{
    @SerializedName("success")
    private int success;

    @SerializedName("message")
    private String message;

}
