/*
 * Chooses whether FrequencyLoader parses a station list or a frequency list.
 */
package data;

public enum DataType {
    STATIONS,
    FREQUENCIES
}
