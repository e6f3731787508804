package xyz.fenveza.relaxation.entity;

/**
 * A person of the legacy home data.
 */
public class Actor {

    private int id;
    private String name;
    private String image;
}
