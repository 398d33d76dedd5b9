/*
 * Holds loaded MoPub ads as a newest-first stack over a synchronized list: add pushes to the head
 * and poll pops the head. countValid both counts the entries and removes those whose isValid() is
 * false.
 */
package com.duapps.ad;

import com.duapps.ad.mopub.model.MPData;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 存放调用广告SDK加载的数据
 */
public class MopubDataQueue {

	private final List<MPData> dataList = Collections.synchronizedList(new LinkedList<MPData>());

	public MopubDataQueue() {
	}

	// 计算有效数据
	public int countValid() {
		int count = 0;
		MPData mopub;
		// 遍历获取有效数据
		synchronized (dataList) {
			Iterator<MPData> it = dataList.iterator();

			while (it.hasNext()) {
				mopub = it.next();
				if (mopub.isValid()) { // 有效
					count++;
				} else { // 失效删除
					it.remove();
				}
			}
		}
		return count;
	}

	// 添加广告数据到队首
	public void add(MPData mopub) {
		// An ad that contains() already finds in the list is not added a second time.
		if (!dataList.contains(mopub)) {
			synchronized (dataList) {
				dataList.add(0, mopub);
			}
		}
	}

	// 获取数据，取出最新加入的数据
	public MPData poll() {
		MPData data;
		synchronized (dataList) {
			if (dataList.isEmpty()) {
				data = null;
			} else {
				data = dataList.remove(0);
			}
		}
		return data;
	}

	public void clear() {
		synchronized (dataList) {
			dataList.clear();
		}
	}
}
