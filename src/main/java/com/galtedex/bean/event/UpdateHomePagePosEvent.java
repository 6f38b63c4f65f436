/*
 * EventBus payload carrying a page index. LoginActivity posts 0 after a login.
 */
package com.galtedex.bean.event;

/**
 * 通知首页切换到第pos页
 */
public class UpdateHomePagePosEvent {
    public int pos;

    public UpdateHomePagePosEvent(int pos) {
        this.pos = pos;
    }
}
