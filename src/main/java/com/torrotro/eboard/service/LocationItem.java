/*
 * Plain value object for one stored position: latitude, longitude and the time the row was
 * created. It is filled by a constructor or, when rows are read back, by the setters.
 */
package com.torrotro.eboard.service;

import java.util.Date;

/**
 * One row of the location history.
 */
public class LocationItem {

    private int itemId;
    private double latitude;
    private double longitude;
    private Date creationTime;

    public LocationItem() {
    }

    /**
     * Leaves creationTime null and itemId 0 until they are set.
     */
    public LocationItem(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }
}
