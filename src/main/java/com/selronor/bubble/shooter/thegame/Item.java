/*
 * Plain data for one item: id, display text, icon, price, maximum quantity and boost/immediate-use
 * flags.
 */
package com.selronor.bubble.shooter.thegame;

public class Item {
	public String id;
	public String name;
	public String description;
	public String icon;		
	public int price;
	public int maxQuantity;
	public boolean isBoost;
	public boolean immediateUse;
}
