package com.alritra.gamesdk.event;

import rx.functions.Action1;

/**
 * 事件处理者, 也可直接作为 Observable.subscribe 的回调
 */
public abstract class EventHandler<T> implements Action1<T> {
}
