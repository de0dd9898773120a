/*
 * Named template with sample and selected icons, a list of borders and a sort key; templates order
 * ascending by sort and count as equal when their names match.
 */
package com.evrarel.lonpic.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Template implements Serializable, Comparable<Template> {

    public int id;
    public String name;
    public Icon sampleIcon;
    public Icon selectIcon;
    public ArrayList<Border> borders;
    public int sort;
    public long updateTime;

    public Template() {
        // Every constructor creates the borders list, so it starts empty rather than null.
        borders = new ArrayList<Border>();
    }

    public Template(String name, Icon sampleIcon, Icon selectIcon) {
        borders = new ArrayList<Border>();
        this.name = name;
        this.sampleIcon = sampleIcon;
        this.selectIcon = selectIcon;
    }

    public Template(String name, Icon sampleIcon, Icon selectIcon, int sort) {
        borders = new ArrayList<Border>();
        this.name = name;
        this.sampleIcon = sampleIcon;
        this.selectIcon = selectIcon;
        this.sort = sort;
    }

    @Override
    public int compareTo(Template another) {
        return this.sort - another.sort;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof Template) {
            Template template = (Template) o;
            // Matching is by name alone, and the other template's name must be non-null.
            return template.name.equals(this.name);
        }
        return false;
    }
}
