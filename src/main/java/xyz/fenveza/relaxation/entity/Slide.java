/*
 * Keeps a premium playlist's id, name and picture for the slides, leaving the picture null when
 * the playlist has no pictures; only the title is read back.
 */
package xyz.fenveza.relaxation.entity;

import xyz.fenveza.relaxation.api.model.Category;

/**
 * A premium playlist shown in the home screen's slides.
 */
public class Slide {

    private int id;
    private String title;
    private String image;

    public Slide(Category category) {
        id = category.getId();
        title = category.getName();
        image = category.getPictures().isEmpty() ? null : category.getPicture();
    }

    public String getTitle() {
        return title;
    }
}
