/*
 * Serializable holder of a song list plus an integer stream status.
 */
package com.beldavan.radyo7.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Tracks implements Serializable {

    public ArrayList<Track> songs;
    public int streamstatus;

}
