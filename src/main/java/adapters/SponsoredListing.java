package adapters;

/** One "S" row of the classifieds feed, filled by ClassifiedsListing from get_classifieds.php. */
public class SponsoredListing {
    public String name;
    public String city;
    public String location;
    public String shortNotes;
    public String imageUrl;
    public String popup;
    public String refId;
    public String refCode;
}
