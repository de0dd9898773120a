/*
 * Serializable border entry of a template, holding its names, its normal and selected icons and a
 * sort key that sets its order.
 */
package com.evrarel.lonpic.bean;

import java.io.Serializable;

public class Border implements Serializable,Comparable<Border> {

	public int id;
	public String templateName;
	public String name;
	public Icon normalIcon;
	public Icon selectedIcon;
	public int sort;
	public long updateTime;

	public Border() {
	}

	public Border(String templateName, String name, Icon normalIcon, Icon selectedIcon) {
		this.templateName = templateName;
		this.name = name;
		this.normalIcon = normalIcon;
		this.selectedIcon = selectedIcon;
	}
	public Border(String templateName, String name, Icon normalIcon, Icon selectedIcon,int sort) {
		this.templateName = templateName;
		this.name = name;
		this.normalIcon = normalIcon;
		this.selectedIcon = selectedIcon;
		this.sort = sort;
	}

	@Override
	public int compareTo(Border another) {
		// Orders ascending by sort: sort 2 against sort 5 gives -3, so this border comes first.
		return this.sort - another.sort;
	}
}
