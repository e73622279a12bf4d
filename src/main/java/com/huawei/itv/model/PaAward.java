/*
 * Holds one award row: group, description, numeric id and points, and two names, with table,
 * column and XML element name constants beside them. The String overloads of setAwardId and
 * setAwardPoints parse their text and keep the previous value when parsing fails, and compareTo
 * orders awards by group through ItvTextUtil.compareString.
 */
package com.huawei.itv.model;

import com.huawei.itv.util.ItvTextUtil;

/**
 * 目前OMS套餐详细实体
 * 
 */
public class PaAward implements Comparable<PaAward> {

	public static final String TB_PA_AWARD = "fmc_share_pa_award";

	public static final String COL_AWARD_GROUP = "award_group";

	public static final String COL_AWARD_DESC = "award_desc";

	public static final String COL_AWARD_ID = "award_id";

	public static final String COL_AWARD_NAME1 = "award_name1";

	public static final String COL_AWARD_NAME = "award_name";

	public static final String COL_AWARD_POINT = "award_point";

	public static final String XML_ELE_AWARDS = "Awards";

	public static final String XML_ELE_AWARD = "Award";

	public static final String XML_ELE_GROUP = "Group";

	public static final String XML_ELE_DESC = "Desc";

	public static final String XML_ELE_ID = "Id";

	public static final String XML_ELE_NAME1 = "Name1";

	public static final String XML_ELE_NAME = "Name";

	public static final String XML_ELE_POINT = "Point";

	private String awardGroup;

	private String awardDesc;

	private int awardId;

	private String awardName;

	private String awardName1;

	private int awardPoints;

	public String getAwardDesc() {
		return awardDesc;
	}

	public void setAwardDesc(String awardDesc) {
		this.awardDesc = awardDesc;
	}

	public int getAwardId() {
		return awardId;
	}

	public void setAwardId(int awardId) {
		this.awardId = awardId;
	}

	public void setAwardId(String awardId) {
		// Integer.parseInt throws on null, empty, non-digit or out-of-range text such as "12a" or
		// "3000000000"; the exception is swallowed and awardId keeps its old value, 0 for a new
		// object.
		try {
			this.awardId = Integer.parseInt(awardId);
		} catch (Exception e) {

		}
	}

	public String getAwardName() {
		return awardName;
	}

	public void setAwardName(String awardName) {
		this.awardName = awardName;
	}

	public String getAwardName1() {
		return awardName1;
	}
	
	public void setAwardName1(String awardName1) {
		this.awardName1=awardName1;
	}

	public int getAwardPoints() {
		return awardPoints;
	}

	public void setAwardPoints(int awardPoints) {
		this.awardPoints = awardPoints;
	}

	public void setAwardPoints(String awardPoints) {
		// Same rule as setAwardId(String); parseInt does not trim, so " 5" also fails and
		// awardPoints stays unchanged.
		try {
			this.awardPoints = Integer.parseInt(awardPoints);
		} catch (Exception e) {

		}
	}

	public String getAwardGroup() {
		return awardGroup;
	}

	public void setAwardGroup(String awardGroup) {
		this.awardGroup = awardGroup;
	}

	/**
	 * 以套餐GROUP 排序
	 * 
	 * @see ItvTextUtil#compareString(String, String)
	 */
	@Override
	public int compareTo(PaAward another) {
		// Only awardGroup takes part; id, name and points never affect the order.
		String g1 = this.awardGroup;
		String g2 = another.awardGroup;
		return ItvTextUtil.compareString(g1, g2);
	}

}
