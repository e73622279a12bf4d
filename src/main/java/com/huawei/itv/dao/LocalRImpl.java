/*
 * Local store of Schedule objects backed by OperatorR, implementing LocalIns. Entries are
 * identified by SCid for both existence checks and deletion. The class adds reminderExist, a
 * lookup by sid that the operator performs directly.
 */
package com.huawei.itv.dao;

import android.app.Activity;

import com.huawei.itv.db.OperatorR;
import com.huawei.itv.model.Schedule;

import java.util.List;

public class LocalRImpl implements LocalIns {

	private OperatorR operator = null;

	public LocalRImpl(Activity activity) {
		operator = new OperatorR(activity);
	}

	@Override
	public List<Object> getLocal() {
		return operator.getList();
	}

	@Override
	public boolean isExist(Object obj) {
		// Any object that is not a Schedule causes a ClassCastException here.
		Schedule schedule = (Schedule) obj;
		boolean isExist = false;
		List<Object> list = getLocal();
		for (Object o : list) {
			Schedule s = (Schedule) o;
			// equals is called on each stored entry's SCid, so stored entries need a non-null
			// SCid. Each call reloads the full list for the scan.
			if (s.getSCid().equals(schedule.getSCid())) {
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
		Schedule schedule = (Schedule) obj;
		// Removes the stored entry matching this schedule's SCid.
		return operator.deleteById(schedule.getSCid());
	}

	@Override
	public void close() {
		operator.close();

	}

	/**
	 * Asks OperatorR directly whether a reminder exists for the given sid, without loading the
	 * list.
	 */
	public boolean reminderExist(String sid) {

		return operator.reminderExist(sid);
	}
}
