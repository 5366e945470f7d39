package com.bridevio.imall.chatting.utils;

/**
 * The same notification builder as com.bridevio.imall.util.NotificationUtil, under the name the
 * push receiver and the chat notification manager import: buildNotification is inherited.
 */
public class NotificationUtil extends com.bridevio.imall.util.NotificationUtil {
}
