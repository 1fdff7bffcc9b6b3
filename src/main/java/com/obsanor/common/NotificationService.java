package com.obsanor.common;

/**
 * 通知服务：MainActivity 只声明了这个字段，还没有用到
 */
public class NotificationService {
}
