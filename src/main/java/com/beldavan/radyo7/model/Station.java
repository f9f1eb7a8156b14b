/*
 * Serializable station record: key, name, description, api, logo, HLS stream address and current
 * track.
 */
package com.beldavan.radyo7.model;

import java.io.Serializable;

public class Station implements Serializable {

    public String key;
    public String name;
    public String description;
    public String api;
    public String logo;
    public String hls_url;
    public Track track;

}
