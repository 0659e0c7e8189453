package com.dormevio.zhiyue.android.view.activity.main;

/**
 * The screen that shows a feed frame.
 */
public interface IMainFrameStatus {
}
