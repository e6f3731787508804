/*
 * Builds one home row from a playlist: its id, title and one Poster per video, each Poster taking
 * the stored watch position when the map has one for that video's id. The class is Parcelable, so
 * the Parcel constructor must read id, title and the poster list in the same order writeToParcel
 * writes them.
 */
package xyz.fenveza.relaxation.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;

import xyz.fenveza.relaxation.api.model.Category;
import xyz.fenveza.relaxation.api.model.Video;

/**
 * A playlist as a row of posters on the home screen.
 */
public class Genre implements Parcelable {

    private int id;
    private String title;
    /**
     * Starts empty so the category constructor can append to it; the Parcel constructor and
     * setPosters replace it.
     */
    private List<Poster> posters = new ArrayList<>();

    public Genre() {
    }

    /** The playlist and its first videos; videoPositions holds the locally kept watch positions. */
    public Genre(Category category, ArrayMap<Integer, Long> videoPositions) {
        id = category.getId();
        title = category.getName();
        for (Video video : category.getVideos()) {
            // ArrayMap.get gives null for a video with no stored position, and Poster then falls
            // back to the position the video itself carries.
            posters.add(new Poster(video, videoPositions.get(video.getId())));
        }
    }

    protected Genre(Parcel in) {
        id = in.readInt();
        title = in.readString();
        posters = in.createTypedArrayList(Poster.CREATOR);
    }

    public static final Creator<Genre> CREATOR = new Creator<Genre>() {
        @Override
        public Genre createFromParcel(Parcel in) {
            return new Genre(in);
        }

        @Override
        public Genre[] newArray(int size) {
            return new Genre[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        // Written as a typed list to match createTypedArrayList(Poster.CREATOR) on the reading
        // side.
        dest.writeTypedList(posters);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Poster> getPosters() {
        return posters;
    }

    public void setPosters(List<Poster> posters) {
        this.posters = posters;
    }
}
