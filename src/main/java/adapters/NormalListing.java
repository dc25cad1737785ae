package adapters;

/** One "N" row of the classifieds feed, filled by ClassifiedsListing from get_classifieds.php. */
public class NormalListing {
    public String name;
    public String city;
    public String location;
    public String shortNotes;
    public String imageUrl;
    public String popup;
    public String refId;
}
