package com.huawei.itv.db;

import java.util.List;

/**
 * Common contract for the local tables. Implementations return null or false where an operation is
 * not supported.
 */
public abstract interface Operator {
	public abstract Object getById(int id);

	public abstract List<Object> getList();

	public abstract boolean deleteById(String id);

	public abstract boolean exist(Object object);

	public abstract boolean insert(Object object);

	public abstract boolean update(Object object);

	public abstract void close();
}
