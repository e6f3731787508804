/*
 * Copies a genre's id and title, and its first poster's image, into a home channel entry; the
 * image is null when there are no posters.
 */
package xyz.fenveza.relaxation.entity;

/**
 * A playlist in the home screen's channel row.
 */
public class Channel {

    private int id;
    private String title;
    private String image;

    public Channel(Genre genre) {
        id = genre.getId();
        title = genre.getTitle();
        image = genre.getPosters().isEmpty() ? null : genre.getPosters().get(0).getImage();
    }

    public String getTitle() {
        return title;
    }
}
