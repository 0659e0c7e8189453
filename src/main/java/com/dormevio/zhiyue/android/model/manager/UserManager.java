package com.dormevio.zhiyue.android.model.manager;

/**
 * Manager of the users that the feeds show.
 */
public class UserManager {
}
