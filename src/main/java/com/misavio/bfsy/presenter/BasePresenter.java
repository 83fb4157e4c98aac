/*
 * Base presenter that holds the view callback; subclasses assign mView themselves.
 */
package com.misavio.bfsy.presenter;

import com.misavio.bfsy.Interface.RefreshInterface;

public class BasePresenter<T extends RefreshInterface<?>> {

    protected T mView;
}
