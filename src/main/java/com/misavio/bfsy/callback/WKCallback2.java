package com.misavio.bfsy.callback;

/**
 * Leaves onSuccess to subclasses and ignores every failure, because onFail does nothing.
 */
public abstract class WKCallback2 implements ZWKCallback {
    
    @Override
    public abstract void onSuccess(String result ,int totalCount , String msg);

    @Override
    public void onFail(String msg , String father) {
    }

}
