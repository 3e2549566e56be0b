/*
 * A Serializable bean for one playable item. The screen receives a list of these as an intent
 * extra, and every media broadcast carries the current one. None of its setters check their input,
 * so any field can stay null.
 */
package com.sellerex.bayanat_pushto.model;

import java.io.Serializable;

/*
 * One playable item: the player screen gets a list of them and hands the chosen one to the service.
 */

public class Files implements Serializable {

    /**
     * The stream address. The tests compare it with the data source of the service's player.
     */
    private String url;
    private String title;
    /**
     * The tests read this as the artist name in the notification.
     */
    private String userName;
    /**
     * The album art's address, which Picasso loads. Null when the item has none.
     */
    private String image;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
