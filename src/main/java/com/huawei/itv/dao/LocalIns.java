/*
 * Contract for a local store: list, existence check, add, delete and release.
 */
package com.huawei.itv.dao;

import java.util.List;

public interface LocalIns {

	public List<Object> getLocal();

	public boolean isExist(Object obj);

	public boolean addLocal(Object obj);

	public boolean deleteLocal(Object obj);
	
	public void close();
}
