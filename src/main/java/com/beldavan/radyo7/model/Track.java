/*
 * Serializable record of one track's artist, title and singer image.
 */
package com.beldavan.radyo7.model;

import java.io.Serializable;

public class Track implements Serializable {

    public String artist;
    public String title;
    public String singer_image;

}
