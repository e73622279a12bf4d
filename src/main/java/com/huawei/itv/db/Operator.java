/*
 * Common contract for the table accessors: look up, list, check, insert, update and delete untyped
 * records, then close.
 */
package com.huawei.itv.db;

import java.util.List;

public interface Operator {
	public Object getById(int id);

	public List<Object> getList();

	public boolean deleteById(String id);

	public boolean exist(Object object);

	public boolean insert(Object object);

	public boolean update(Object object);

	public void close();
}
