/*
 * SummaryAddressModel carries the address lines shown in a summary, set once through the
 * constructor and read through getters or the public fields.
 */
package com.zennetra.Zennetra.model;

public class SummaryAddressModel extends ZennetraBaseModel {

	public String mBuisnessName;
	public String mName;
	public String mAddress1;
	public String mAddress2;
	public String mCityStateZip;
	
	
	public String getAddress1() {
		return mAddress1;
	}

	public String getAddress2() {
		return mAddress2;
	}

	/**
	 * Returns the field spelled mBuisnessName; both spellings refer to the same value.
	 */
	public String getBusinessName() {
		return mBuisnessName;
	}

	public String getCityStateZip() {
		return mCityStateZip;
	}

	public String getName() {
		return mName;
	}

	public SummaryAddressModel(String businessName, String name, String address1, String address2, String cityStateZip) {
		super();
		mBuisnessName = businessName;
		mName = name;
		mAddress1 = address1;
		mAddress2 = address2;
		mCityStateZip = cityStateZip;
	}
	
	
	
}
