/*
 * Contract for adapters whose backing list of T can be replaced, read, appended to, or trimmed by
 * index.
 */
package com.ralvero.carbracket.adapter;

import java.util.List;

public interface CommonAdapterOptible<T> {
	/** 更新列表 */
	public void setList(List<T> newList);

	/** 拿到列表 */
	public List<T> getList();

	/** 添加列表 */
	public void addList(List<T> newList);

	/**
	 * 移除Index项
	 * 
	 * @param index
	 */
	public void removeItem(int index);

}
