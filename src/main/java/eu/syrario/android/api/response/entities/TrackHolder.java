/*
 * List of track messages. Each Track reuses ItemHolder.Item.Position for pos, keeps its own x and
 * y, and reads tp and t into type and time.
 */
package eu.syrario.android.api.response.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TrackHolder {

    public static class Track{
        public long f;

        @SerializedName("tp")
        public String type;

        @SerializedName("t")
        public long time;

        public ItemHolder.Item.Position pos;

        public float x;
        public float y;
    }

    public List<Track> messages;
    public int count;
}
