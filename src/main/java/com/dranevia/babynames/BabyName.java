package com.dranevia.babynames;

/** A baby name with its meaning; favorite is "Y" when the user keeps it among the favourites. */
public class BabyName {
    private final int id;
    private final String name;
    private final String description;
    private String favorite;

    public BabyName(int id, String name, String description, String favorite) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.favorite = favorite;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getFavorite() {
        return favorite;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }
}
