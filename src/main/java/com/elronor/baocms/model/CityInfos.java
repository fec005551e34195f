/*
 * City entry sortable by name using the China-locale Collator, so city lists follow collation
 * rules rather than raw character codes; name is fixed at construction, while the id and open flag
 * can be set.
 */
package com.elronor.baocms.model;

import java.text.Collator;
import java.util.Locale;

public class CityInfos implements Comparable<CityInfos> {

    private String name;
    private String is_open;
    private String city_id;

    public CityInfos(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getIs_open() {
        return is_open;
    }

    public void setIs_open(String is_open) {
        this.is_open = is_open;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    @Override
    public int compareTo(CityInfos another) {
        return Collator.getInstance(Locale.CHINA).compare(name, another.name);
    }
}
