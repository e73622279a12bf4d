/*
 * Local store of Film objects backed by OperatorC, implementing LocalIns. Films are identified by
 * their cid, which is used both for the existence check and for deletion, while listing, inserting
 * and closing are passed straight to the operator.
 */
package com.huawei.itv.dao;

import android.app.Activity;

import com.huawei.itv.db.Operator;
import com.huawei.itv.db.OperatorC;
import com.huawei.itv.model.Film;

import java.util.List;

public class LocalCImpl implements LocalIns {

	/**
	 * The backing operator is created once per instance and must be released through close().
	 */
	private Operator operator = null;

	public LocalCImpl(Activity activity) {
		operator = new OperatorC(activity);
	}

	@Override
	public List<Object> getLocal() {
		return operator.getList();
	}

	@Override
	public boolean isExist(Object obj) {
		// Any object that is not a Film causes a ClassCastException here.
		Film content = (Film) obj;
		boolean isExist = false;
		List<Object> list = getLocal();
		for (Object o : list) {
			Film c = (Film) o;
			String contentCid = content.getCid();
			String itemCid = c.getCid();
			// The argument's cid must be non-null because equals is called on it; each call
			// reloads and scans the whole stored list.
			if (contentCid.equals(itemCid)) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	@Override
	public boolean addLocal(Object obj) {
		return operator.insert(obj);
	}

	@Override
	public boolean deleteLocal(Object obj) {
		Film c = (Film) obj;
		// Deletion is by cid only, so any stored entry with that cid is targeted.
		return operator.deleteById(c.getCid());
	}

	@Override
	public void close() {
		operator.close();
	}
}
