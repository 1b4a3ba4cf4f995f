package com.altazo.reader.rest;

/**
 * APICallBack
 *
 * @Exception onError
 * @Override onSuccess
 */
public interface APICallBack {
    /**
     * Return the response object of Observable.
     */
    void onSuccess(Object object);

    /**
     * Throw the exception if some error occurred, like JSONException, No Internet, Server error ...etc
     */
    void onError(Throwable e);


}
