package com.example.cxvolunteer.view;

/**
 * 1.下拉更新 2。加载更多 接口
 */
public interface OnRefreshListener {
	// 下拉更新
	public void onDownPullRefresh();

	// 加载更多
	public void onLoadingMore();
}
