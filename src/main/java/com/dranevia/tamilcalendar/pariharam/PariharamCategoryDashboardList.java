package com.dranevia.tamilcalendar.pariharam;

/**
 * One category of an author's pariharam articles (extras "categoryCode", "authorId"): the Latest and
 * Popular pages of PariharamDashboardList, asked for that category ("isCat" Y).
 */
public class PariharamCategoryDashboardList extends PariharamDashboardList {

    @Override
    protected String isCat() {
        return "Y";
    }
}
