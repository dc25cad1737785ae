package adapters;

/** One "D" row of the classifieds feed, filled by ClassifiedsListing from get_classifieds.php. */
public class DetailListing {
    public String name;
    public String city;
    public String location;
    public String shortNotes;
    public String imageUrl;
    public String popup;
    public String refId;
}
