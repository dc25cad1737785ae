package adapters;

/** An "H" (section header) row of the classifieds feed. */
public class HeaderListing {
    public String title;
}
