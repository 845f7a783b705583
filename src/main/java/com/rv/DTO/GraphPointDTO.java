/*
 * Mutable holder for one point's x and y values, set and read through plain getters and setters.
 */
package com.rv.DTO;

public class GraphPointDTO 
{
	double mX;
	double mY;
	
	public double getX() 
	{
		return mX;
	}
	public void setX(double mX) 
	{
		this.mX = mX;
	}
	public double getY() 
	{
		return mY;
	}
	public void setY(double mY) 
	{
		this.mY = mY;
	}
}
