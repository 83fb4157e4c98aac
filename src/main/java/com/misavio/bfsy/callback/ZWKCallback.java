/*
 * Result callback pair: success with data, total count and message, or failure.
 */
package com.misavio.bfsy.callback;

public interface ZWKCallback {
    
    void onSuccess(String data , int totalCount , String msg );
    
    void onFail(String msg , String father);
}
