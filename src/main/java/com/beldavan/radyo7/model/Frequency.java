/*
 * Serializable record of a frequency entry: id, city, region, frequency text and color.
 */
package com.beldavan.radyo7.model;

import java.io.Serializable;

public class Frequency implements Serializable {

    public int id;
    public String city;
    public String frequency;
    public String region;
    public int color;
}
