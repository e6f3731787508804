package xyz.fenveza.relaxation.entity;

import android.os.Parcel;
import android.os.Parcelable;

import xyz.fenveza.relaxation.api.model.Video;
import xyz.fenveza.relaxation.entity.relax_app_model.favorites.VideoFav;

/**
 * A video as a poster in a home row. It travels in intents and is kept by Hawk (Gson), so it has
 * plain fields and a no-argument constructor.
 */
public class Poster implements Parcelable {

    private Integer id;
    private String title;
    private String image;
    private int duration;
    /** How far the video has been watched, in seconds. */
    private long position;

    public Poster() {
    }

    /** A playlist video; position is the locally kept watch position, if there is one. */
    public Poster(Video video, Long position) {
        id = video.getId();
        title = video.getName();
        image = video.getPictures().isEmpty() ? null : video.getPicture();
        duration = video.getDuration();
        this.position = position != null ? position : video.getPosition();
    }

    public Poster(VideoFav video) {
        id = video.getId();
        title = video.getName();
        image = video.getPicture();
        duration = video.getDuration();
        position = video.getPosition();
    }

    protected Poster(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        title = in.readString();
        image = in.readString();
        duration = in.readInt();
        position = in.readLong();
    }

    public static final Creator<Poster> CREATOR = new Creator<Poster>() {
        @Override
        public Poster createFromParcel(Parcel in) {
            return new Poster(in);
        }

        @Override
        public Poster[] newArray(int size) {
            return new Poster[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(title);
        dest.writeString(image);
        dest.writeInt(duration);
        dest.writeLong(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public int getDuration() {
        return duration;
    }

    public long getPosition() {
        return position;
    }
}
