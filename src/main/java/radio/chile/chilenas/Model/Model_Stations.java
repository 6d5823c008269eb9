/*
 * Plain data holder for one radio station, with a name, image address, streaming address and
 * favourite flag, plus getters and setters.
 */
package radio.chile.chilenas.Model;

public class Model_Stations {

    public String station_name = "";
    public String image_url = "";
    public boolean is_favourite = false;
    public String streaming_url = "";

    public String getStation_name() {
        return station_name;
    }

    public void setStation_name(String station_name) {
        this.station_name = station_name;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public boolean is_favourite() {
        return is_favourite;
    }

    public void setIs_favourite(boolean is_favourite) {
        this.is_favourite = is_favourite;
    }

    /**
     * Equality and hashCode both use only the station name. Two entries with the same name but
     * different URLs or favourite state therefore count as the same station in lists, sets and
     * maps.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Model_Stations)) return false;

        Model_Stations that = (Model_Stations) o;

        if (!getStation_name().equals(that.getStation_name())) return false;
             return true;
    }

    @Override
    public int hashCode() {
        return (this.getStation_name().hashCode());
    }

    public String getStreaming_url() {
        return streaming_url;
    }

    public void setStreaming_url(String streaming_url) {
        this.streaming_url = streaming_url;
    }
}
