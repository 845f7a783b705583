/*
 * One point for a history graph: a timestamp string, a temperature and an x index.
 */
package com.rv.DTO;

public class GraphHistoryPointDTO
{
	String mTimestamp;
	/**
	 * Both numeric fields are primitives, so an unset point reads back as 0.0 rather than null,
	 * while the timestamp reads null.
	 */
	double mTemperature;
	double mIndexX;
	
	public GraphHistoryPointDTO() 
	{
	}
	
	public String getTimestamp() 
	{
		return mTimestamp;
	}
	public void setTimestamp(String timestamp) 
	{
		this.mTimestamp = timestamp;
	}
	public double getTemperature() 
	{
		return mTemperature;
	}
	public void setTemperature(double temperature)
	{
		this.mTemperature = temperature;
	} 

	public double getmIndexX() 
	{
		return mIndexX;
	}

	public void setmIndexX(double mIndexX) 
	{
		this.mIndexX = mIndexX;
	}
}
