/*
 * Callback with one method for a success outcome and one for failure.
 */
package com.galtedex.listener;

public interface SuccessFailedListener {
    public void success();
    public void failed();
}
