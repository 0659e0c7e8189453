package com.dormevio.zhiyue.android.api.model.meta;

/**
 * The server's answer to a reported action; the app reads none of it.
 */
public class ActionMessage {
}
