package com.dormevio.zhiyue.android.model.manager;

/**
 * Manager of the app's new-item counts.
 */
public class AppCountsManager {
}
