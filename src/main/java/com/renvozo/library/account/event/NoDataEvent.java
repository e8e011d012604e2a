package com.renvozo.library.account.event;

/**
 * 无数据事件
 */

public class NoDataEvent {

}
