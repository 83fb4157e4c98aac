package com.misavio.bfsy.callback;

import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.T;

/**
 * Leaves onSuccess to subclasses and gives all of them one shared way of handling failures.
 */
public abstract  class WKCallback implements ZWKCallback {

    public abstract void onSuccess(String result ,int totalCount , String msg);
    
    @Override
    public void onFail(String msg , String father) {
         // A null message, or one equal to the fixed string, is ignored; any other message sends
         // father to L.e and msg to T.toast.
         if (msg == null || msg.equals("\u65e0\u6570\u636e")) {
             
            return;
        } else {
            L.e(father);
            T.toast(msg);
        }        
    }

}
