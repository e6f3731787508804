package xyz.fenveza.relaxation.entity;

/**
 * A viewer's comment on a video, as the video details carry it.
 */
public class Comment {

    private int id;
    private String name;
    private String text;
}
