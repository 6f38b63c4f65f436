/*
 * Two no-argument callbacks, one for a back action and one for a function action.
 */
package com.galtedex.listener;

public interface TitleBackFuncListener {

    public void onBack();

    public void onFunc();

}
